/*
 * Runs a ball in flight for a two-side match of 22 players, with all state held in static fields.
 * Each launch method (passBall, snapTo, pitchBall, fumble, kickFieldGoal, punt, kickOff) places
 * ballPos, sets ballVel and timer, picks a target and switches mode. updateBall then runs once per
 * frame: it dispatches on mode, lets stepBall apply gravity, bounces and out-of-bounds outcomes,
 * and settles the ball through receiveBall, intercept, breakUp or fallIncomplete. initState must
 * run first because it allocates the vectors and sprites. releaseImages drops them again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Static state machine for the ball in flight. mode takes single-bit codes (0, 1, 2, 4, 8, 16, 32,
 * 64, 128, 256, 512), and getActivePlayer, stepBall and updateBall branch on them. Mode 0 hides
 * the sprites and stops updateBall.
 */
public final class KickController{

	/**
	 * Current flight code. setMode also shows or hides both sprites, so it is the usual way to
	 * change this. The reset methods assign it directly.
	 */
	public static int mode;
	/**
	 * Index into GameController.players of the intended receiver, or -1. getActivePlayer,
	 * chooseAction and placeReceiver read it without a range check in the modes that use it.
	 */
	public static int target;
	/**
	 * Frame countdown that stepBall decrements. Loose-ball pickups in modes 1, 64 and 128, and
	 * chooseAction in mode 2, wait until it reaches 0.
	 */
	public static int timer;

	/**
	 * Set from the passer's computeDefenseScore in passBall. It selects the ball image in mode 2
	 * (up to 77 gives image 2, up to 204 gives image 1, otherwise image 0) and feeds getSpeedLimit
	 * through getPower.
	 */
	public static int power;
	/**
	 * Latches once per pass so chooseAction arms reachCountdown and chaseCountdown only on the
	 * first frame the receiver comes within range.
	 */
	public static boolean shotDone;
	public static int reachCountdown;
	public static int chaseCountdown;
	/**
	 * Frames left in a mode 8 flight. It is set by pitchBall and counted down in updateBall.
	 */
	public static int steps;
	public static int lastCatchTick;

	/**
	 * Landing point of the current launch. targetY holds a z coordinate, not a height.
	 */
	public static int targetX;
	public static int targetY;

	public static Image[]frames;
	public static SpriteObject ballSprite;
	public static SpriteObject shadowSprite;
	/**
	 * Owned position vector. ballPos aliases it after a reset, and it is the ball sprite's
	 * transform, so moving ballPos moves the sprite.
	 */
	public static Vector3 ballStore;
	public static Vector3 ballPos;
	public static Vector3 ballVel;

	/**
	 * One-slot out parameter filled by findClosest. chooseAction reads it as a2d.
	 */
	public static int[]outIndex=new int[1];

	/**
	 * Returns the ball to an idle, hidden mode 512 state without reallocating, so initState must
	 * have run. mode is assigned directly because setMode(512) would make the sprites visible
	 * again.
	 */
	public static final boolean resetState(){
		(ballSprite).visible=(shadowSprite).visible=false;
		mode = 512;
		target = -1;
		power = 256;
		shotDone = false;
		targetY=(targetX=0);
		// The chained assignment zeroes timer, both countdowns, steps and lastCatchTick together.
		lastCatchTick = (steps= (chaseCountdown = ( reachCountdown = (timer = 0))));
		(ballPos=ballStore).y=(ballStore.z=(ballStore.x=0));
		(ballVel).y=(ballVel.z=(ballVel.x=0));
		return true;
	}

	public static final boolean initState(){
		{
			// Allocation happens only here. Images 7 to 9 of GameMain.reusableImages become the
			// three ball sheets. Each sprite shows an 8x8 cell whose origin is its centre: the
			// ball starts at x 0 and the shadow at x 32. The ball sprite's transform is ballStore.
			ballStore=new Vector3();
			ballVel=new Vector3();
			frames=new Image[3];
			frames[0]=GameMain.reusableImages[7];
			frames[1]=GameMain.reusableImages[8];
			frames[2]=GameMain.reusableImages[9];
			(ballSprite=new SpriteObject(frames[0],null,null,null,null)).transform=(ballStore);
			(ballSprite).bounds.setBounds(0,0,8,8);
			(ballSprite).origin.add(4,4,true);
			(shadowSprite=new SpriteObject(frames[0],null,null,null,null)).bounds.setBounds(32,0,8,8);
			shadowSprite.origin.add(4,4,true);
			(shadowSprite).drawnBelow=true;
		}
		(ballSprite).visible=(shadowSprite).visible=false;
		mode = 512;
		target = -1;
		power = 256;
		shotDone = false;
		targetY=(targetX = 0);
		lastCatchTick = (steps= (chaseCountdown = ( reachCountdown = (timer = 0))));
		(ballPos= ballStore).y=(ballStore.z=(ballStore.x=0));
		(ballVel).y=(ballVel.z=(ballVel.x=0));
		return true;
	}

	/**
	 * After this, every other method dereferences null fields until initState runs again.
	 */
	public static final void releaseImages(){
		frames=null;
		ballSprite=null;
		shadowSprite=null;
		ballStore=null;
		ballPos=null;
		ballVel=null;
	}

	/**
	 * Per-frame driver. It does nothing while GameController.hasTarget is set or snapPhase is
	 * nonzero. Unknown modes return before the sprite update, and mode 0 ends up there.
	 */
	public static final void updateBall(){
		if(!((GameController.hasTarget)) && GameController.snapPhase == 0){
			switch(mode){
				case 2:
					stepBall();
					chooseAction();
					break;
				case 512:
				case 256:
					stepBall();
					break;
				case 32:
					{
						// Kickoff wait: the first player of the side without possession kicks once
						// the ball is within 288 units of him (82944 is 288 squared).
						PlayerUnit player=GameController.players[(Config.possession^1)*11];
						if(GameMain.distanceSq(ballPos.x,ballPos.z,player.position.x,player.position.z)>82944)break;
						kickOff(player);
					}
					break;
				case 1:
				case 64:
				case 128:
					stepBall();
					// Loose ball: once timer is 0 and play is live, it picks the nearest player
					// with aiMode 0 who is within 288 units, inside the field, and whose height
					// plus 864 is at least the ball's height. Because the test is strict, a tie
					// keeps the lower index.
					if(timer==0 && GameController.isPlayLive()){
						int bestIndex=-1;
						int bestDist=0;
						for(int p=0;p<22;p++){
							PlayerUnit pl;
							int dist;
							if((pl=GameController.players[p]).aiMode==0 && (dist=GameMain.distanceSq(ballPos.x,ballPos.z,pl.position.x,pl.position.z))<=82944 && (dist<bestDist || bestIndex==-1) && ballPos.y<=pl.position.y+864  && pl.isInsideField()){
								bestIndex=p;
								bestDist=dist;
							}
						}
						if(bestIndex==-1)break;
						PlayerUnit best=GameController.players[bestIndex];
						// On a punt with no change of possession, the kicking side touching the ball first ends
						// the play at the ball's spot instead of a catch.
						if(GameController.possessionChanges==0 && GameController.puntIndex!=-1  && best.teamSide==GameController.offenseSide){
							setMode(512);
							GameController.setPlayEnd(3,ballPos.x,ballPos.z);
							break;
						}
						// In Config.mode 2, a loose ball first reached by the non-offense side
						// also ends the play at the ball's spot.
						if(Config.mode==2 && best.teamSide!=GameController.offenseSide){
							setMode(512);
							GameController.setPlayEnd(3,ballPos.x,ballPos.z);
							break;
						}
						// The returner and recovery spot are recorded only while rusherIndex is
						// set. Play continues as live when the picker is not on the possessing
						// side.
						if(GameController.rusherIndex!=-1){
							GameController.returnerIndex=bestIndex;
							GameController.recoverySpot=best.position.z;
							if(best.teamSide!=Config.possession)GameController.playInProgress=true;
						}
						if(GameController.playMode==1 || GameController.puntIndex!=-1){
							GameController.catchSpot=best.position.z;
							GameController.playInProgress=true;
						}
						receiveBall(best);
					}
					break;
				case 16:
					stepBall();
					break;
				case 4:
					{
						stepBall();
						// A snapped ball is caught as soon as it is within 288 units of the target
						// player.
						PlayerUnit p=GameController.players[target];
						if(GameMain.distanceSq(ballPos.x,ballPos.z,p.position.x,p.position.z)>82944)break;
						receiveBall(p);
					}
					break;
				case 8:
					{
						PlayerUnit p;
						if((p=getActivePlayer())==null)break;
						int ax=(p.position.x)-(ballPos.x);
						int az=(p.position.z)-(ballPos.z);
						// This is the same half-step gravity as stepBall (position gains velocity
						// minus 9, then velocity loses 18), without boost scaling or bounces.
						ballPos.y+=(ballVel.y)-9;
						ballVel.y-=18/*gravity*/;
						// Closing ax/steps each frame spreads the remaining gap evenly. At
						// steps==1 the ball lands on the player, and receiveBall then fires.
						ballPos.x+=ax/steps;
						ballPos.z+=az/steps;
						steps--;
						if(steps==0){
							PlayerUnit player=GameController.players[target];
							receiveBall(player);
						}
					}
					break;
				default:
					return;
			}

			// docked picks one of the three sheets by pass power, used only in mode 2. frame picks
			// the 8-pixel cell within it.
			int docked=0;
			int frame=0;
			// The squared components let directions be compared without roots. pz>=16*pp means
			// |vz|>=4|vx|: for example vx 10 and vz 40 give 1600 against 1600, which selects frame
			// 1. py<72*72 means |vy|<72.
			int pp=(ballVel.x)*((ballVel.x));
			int py=(ballVel.y)*((ballVel.y));
			int pz=(ballVel.z)*((ballVel.z));
			if(mode==2){
				docked=(power<=77)?2:(power<=204)?1:0;
			}
			if((mode)==32 ){
				docked=0;
				frame=1;
			}else if(mode==16 ||  mode==512 || (mode==2 && power<=77)){
				// Tumbling or weak balls show a random cell from randomRange(0,3) while moving,
				// and cell 0 at rest.
				frame=(ballVel.x)!=0 || (ballVel.y)!=0 || (ballVel.z)!=0 ?GameController.randomRange(0,3):0;
			}else if(pz>=16*pp)frame=1;
			else if(ballVel.z>0 && pz*3>pp)frame=(ballVel.x)>0?0:2;
			else if(py<72*72)frame=3;
			else if(ballVel.x>0)frame=(ballVel.y>0)?2:0;
			else frame=(ballVel.y>0)?0:2;
			ballSprite.image=frames[docked];
			ballSprite.bounds.moveTo(frame*8,0,true);
			(shadowSprite.transform).x=ballPos.x;
			// The shadow follows the ball's x and z but stays at height 0.
			shadowSprite.transform.y=0;
			(shadowSprite.transform).z=ballPos.z;
		}
	}

	/**
	 * Throws from the passer at height 480 toward a lead point ahead of the receiver. Indices of
	 * 22 or more are ignored. The pass ends in chooseAction.
	 */
	public static final void passBall(int passer,int receiver){
		if(!((passer<22) && (receiver<22)))return;
		PlayerUnit p1=GameController.players[passer];
		PlayerUnit p2=GameController.players[receiver];
		int tx;
		int tz;
		int vstep;
		int nearStep;
		ballPos.x=p1.position.x;
		ballPos.y=p1.position.y+480;
		ballPos.z=p1.position.z;
		GameController.intendedReceiverIndex=receiver;
		// power is the passer's computeDefenseScore, and the receiver's catch chance is frozen at
		// the moment of the throw.
		power=p1.computeDefenseScore();
		p2.catchChanceAtThrow=p2.computeCatchChance();
		// The flight step count is the lookupSqrt result divided by 384, first aimed at the
		// receiver's current spot and then at his spot projected ahead by that many steps.
		int vDist=GameMain.lookupSqrt(GameMain.distanceSq(p1.position.x,p1.position.z,p2.position.x,p2.position.z));
		vstep=vDist/384;
		int stance=p2.getStanceFrame();
		// The receiver's velocity is scaled by his stance frame over 256 to predict where he will
		// be.
		int vx=((p2.velocity.x)*stance)>>8;
		int vz=((p2.velocity.z)*stance)>>8;
		int d=GameMain.lookupSqrt(GameMain.distanceSq(p1.position.x,p1.position.z,p2.position.x+vstep*vx,p2.position.z+vstep*vz));
		// Distances under 384 count as one frame so later divisions by nearStep never see 0 here.
		// For example, d 1920 gives 5 frames.
		nearStep=(d<384)?1:d/384;
		tx=p2.position.x+(nearStep*vx);
		tz=p2.position.z+(nearStep*vz);
		// keep the lead point inside the field
		if(tx>7680){
			tx=p2.position.x-(nearStep*vx);
		}else if(tx<-7680){
			tx=p2.position.x-(nearStep*vx);
		}
		if(tz<-17280){
			tz=-17280-(nearStep*vz);
		}
		// A target farther than the passer's speed factor has its coordinates scaled by
		// speedFactor/d. The scaling is about the origin, not the passer. The frame count is then
		// recomputed from the new point.
		if(d>p1.getSpeedFactor()){
			tx=(tx*p1.getSpeedFactor())/d;
			tz=(tz*p1.getSpeedFactor())/d;
			nearStep=GameMain.lookupSqrt(GameMain.distanceSq(p1.position.x,p1.position.z,tx,tz))/384;
		}
		targetX=tx;
		targetY=tz;
		// Without boost, stepBall raises the ball by n*vy-9n² over n frames. For an even nearStep
		// this vertical speed nets a rise of 480. For example, nearStep 4 gives 120+36=156, and
		// 4*156-144=480.
		ballVel.x=(tx-ballPos.x)/nearStep;
		ballVel.y=(480/nearStep)-(-18*(nearStep/2));
		ballVel.z=(tz-ballPos.z)/nearStep;
		// chooseAction waits for timer 0, so catch resolution only starts at half the flight.
		timer=nearStep>>1;
		shotDone=false;
		reachCountdown=(chaseCountdown=0);
		MatchOverlay.showHighlight(targetX,targetY,p2.pressureLevel());
		setMode(2);
		target=receiver;
	}

	/**
	 * Sends the ball straight along +z at 156 a frame from height 0 toward the receiver, with no
	 * sideways motion. The catch happens in updateBall mode 4.
	 */
	public static final void snapTo(int receiver){
		PlayerUnit p=GameController.players[receiver];
		setMode(4);
		target=receiver;
		int dx=156;
		int dz=(p.position.z)-(ballPos.z);
		// c is dz scaled by 256/156 (256 a step); a dz of 0 counts as one step, as in passBall.
		int c=(dz==0)?256:(dz*256)/dx;
		{
			ballPos.y=0;
			ballVel.x=0;
			// c is frames times 256, and the formula works out to about 384/frames+9*frames. For
			// example, dz 1560 gives c 2560 (10 frames) and (9830+23040)>>8=128, which puts the
			// ball near height 384 when it arrives.
			ballVel.y=(25165824/c)-(-18*c>>1)>>8;
			ballVel.z=156;
		}
	}

	/**
	 * Short toss flown frame by frame in updateBall mode 8 instead of stepBall. The lead uses raw
	 * receiver velocity at 294 units a frame, with no stance scaling or field limits.
	 */
	public static final void pitchBall(int passer,int receiver){
		if(!(GameController.isPlayLive())) return;
		GameController.setActivePlayer(-1);
		if(Config.possession == 0 ){
			GameController.setHighlightedPlayer(-1);
		}
		setMode(8);
		target=receiver;
		PlayerUnit from=GameController.players[passer];
		PlayerUnit to=GameController.players[receiver];
		ballPos.x=from.position.x;
		ballPos.y=from.position.y+384;
		ballPos.z=from.position.z;
		int vDist=GameMain.lookupSqrt(GameMain.distanceSq(from.position.x,from.position.z,to.position.x,to.position.z));
		int vstep=vDist/294;
		int rt=GameMain.lookupSqrt(GameMain.distanceSq(from.position.x,from.position.z,to.position.x+vstep*to.velocity.x,to.position.z+vstep*to.velocity.z));
		int nearStep=(rt<294)?1:(rt)/294;
		int tx=to.position.x+(nearStep*(to.velocity.x));
		int tz=to.position.z+(nearStep*(to.velocity.z));
		ballVel.x=(tx-ballPos.x)/nearStep;
		// The vertical speed is 18*(nearStep/2), which nets zero rise for an even frame count, so
		// the ball arrives near its release height.
		ballVel.y=(0/nearStep)-(-18*(nearStep/2));
		ballVel.z=(tz-ballPos.z)/nearStep;
		steps=nearStep;
	}

	public static final void fumble(int carrier){
		PlayerUnit player=GameController.players[carrier];
		GameController.setActivePlayer(-1);
		ballPos.x=player.position.x;
		ballPos.y=player.position.y+480;
		ballPos.z=player.position.z;
		setMode(1);
		GameController.setAllPlayerStates(6);
		// Pickups wait 10 frames. Setting snapPhase to 40 also pauses updateBall until snapPhase
		// returns to 0.
		timer=10;
		GameController.snapPhase=40;
		// One of 8 directions is taken from dirX/dirY and scaled by a speed of 55 to 105 over 256.
		int dir=GameController.randomByte()&7;
		int speed=GameController.randomRange(55,105);
		ballVel.x=GameMain.dirX[dir]*speed>>8;
		ballVel.y=0;
		ballVel.z=GameMain.dirY[dir]*speed>>8;
	}

	public static final void kickFieldGoal(){
		// score becomes the lateral target x: the user's aim doubled, or for the CPU ±10*288 on a
		// miss and 0 otherwise.
		int goodKick=1;
		int score=0;
		int isAi=0;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			int base=MatchView.userKickAim();
			score=base*2;
			isAi=1;
		}else{
			// For the CPU, threshold grows with lineOfScrimmage. For example, a line of 0 gives
			// 67, which is above 50, so the kick misses when the 0–255 roll is below 192. A line
			// of -5760 gives 47, which misses below 128.
			int threshold=67+Config.lineOfScrimmage/288;
			int roll=GameController.randomRange(0,255);
			if(threshold>50){
				if(roll<192)goodKick=0;
			}else{
				if(threshold>45){
					if(roll<128)goodKick=0;
				}else{
					if(threshold>40     && roll<65)goodKick=0;
				}
			}
		}
		// The depth target is drawn from kickerRange±2 in units of 288, offset by lineOfScrimmage
		// minus 10*288.
		int fgDistance=GameController.randomRange(-(GameController.kickerRange(GameController.offenseSide)+2)*288,-(GameController.kickerRange(GameController.offenseSide)-2)*288)+Config.lineOfScrimmage-10*288;
		// This runs exactly when the CPU branch above ran. A good kick aims 5*288 further toward
		// negative z.
		if((GameController.offenseSide == 1  || isAi==0 )){
			if(goodKick!=0){
				System.out.println("GOOD KICK");
				fgDistance-=5*288;
			}else{
				System.out.println("BAD KICK");
				score=(GameController.randomBoolean()?10*288:-10*288);
			}
		}
		System.out.println(new StringBuffer().append("FG kicking distance = ").append(fgDistance).toString());
		System.out.println(new StringBuffer().append("score = ").append(score).toString());
		PlayerUnit kicker=GameController.getBallCarrier();
		GameController.finalizePlayerStates();
		GameController.setActivePlayer(-1);
		setMode(256);
		kicker.playerType=6;
		ballPos.x=kicker.position.x;
		ballPos.y=0;
		ballPos.z=kicker.position.z;
		int vstep=GameController.randomRange(12*16,16*16);
		// vstep is a random 192 to 256 a frame. A vertical speed of 9*steps brings a ground launch
		// back to height 0 after about steps frames, which timer mirrors.
		int steps=Math.abs(fgDistance-ballPos.z)/vstep;
		ballVel.x=(score-ballPos.x)/steps;
		ballVel.y=((-18)*-steps)>>1;
		ballVel.z=(fgDistance-ballPos.z)/steps;
		timer=steps;
	}

	/**
	 * Launches a kick in mode 128 from the kicker's ground position, then moves the receiver under
	 * it through placeReceiver.
	 */
	public static final void punt(final PlayerUnit kicker){
		GameController.kickerIndex=(kicker).slotIndex;
		GameController.puntIndex=(kicker).slotIndex;
		int baseDist=0;
		int targetZ;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			int base=MatchView.userKickAim();
			baseDist=base;
			targetZ=(base+((MatchView.distanceWeight*baseDist)/20));
		}else{
			// The CPU aims 35 to 45 units of 288 toward negative z from the ball.
			targetZ=ballPos.z-(GameController.randomRange(35,45)*288);
		}
		int lift=0;
		// These two stateFlags bits shift the aim 6240 to one side or the other.
		if(((kicker.stateFlags & 0x100000) != 0)){
			lift=-6240;
		}else if((((kicker).stateFlags & 0x80000) != 0))lift=6240;
		int targetX;
		GameController.finalizePlayerStates();
		GameController.setActivePlayer(-1);
		setMode(128);
		(kicker).playerType=6;
		ballPos.x=(kicker).position.x;
		ballPos.y=0;
		ballPos.z=(kicker).position.z;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1))+MatchView.leadBias*2+((MatchView.timeWeight*baseDist)/20);
		}else{
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1));
		}
		// The ball covers 182 units of z per frame, and steps sets the flight time.
		int steps=Math.abs(targetZ-ballPos.z)/(13*14);
		ballVel.x=(targetX-ballPos.x)/steps;
		ballVel.y=((-18)*-steps)>>1;
		ballVel.z=(targetZ-ballPos.z)/steps;
		timer=steps;
		GameController.applyPlayToSide(6);
		KickController.targetX=targetX;
		KickController.targetY=targetZ;
		target=-1;
		int receivingSide=GameController.offenseSide^1;
		// On a pass play, the receiver is the last of the receiving side's 11 slots.
		if(GameController.isPassPlay(GameController.getPossessionPlay())){
			target=receivingSide*11+11-1;
			if(GameController.offenseSide==1){
				GameController.setHighlightedPlayer(target);
				GameController.getActivePlayer().playerType=6;
			}
		}
		placeReceiver();
	}

	/**
	 * setMode(512) would show the sprites, so they are hidden again right after it.
	 */
	public final static void resetBall(){
		setMode(512);
		(ballSprite).visible=(shadowSprite).visible=false;
		(target)=-1;
	}

	public static final void stepBall(){
		// The countdown runs even when the ball rests on the ground and nothing else moves.
		if((timer)!=0)(timer)--;
		if(!((ballVel.x!=0) || (ballVel.y!=0) || (ballVel.z!=0) || (ballPos.y!=0))){
			return;
		}
		(ResourceLoader.scratchPosition.x)=(ballPos.x);
		(ResourceLoader.scratchPosition.y)=(ballPos.y);
		(ResourceLoader.scratchPosition.z)=(ballPos.z);
		// The pre-move position was saved in scratchPosition so the out-of-bounds check can look
		// at where the ball came from.
		int vx=(ballVel.x);
		int vy=(ballVel.y)-9;
		int vz=(ballVel.z);
		int gravity=-18/*gravity*/;
		// Boost scales this frame's motion and gravity by boostLevel percent. For example, 50
		// halves both.
		if((GameController.boostActive)){
			vx=(vx*GameController.boostLevel)/100;
			vy=(vy*GameController.boostLevel)/100;
			vz=(vz*GameController.boostLevel)/100;
			gravity=(gravity*GameController.boostLevel)/100;
		}
		(ballPos.x)+=vx;
		(ballPos.y)+=vy;
		(ballPos.z)+=vz;
		(ballVel.y)+=gravity;
		// a nearby defender may block a low kick
		if((GameController.isPlayLive()) && ((mode==256) || (mode==128)) && ((ballPos.y)<960)){
			// During a live punt or field goal below height 960, the first defender who is sliding
			// within 960 units blocks it. The ball becomes loose with a random scatter, and timer
			// 50 delays pickups.
			for(int p=(Config.possession^1)*11,end=p+11;p<end;p++){
				if(!((GameController.players[p]).isSliding())
					|| ((GameController.players[p]).distanceSqToBall()>=921600)){
					continue;
				}
				if(Config.possession==1)GameController.setHighlightedPlayer(p);
				setMode(1);
				ballVel.x=GameController.randomRange(-175,175);
				ballVel.y=100;
				ballVel.z=GameController.randomRange(-175,175);
				GameController.setAllPlayerStates(6);
				GameController.applyPlayToSide(6);
				timer=50;
				break;
			}
		}
		// Leaving ±7680 in x or ±17280 in z while live ends the play. The outcome code depends on
		// mode and defaults to 6.
		if ((((GameController.isPlayLive())) && ((mode != 512) )) && ((((ballPos.x)>7680) || ((ballPos.x)<-7680) || ((ballPos.z)>17280) || ((ballPos.z)<-17280)))){
			int out=6;
			switch(mode)
			{
				case 256:
					// The previous position decides between outcomes. A previous height of at
					// least 960 with x between -888 and 888 gives 7. A previous x of 0 at height
					// 500 gives 8.
					if(!(!((!(ResourceLoader.scratchPosition.y>=12*80) || ResourceLoader.scratchPosition.x<-37*24) ||  ResourceLoader.scratchPosition.x>37*24))){
						out=8;
						break;
					}
					out=7;
					break;
				// A punt out of bounds hands offense to the other side and counts a possession
				// change. It gives 9 past z -14400 and 2 otherwise.
				case 128:
					MatchOverlay.hideCursor();
					GameController.setOffenseSide(Config.possession^1);
					GameController.updatePlayerVisuals();
					(GameController.possessionChanges)++;
					out=((ballPos.z)<-12*1200)?9:2;
					break;
				case 64:
					MatchOverlay.hideCursor();
					if(!((((ballPos.z)>12*1200) || ((ballPos.z)<-12*1200)))){
						GameController.startPlayEvent((byte)5,ballPos.x,ballPos.z);
						out=2;
					}else{
						out=9;
					}
					break;
				// A loose ball past ±14400 in z gives 5 or 9. Otherwise it gives 2, and possession
				// changes when the offense's team play has flag 0x2.
				case 1:
					if((((ballPos.z)>12*1200) || ((ballPos.z)<-12*1200))){
						// When the ball exits the end that belongs to the side losing it, the
						// outcome is 5, unless playMode is 1.
						int lost=(Config.possession==GameController.offenseSide)?0:1;
						int ballLeft=((ballPos.z)>0)?0:1;
						if(lost==ballLeft){
							if(!((GameController.playMode==1))){
								out=5;
								break;
							}else{
								out=9;
								break;
							}
						}
						out=9;
						break;
					}
					out=2;
					if((GameController.teamPlays[GameController.offenseSide].flags & 0x2)!=0){
						GameController.possessionChanges++;
					}
					break;
			}
			// A pass in flight never ends the play here.
			if(mode!=2){
				GameController.setPlayEnd(out,ballPos.x,ballPos.z);
			}
		}
		// the ball hit the ground: bounce it
		if((ballPos.y)<0){
			(ballPos.y)=0;
			// flag marks kicked balls for a different bounce.
			int flag=0;
			{
				if((mode==128) || (mode==64) || (mode==256)){
					flag=1;
				}
				if((mode==256) && (GameController.isPlayLive())){
					GameController.setPlayEnd(8,ballPos.x,ballPos.z);
				}
				// The fall-through is deliberate. A landed pass hides its highlight and ends the
				// play with outcome 6, an incomplete ball does the same, and both, like snaps and
				// kicks, become loose in mode 1. Modes outside the listed ones return without
				// damping.
				switch(mode){
					case 2:
						MatchOverlay.hideHighlight();
					case 16:
						GameController.setPlayEnd(6,ballPos.x,ballPos.z);
					case 4:
					case 64:
					case 128:
						setMode(1);
						break;
					case 1:
					case 256:
					case 512:
						break;
					default: return;
				}
			}{
				// Horizontal speed keeps 30–80%, and vertical speed reverses at 20–45% of its
				// size.
				int scaleX=GameController.randomRange(30,80);
				(ballVel.x)=((ballVel.x)*scaleX)/100;
				int scaleY=GameController.randomRange(-45,-20);
				(ballVel.y)=((ballVel.y)*scaleY)/100;
				int scaleZ=GameController.randomRange(30,80);
				(ballVel.z)=((ballVel.z)*scaleZ)/100;
				// Kicked balls mostly lose z speed and sometimes reverse. Other balls randomly
				// reverse x or z at a third of their speed.
				if(flag!=0){
					switch(GameController.randomRange(0,7)){
						case 0:
							(ballVel.z)=-(ballVel.z);
							(ballVel.z)/=5;
							break;
						case 1:
							(ballVel.z)/=5;
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							(ballVel.z)/=3;
							break;
						default:
							break;
					}
					switch(GameController.randomRange(0,3)){
						case 3:
							(ballVel.x)=-(ballVel.x);
							(ballVel.x)/=5;
							break;
						case 1:
						case 2:
							(ballVel.x)/=3;
							break;
						default:
							break;
					}
				}else{
					if(GameController.randomBoolean()){
						(ballVel.x)=-(ballVel.x);
						(ballVel.x)/=3;
					}
					if(GameController.randomBoolean()){
						(ballVel.z)=-(ballVel.z);
						(ballVel.z)/=3;
					}
				}
				// Components below 2 are zeroed so the ball settles. Once it is at rest on the
				// ground, stepBall returns early.
				if(!(Math.abs((ballVel.x))>=2)){
					(ballVel.x)=0;
				}
				if(!(Math.abs((ballVel.y))>=2)){
					(ballVel.y)=0;
				}
				if(!(Math.abs((ballVel.z))>=2)){
					(ballVel.z)=0;
				}
				MatchOverlay.hideCursor();
			}
		}
	}

	public static final void chooseAction(){
		// Resolves a pass in mode 2 once timer hits 0 while play is live. The thresholds are
		// squared distances: 2073600 is 1440 squared, 331776 is 576 squared and 36864 is 192
		// squared.
		if((timer)!=0)return;
		if(!((GameController.isPlayLive())))return;
		PlayerUnit receiver=GameController.players[(KickController.target)];
		int a1d=GameMain.distanceSq(ballPos.x,ballPos.z,receiver.position.x,receiver.position.z);
		int closest=receiver.findClosest(outIndex,true,false);
		int a2d=outIndex[0];
		PlayerUnit rival=GameController.players[closest];
		int ballDist=GameMain.distanceSq(ballPos.x,ballPos.z,rival.position.x,rival.position.z);
		boolean chase=false;
		// There is a rare (655 in 65536) chance that a distant, airborne rival turns to face the
		// receiver, but only when the 8192 config flag is set and the receiver is unpressured.
		if(ballDist>2073600 && !(rival.animator.isGrounded) && GameController.messageType!=4 && (Config.hasFlag(8192))
			&& a2d<2073600 && (receiver.pressureLevel())==0 && GameController.randomRange(0,0xffff)<655){
			chase=true;
			(rival).animator.pendingFrame=(rival).directionToPlayer((receiver).slotIndex);
		}
		// reachCountdown is set to 1 and decremented in the same call, so the catch animation
		// starts on the first frame the receiver is 576 to 1440 away. The rival's chase fires 1 to
		// 4 qualifying frames later.
		if(a1d<=2073600 && a1d>=331776 && !(shotDone)){
			shotDone=true;
			reachCountdown=1;
			chaseCountdown=GameController.randomRange(1,4);
		}
		if((reachCountdown)!= 0  && --(reachCountdown)==0){
			receiver.playCatchAnimation();
		}
		if((ballDist)<=2073600 && (chaseCountdown)!=0 && (--(chaseCountdown)==0)){
			chase=true;
		}
		if(chase && rival.slotIndex!=GameController.ballHolderIndex){
			rival.handleInput(65792);
		}
		if(a1d>2073600){
			return;
		}
		// The outcome is decided only once the ball is within 192 of the receiver.
		if(a1d>36864)return;
		MatchOverlay.hideHighlight();
		if(receiver.teamSide==0){
			GameController.setHighlightedPlayer(KickController.target);
			receiver.playerType=6;
		}
		int passOpt=0;
		int pick=-1;
		(receiver).findTwoClosest(ResourceLoader.scratchPair);
		int first=(ResourceLoader.scratchPair.offsetX);
		int second=ResourceLoader.scratchPair.offsetY;
		// A catch succeeds if a random byte is at most the current catch chance. Otherwise the
		// nearest non-sliding defender, then the second nearest, can break it up by pass power.
		if(GameController.randomByte()<=receiver.computeCatchChance())
			{
			passOpt=1;
			pick=first;
		}else{
			if((first != -1) && (GameController.randomByte()<GameController.players[first].computePassPower()) && !(GameController.players[first].isSliding())){
				passOpt=4;
				pick=first;
			}
			// Off down 3, a breakup becomes an interception when a random byte is below 51.
			if(passOpt == 0  && second!=-1 && (GameController.randomByte()<GameController.players[second].computePassPower()) && !(GameController.players[second].isSliding())){
				passOpt=4;
				pick=second;
			}if(passOpt== 4  && Config.down!=3 && (GameController.randomByte()<39+12)){
				passOpt=3;
			}
		}
		// If no defender contests, the pass falls incomplete.
		if(passOpt==0){
			passOpt=2;
		}
		// On a conversion try (mode 2), a takeaway becomes a deflection.
		if(Config.mode==2 && passOpt == 3){
			passOpt=4;
		}
		switch(passOpt){
			case 1:
				receiveBall(receiver);
				return;
			case 2 :fallIncomplete();return;
			case 3 :intercept(GameController.players[pick]);return;
			case 4 :breakUp(GameController.players[pick]);break;
			default:
				break;
		}
	}

	public static final void receiveBall(final PlayerUnit catcher){
		// The mode is captured before setMode(0) so the later checks see how the ball arrived.
		int nextMode=mode;
		if(!((GameController.playMode==1)) && (nextMode == 1 || nextMode==128) && ((catcher.teamSide!=Config.possession)) && !(GameController.isOnsideKick())){
			GameController.possessionChanges++;
		}
		GameController.selectPlayer(catcher.slotIndex);
		catcher.catchBall();
		// A snap keeps the current player states. Every other catch finalizes them.
		if(nextMode!=4)GameController.finalizePlayerStates();
		setMode(0);
		// Clearing target makes getActivePlayer and placeReceiver stop using the receiver.
		KickController.target=-1;
		if((nextMode==1 || nextMode==64 || nextMode==128)){
			GameController.updatePlayerVisuals();
			GameController.applyPlayToSide(8);
			MatchOverlay.hideCursor();
		}
		// If the kicking side recovers its own onside kick beyond z 2880 before any change of
		// possession, the play ends at the mirrored z.
		if(GameController.isOnsideKick() && (catcher.teamSide)==GameController.players[GameController.kickerIndex].teamSide && ballPos.z>960*3
			&& GameController.possessionChanges==0
			){
			GameController.setPlayEnd(2,ballPos.x,-ballPos.z);
			return;
		}
		if(nextMode==2){
			MidiPlayer.playTrack(5111812);
		}
		// A pass or pitch caught outside the field ends the play at the catcher's spot with
		// outcome 6.
		if((nextMode==2 || nextMode==8) && !(catcher.isInsideField())){
			GameController.setPlayEnd(6,catcher.position.x,catcher.position.z);
		}
		if(nextMode==2){
			GameController.catcherIndex=catcher.slotIndex;
		}
		lastCatchTick = PlayScreen.getTickCount();
		if(GameController.playMode==1){
			GameController.clockRunning=true;
		}
	}

	public static final void fallIncomplete(){
		setMode(16);
		target=-1;
		// The ball tumbles in mode 16 toward negative z, and stepBall ends the play with outcome 6
		// on landing. timer 10000 keeps timer-gated logic waiting for the rest of the flight.
		ballVel.x=GameController.randomRange(-75,75);
		ballVel.y=GameController.randomRange(-75,64);
		ballVel.z=GameController.randomRange(-75,-25);
		timer=10000;
	}

	public static final void intercept(final PlayerUnit player){
		// A defender outside the field cannot intercept, so the ball is deflected instead.
		if(!(player.isInsideField())){
			breakUp(player);
			return;
		}
		setMode(0);
		KickController.target=-1;
		GameController.finalizePlayerStates();
		GameController.selectPlayer(player.slotIndex);
		player.catchBall();
		GameController.setOffenseSide(player.teamSide);
		GameController.updatePlayerVisuals();
		GameController.playInProgress=true;
		GameController.applyPlayToSide(5);
		MatchOverlay.pendingText=ResourceLoader.readString(192938177);
		MatchOverlay.showText(30);
		MidiPlayer.playTrack(5111819);
		GameController.catcherIndex=player.slotIndex;
		GameController.possessionChanges++;
		// Setting snapPhase to 40 pauses updateBall, as in fumble.
		GameController.snapPhase=40;
	}

	public static final void breakUp(final PlayerUnit player){
		setMode(16);
		KickController.target=-1;
		GameController.vibrate(200);
		ballVel.x=GameController.randomRange(-75,75);
		ballVel.y=GameController.randomRange(-75,64);
		// Unlike fallIncomplete, the deflected ball travels toward positive z.
		ballVel.z=GameController.randomRange(25,75);
		GameController.brokenUpByIndex=player.slotIndex;
		timer=10000;
	}

	public static final void kickOff(PlayerUnit kicker){
		GameController.kickerIndex=(kicker.slotIndex);
		int targetZ;
		int targetX;
		int vstep;
		// Places the kicker on the ball and launches in mode 64. Both paths fill targetX and
		// targetZ, then share the flight setup below.
		boolean onside=GameController.isOnsideKick();
		GameController.finalizePlayerStates();
		GameController.setActivePlayer(-1);
		(kicker).playerType=6;
		kicker.position.x=ballPos.x;
		kicker.position.y=(0);
		kicker.position.z=ballPos.z;
		if(onside){
			GameController.randomRange(0,5);
			int aim;
			if(GameController.offenseSide==0 && !(GameController.isPaused)){
				aim=MatchView.userKickAim();
			}else{
				aim=MatchView.cpuKickoffAim();
			}
			if(GameController.offenseSide==0){
				GameController.setHighlightedPlayer(10);
			}else{GameController.setHighlightedPlayer(0);}
			// Onside x is 2880 plus three times leadBias, clamped to 0..7200.
			if(((targetX=2880+(MatchView.leadBias*3))<0)){
				targetX=0;
			}else if(targetX>7200){
				targetX=7200;
			}
			// For side 0, z comes from accuracyBias. For example, 2000 gives 50 percent and a z of
			// 4320-1440=2880. The CPU uses 2592 plus its aim, never below -4320.
			if(GameController.offenseSide==0){
				int percent=(MatchView.accuracyBias*100)/4000;
				targetZ=4320-((percent*2880)/100);
			}else if((targetZ=2592+aim) < -4320){
				targetZ=-4320;
			}
			vstep=120;
			target=-1;
			// Every player of the possessing side except the ball holder is passed to setPosition
			// at his current spot.
			for(int p=(Config.possession)*11,max=(Config.possession)*11+11;p!=max;p++){
				if(GameController.ballHolderIndex!=p){
					int px=GameController.players[p].position.x;
					int pz=GameController.players[p].position.z;
					GameController.players[p].setPosition(px,pz);
				}
			}
		}else{
			int base=0;
			if(GameController.offenseSide==0 && !(GameController.isPaused)){
				int distance=MatchView.userKickAim();
				base=distance;
				targetZ=distance+((MatchView.distanceWeight*base)/20);
			}else{
				targetZ=MatchView.cpuKickoffAim();
			}
			// A deep kick always lands at z -4320 or beyond.
			if(targetZ>-4320){
				targetZ=-4320;
			}
			int lift=0;
			if(((kicker.stateFlags & 0x100000) != 0)){
				lift=-6240;
			}else if((((kicker).stateFlags & 0x80000) != 0))lift=6240;
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1))+(MatchView.leadBias*2)+((MatchView.timeWeight*base)/20);
			vstep=182;
			// The receiving side's first slot is the deep receiver.
			target=(GameController.offenseSide^1)*11;
			if(GameController.offenseSide==1)GameController.setHighlightedPlayer(target);
			else GameController.setHighlightedPlayer(0);
			GameController.getActivePlayer().playerType=6;
		}
		// vstep is 120 units per frame on the onside path and 182 otherwise.
		int steps=Math.abs(targetZ-ballPos.z)/vstep;
		// A vertical speed of 9*steps returns the ball to the ground after about steps frames.
		ballVel.x=(targetX-ballPos.x)/steps;
		ballVel.y=-steps*-18/2;
		ballVel.z=(targetZ-ballPos.z)/steps;
		// The timer runs 5 frames shorter on the onside path but never below 1.
		timer=steps-(onside?5:0);
		if(timer<1)timer=1;
		KickController.targetX=targetX;
		KickController.targetY=targetZ;
		MatchOverlay.showCursor(targetX,targetZ,target);
		setMode(64);
		placeReceiver();
	}

	/**
	 * Moves the receiver to a jittered spot near the landing point. A negative x adds
	 * randomRange(1296,1296) on both axes, and otherwise each axis gets ±1296. Points past the
	 * field edges are pulled to 480 inside. The cursor and track play even with no target.
	 */
	public static final void placeReceiver(){
		if(target!=-1){
			PlayerUnit receiver=GameController.players[(KickController.target)];
			int tx=KickController.targetX;
			int tz=KickController.targetY;
			if(tx<0){
				tx+=GameController.randomRange(1296,1296);
				tz+=GameController.randomRange(1296,1296);
			}else{
				tx+=GameController.randomRange(-1296,1296);
				tz+=GameController.randomRange(-1296,1296);
			}
			if(tx<-7680){
				tx=-7200;
			}
			if(tx>7680){
				tx=7200;
			}
			if(tz<-17280){
				tz=-16800;
			}
			if(tz>17280){
				tz=16800;
			}
			receiver.setPosition(tx,tz);
		}
		MatchOverlay.showCursor(KickController.targetX,KickController.targetY,KickController.target);
		MidiPlayer.playTrack(5111812);
	}

	public final static void setMode(int newMode){
		// Only mode 0 hides the ball and shadow, and every other mode shows them.
		mode=newMode;
		(ballSprite).visible=(shadowSprite).visible=!(newMode==0);
	}

	/**
	 * Only the pass, snap and pitch modes have a committed receiver. Other modes return null.
	 */
	public static final PlayerUnit getActivePlayer(){
		switch(mode){
			case 4:
			case 8:
			case 2:
				return GameController.players[target];
			default:
				return null;
		}
	}

	public static final int getPower(){
		if((mode)==2){
			return power;
		}
		return 256;
	}

	/**
	 * Maps pass power to a limit between 256 and 333. For example, power 150 gives 307. Outside
	 * mode 2 the limit is always 256.
	 */
	public static final int getSpeedLimit(){
		if(getPower()>=256){
			return 256;
		}
		if(getPower()>204){
			return 281;
		}
		if(getPower()>127){
			return 307;
		}
		return 333;
	}

}
