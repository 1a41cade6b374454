package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Static state machine for the ball in flight. mode takes single-bit codes (0, 1, 2, 4, 8, 16, 32,
 * 64, 128, 256, 512), and getActivePlayer, stepBall and updateShot branch on them. Mode 0 hides
 * the sprites and stops updateShot.
 */
public final class KickController{

	public static int mode;
	public static int target;
	public static int timer;

	public static int power;
	public static boolean shotDone;
	public static int countdownA;
	public static int countdownB;
	public static int steps;
	public static int lastOutcome;

	public static int targetX;
	public static int targetY;

	public static Image[]frames;
	public static SpriteObject ballSprite;
	public static SpriteObject shadowSprite;
	public static StatTotals ballStore;
	public static StatTotals ballPos;
	public static StatTotals ballVel;

	public static int[]outIndex=new int[1];

	/**
	 * Puts the ball back to idle mode 512 at the origin with zero velocity. ballPos is pointed at
	 * ballStore again, so the sprite transform and the physics share one object.
	 */
	public static final boolean resetState(){
		(ballSprite).visible=(shadowSprite).visible=false;
		mode = 512;
		target = -1;
		power = 256;
		shotDone = false;
		targetY=(targetX=0);
		// The chained assignment zeroes timer, both countdowns, steps and lastOutcome together.
		lastOutcome = (steps= (countdownB = ( countdownA = (timer = 0))));
		(ballPos=ballStore).yards=(ballStore.points=(ballStore.plays=0));
		(ballVel).yards=(ballVel.points=(ballVel.plays=0));
		return true;
	}

	/**
	 * Builds the sprites and vectors and then applies the same reset as resetState. Call it before
	 * any other method, because they all dereference ballPos, ballVel and the sprites.
	 */
	public static final boolean initState(){
		{
			ballStore=new StatTotals();
			ballVel=new StatTotals();
			frames=new Image[3];
			frames[0]=GameMain.reusableImages[7];
			frames[1]=GameMain.reusableImages[8];
			frames[2]=GameMain.reusableImages[9];
			(ballSprite=new SpriteObject(frames[0],null,null,null,null)).transform=(ballStore);
			(ballSprite).bounds.setBounds(0,0,8,8);
			(ballSprite).origin.add(4,4,true);
			(shadowSprite=new SpriteObject(frames[0],null,null,null,null)).bounds.setBounds(32,0,8,8);
			// The shadow is an 8x8 cell at x=32 of the same strip, centred on (4,4).
			shadowSprite.origin.add(4,4,true);
			(shadowSprite).paused=true;
		}
		(ballSprite).visible=(shadowSprite).visible=false;
		mode = 512;
		target = -1;
		power = 256;
		shotDone = false;
		targetY=(targetX = 0);
		lastOutcome = (steps= (countdownB = ( countdownA = (timer = 0))));
		(ballPos= ballStore).yards=(ballStore.points=(ballStore.plays=0));
		(ballVel).yards=(ballVel.points=(ballVel.plays=0));
		return true;
	}

	/**
	 * After this, every method except initState dereferences null until initState runs again.
	 */
	public static final void releaseImages(){
		frames=null;
		ballSprite=null;
		shadowSprite=null;
		ballStore=null;
		ballPos=null;
		ballVel=null;
	}

	public static final void updateShot(){
		// The ball stays frozen while a target is pending or a snap phase is counting.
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
						PlayerUnit player=GameController.players[(Config.penaltyCount^1)*11];
						// 82944 is 288 squared, so contact happens within 288 units on the ground
						// plane. The same radius is used in modes 1/64/128 and 4.
						if(GameMain.distanceSq(ballPos.plays,ballPos.points,player.position.plays,player.position.points)>82944)break;
						headBall(player);
					}
					break;
				case 1:
				case 64:
				case 128:
					stepBall();
					if(timer==0 && GameController.isNeutralGame()){
						int bestIndex=-1;
						int bestDist=0;
						for(int p=0;p<22;p++){
							PlayerUnit pl;
							int dist;
							// Picks the nearest player with aiMode 0 who is inside the field,
							// within 288 units and at most 864 above the ball. bestIndex==-1 lets
							// the first such candidate win before any distance comparison.
							if((pl=GameController.players[p]).aiMode==0 && (dist=GameMain.distanceSq(ballPos.plays,ballPos.points,pl.position.plays,pl.position.points))<=82944 && (dist<bestDist || bestIndex==-1) && ballPos.yards<=pl.position.yards+864  && pl.isInsideField()){
								bestIndex=p;
								bestDist=dist;
							}
						}
						if(bestIndex==-1)break;
						PlayerUnit best=GameController.players[bestIndex];
						// On a punt with no sack, the kicking side touching the ball first ends
						// the play at the ball's spot instead of a catch.
						if(GameController.sackCount==0 && GameController.puntIndex!=-1  && best.teamSide==GameController.offenseSide){
							setMode(512);
							GameController.setDownState(3,ballPos.plays,ballPos.points);
							break;
						}
						if(Config.mode==2 && best.teamSide!=GameController.offenseSide){
							setMode(512);
							GameController.setDownState(3,ballPos.plays,ballPos.points);
							break;
						}
						if(GameController.rusherIndex!=-1){
							GameController.returnerIndex=bestIndex;
							GameController.fumbleCount=best.position.points;
							if(best.teamSide!=Config.penaltyCount)GameController.playInProgress=true;
						}
						if(GameController.playMode==1 || GameController.puntIndex!=-1){
							GameController.completionCount=best.position.points;
							GameController.playInProgress=true;
						}
						kickBall(best);
					}
					break;
				case 16:
					stepBall();
					break;
				case 4:
					{
						stepBall();
						PlayerUnit p=GameController.players[target];
						if(GameMain.distanceSq(ballPos.plays,ballPos.points,p.position.plays,p.position.points)>82944)break;
						kickBall(p);
					}
					break;
				case 8:
					{
						PlayerUnit p;
						if((p=getActivePlayer())==null)break;
						int ax=(p.position.plays)-(ballPos.plays);
						int az=(p.position.points)-(ballPos.points);
						// The height moves by vel-9 and then vel drops by 18, the same integration
						// stepBall uses. This makes a launch speed of 9*n land back at its start
						// height after n steps.
						ballPos.yards+=(ballVel.yards)-9;
						ballVel.yards-=18/*gravity*/;
						// Closing ax/steps each frame spreads the remaining gap evenly. At
						// steps==1 the ball lands on the player, and kickBall then fires.
						ballPos.plays+=ax/steps;
						ballPos.points+=az/steps;
						steps--;
						if(steps==0){
							PlayerUnit player=GameController.players[target];
							kickBall(player);
						}
					}
					break;
				default:
					return;
			}

			int docked=0;
			int frame=0;
			// Squared components let the ratios be compared without a root. For example, pz>=16*pp
			// means |vz| is at least 4|vx|.
			int pp=(ballVel.plays)*((ballVel.plays));
			int py=(ballVel.yards)*((ballVel.yards));
			int pz=(ballVel.points)*((ballVel.points));
			if(mode==2){
				// The image is chosen by pass power: power<=77 uses image 2, 78..204 uses image 1,
				// and higher uses image 0.
				docked=(power<=77)?2:(power<=204)?1:0;
			}
			if((mode)==32 ){
				docked=0;
				frame=1;
			}else if(mode==16 ||  mode==512 || (mode==2 && power<=77)){
				frame=(ballVel.plays)!=0 || (ballVel.yards)!=0 || (ballVel.points)!=0 ?GameController.randomRange(0,3):0;
			}else if(pz>=16*pp)frame=1;
			else if(ballVel.points>0 && pz*3>pp)frame=(ballVel.plays)>0?0:2;
			else if(py<72*72)frame=3;
			else if(ballVel.plays>0)frame=(ballVel.yards>0)?2:0;
			else frame=(ballVel.yards>0)?0:2;
			ballSprite.image=frames[docked];
			// Each animation frame is an 8-pixel-wide cell, so frame 3 starts at x=24.
			ballSprite.bounds.moveTo(frame*8,0,true);
			(shadowSprite.transform).plays=ballPos.plays;
			shadowSprite.transform.yards=0;
			(shadowSprite.transform).points=ballPos.points;
		}
	}

	public static final void passBall(int passer,int receiver){
		// Out-of-range indices return silently, and only the upper bound is checked.
		if(!((passer<22) && (receiver<22)))return;
		PlayerUnit p1=GameController.players[passer];
		PlayerUnit p2=GameController.players[receiver];
		int tx;
		int tz;
		int vstep;
		int nearStep;
		ballPos.plays=p1.position.plays;
		ballPos.yards=p1.position.yards+480;
		ballPos.points=p1.position.points;
		GameController.intendedReceiverIndex=receiver;
		power=p1.computeDefenseScore();
		p2.catchChanceAtThrow=p2.computeCatchChance();
		// The flight step count is the lookupSine result divided by 384, first aimed at the
		// receiver's current spot and then at his spot projected ahead by that many steps.
		int vDist=GameMain.lookupSine(GameMain.distanceSq(p1.position.plays,p1.position.points,p2.position.plays,p2.position.points));
		vstep=vDist/384;
		int stance=p2.getStanceFrame();
		int vx=((p2.velocity.plays)*stance)>>8;
		int vz=((p2.velocity.points)*stance)>>8;
		int d=GameMain.lookupSine(GameMain.distanceSq(p1.position.plays,p1.position.points,p2.position.plays+vstep*vx,p2.position.points+vstep*vz));
		// nearStep is at least 1 when d<384, which keeps the divisions below defined for short
		// passes.
		nearStep=(d<384)?1:d/384;
		tx=p2.position.plays+(nearStep*vx);
		tz=p2.position.points+(nearStep*vz);
		// keep the lead point inside the field
		if(tx>7680){
			tx=p2.position.plays-(nearStep*vx);
		}else if(tx<-7680){
			tx=p2.position.plays-(nearStep*vx);
		}
		if(tz<-17280){
			tz=-17280-(nearStep*vz);
		}
		// A pass longer than the passer's speed factor has its target scaled toward the origin by
		// factor/d. For example, d=1000 with a factor of 800 keeps 80% of tx and tz.
		if(d>p1.getSpeedFactor()){
			tx=(tx*p1.getSpeedFactor())/d;
			tz=(tz*p1.getSpeedFactor())/d;
			nearStep=GameMain.lookupSine(GameMain.distanceSq(p1.position.plays,p1.position.points,tx,tz))/384;
		}
		targetX=tx;
		targetY=tz;
		ballVel.plays=(tx-ballPos.plays)/nearStep;
		// This equals 480/n + 18*(n/2). For n=10 that is 48+90=138: an arc that drops the 480
		// release height over the flight.
		ballVel.yards=(480/nearStep)-(-18*(nearStep/2));
		ballVel.points=(tz-ballPos.points)/nearStep;
		// chooseAction does nothing until the timer reaches 0, which happens halfway through the
		// flight.
		timer=nearStep>>1;
		shotDone=false;
		countdownA=(countdownB=0);
		GameScreen.showHighlight(targetX,targetY,p2.pressureLevel());
		setMode(2);
		target=receiver;
	}

	public static final void shootAt(int shooter){
		PlayerUnit p=GameController.players[shooter];
		setMode(4);
		target=shooter;
		int dx=156;
		int dz=(p.position.points)-(ballPos.points);
		// c is dz scaled by 256/156 (256 a step); a dz of 0 counts as one step, as in passBall.
		int c=(dz==0)?256:(dz*256)/dx;
		{
			ballPos.yards=0;
			ballVel.plays=0;
			ballVel.yards=(25165824/c)-(-18*c>>1)>>8;
			ballVel.points=156;
		}
	}

	public static final void chaseBall(int chaser,int targetIdx){
		if(!(GameController.isNeutralGame())) return;
		GameController.setActivePlayer(-1);
		if(Config.penaltyCount == 0 ){
			GameController.setHighlightedPlayer(-1);
		}
		setMode(8);
		target=targetIdx;
		PlayerUnit from=GameController.players[chaser];
		PlayerUnit to=GameController.players[targetIdx];
		ballPos.plays=from.position.plays;
		ballPos.yards=from.position.yards+384;
		ballPos.points=from.position.points;
		int vDist=GameMain.lookupSine(GameMain.distanceSq(from.position.plays,from.position.points,to.position.plays,to.position.points));
		int vstep=vDist/294;
		int rt=GameMain.lookupSine(GameMain.distanceSq(from.position.plays,from.position.points,to.position.plays+vstep*to.velocity.plays,to.position.points+vstep*to.velocity.points));
		int nearStep=(rt<294)?1:(rt)/294;
		int tx=to.position.plays+(nearStep*(to.velocity.plays));
		int tz=to.position.points+(nearStep*(to.velocity.points));
		ballVel.plays=(tx-ballPos.plays)/nearStep;
		// The chase ball starts with no height term, only the arc part 18*(n/2).
		ballVel.yards=(0/nearStep)-(-18*(nearStep/2));
		ballVel.points=(tz-ballPos.points)/nearStep;
		// steps drives the per-frame homing in mode 8.
		steps=nearStep;
	}

	public static final void dribble(int dribbler){
		PlayerUnit player=GameController.players[dribbler];
		GameController.setActivePlayer(-1);
		ballPos.plays=player.position.plays;
		ballPos.yards=player.position.yards+480;
		ballPos.points=player.position.points;
		setMode(1);
		GameController.setAllPlayerStates(6);
		timer=10;
		GameController.snapPhase=40;
		// dir is 0..7 and indexes the trig tables. speed is 55..105, and >>8 takes the fixed-point
		// product back to units.
		int dir=GameController.randomByte()&7;
		int speed=GameController.randomRange(55,105);
		ballVel.plays=GameMain.dirX[dir]*speed>>8;
		ballVel.yards=0;
		ballVel.points=GameMain.dirY[dir]*speed>>8;
	}

	public static final void setPenaltyKick(){
		int goodKick=1;
		int score=0;
		int isAi=0;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			int base=Ai.userKickAim();
			score=base*2;
			isAi=1;
		}else{
			// The threshold grows by 1 for every 288 of scrimmageLine. Above 50, a roll below 192
			// of 0..255 (about 75%) marks the kick bad. Above 45 the cut is 128, and above 40 it
			// is 65.
			int threshold=67+Config.roundTimer/288;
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
		// The base distance is the rating ±2 in steps of 288, offset by scrimmageLine minus 2880.
		int fgDistance=GameController.randomRange(-(GameController.rushLimit(GameController.offenseSide)+2)*288,-(GameController.rushLimit(GameController.offenseSide)-2)*288)+Config.roundTimer-10*288;
		if((GameController.offenseSide == 1  || isAi==0 )){
			if(goodKick!=0){
				System.out.println("GOOD KICK");
				fgDistance-=5*288;
			}else{
				System.out.println("BAD KICK");
				// A bad kick is pushed 2880 to either side in x.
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
		ballPos.plays=kicker.position.plays;
		ballPos.yards=0;
		ballPos.points=kicker.position.points;
		int vstep=GameController.randomRange(12*16,16*16);
		// vstep is 192..256 units per frame.
		int steps=Math.abs(fgDistance-ballPos.points)/vstep;
		ballVel.plays=(score-ballPos.plays)/steps;
		// A vertical launch of 9*steps makes the ball return to height 0 after exactly steps
		// frames. Each frame adds vy-9 and then drops vy by 18, so the sum 9n(n-1)-9n(n-1) is 0.
		ballVel.yards=((-18)*-steps)>>1;
		ballVel.points=(fgDistance-ballPos.points)/steps;
		timer=steps;
	}

	public static final void lobBall(final PlayerUnit kicker){
		GameController.kickerIndex=(kicker).slotIndex;
		GameController.puntIndex=(kicker).slotIndex;
		int baseDist=0;
		int targetZ;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			int base=Ai.userKickAim();
			baseDist=base;
			targetZ=(base+((Ai.distanceWeight*baseDist)/20));
		}else{
			targetZ=ballPos.points-(GameController.randomRange(35,45)*288);
		}
		int lift=0;
		// Flag 0x100000 pushes the aim 6240 left and 0x80000 pushes it 6240 right. When neither is
		// set, there is no push.
		if(((kicker.stateFlags & 0x100000) != 0)){
			lift=-6240;
		}else if((((kicker).stateFlags & 0x80000) != 0))lift=6240;
		int targetX;
		GameController.finalizePlayerStates();
		GameController.setActivePlayer(-1);
		setMode(128);
		(kicker).playerType=6;
		ballPos.plays=(kicker).position.plays;
		ballPos.yards=0;
		ballPos.points=(kicker).position.points;
		if(GameController.offenseSide==0 && !(GameController.isPaused)){
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1))+Ai.leadBias*2+((Ai.timeWeight*baseDist)/20);
		}else{
			// Shorter kickers (lower height) get a wider random spread of up to (12-height)*144
			// either way.
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1));
		}
		// The ball covers 182 (13*14) per frame toward targetZ.
		int steps=Math.abs(targetZ-ballPos.points)/(13*14);
		ballVel.plays=(targetX-ballPos.plays)/steps;
		ballVel.yards=((-18)*-steps)>>1;
		ballVel.points=(targetZ-ballPos.points)/steps;
		timer=steps;
		GameController.applyPlayToSide(6);
		KickController.targetX=targetX;
		KickController.targetY=targetZ;
		target=-1;
		int receivingSide=GameController.offenseSide^1;
		if(GameController.isPassPlay(GameController.getCurrentPlaybook())){
			// This is the last slot of the receiving team, side*11+10.
			target=receivingSide*11+11-1;
			if(GameController.offenseSide==1){
				GameController.setHighlightedPlayer(target);
				GameController.getActivePlayer().playerType=6;
			}
		}
		updateCamera();
	}

	public final static void resetBall(){
		setMode(512);
		(ballSprite).visible=(shadowSprite).visible=false;
		(target)=-1;
	}

	public static final void stepBall(){
		if((timer)!=0)(timer)--;
		// A ball lying still on the ground skips all physics, except that the timer still runs
		// down.
		if(!((ballVel.plays!=0) || (ballVel.yards!=0) || (ballVel.points!=0) || (ballPos.yards!=0))){
			return;
		}
		(ResourceLoader.stringTable.plays)=(ballPos.plays);
		(ResourceLoader.stringTable.yards)=(ballPos.yards);
		(ResourceLoader.stringTable.points)=(ballPos.points);
		int vx=(ballVel.plays);
		int vy=(ballVel.yards)-9;
		int vz=(ballVel.points);
		int gravity=-18/*gravity*/;
		if((GameController.boostActive)){
			// boostLevel is a percentage, so 50 halves both speed and gravity.
			vx=(vx*GameController.boostLevel)/100;
			vy=(vy*GameController.boostLevel)/100;
			vz=(vz*GameController.boostLevel)/100;
			gravity=(gravity*GameController.boostLevel)/100;
		}
		(ballPos.plays)+=vx;
		(ballPos.yards)+=vy;
		(ballPos.points)+=vz;
		(ballVel.yards)+=gravity;
		// a nearby defender may block a low kick
		if((GameController.isNeutralGame()) && ((mode==256) || (mode==128)) && ((ballPos.yards)<960)){
			// Only the 11 slots of the side not controlled by the human can block. 921600 is 960
			// squared, and a block needs a sliding player inside that radius.
			for(int p=(Config.penaltyCount^1)*11,end=p+11;p<end;p++){
				if(!((GameController.players[p]).isSliding())
					|| ((GameController.players[p]).distanceSqToBall()>=921600)){
					continue;
				}
				if(Config.penaltyCount==1)GameController.setHighlightedPlayer(p);
				setMode(1);
				ballVel.plays=GameController.randomRange(-175,175);
				ballVel.yards=100;
				ballVel.points=GameController.randomRange(-175,175);
				GameController.setAllPlayerStates(6);
				GameController.applyPlayToSide(6);
				timer=50;
				break;
			}
		}
		// The field bounds are ±7680 in x and ±17280 in z. Mode 512 never triggers them.
		if ((((GameController.isNeutralGame())) && ((mode != 512) )) && ((((ballPos.plays)>7680) || ((ballPos.plays)<-7680) || ((ballPos.points)>17280) || ((ballPos.points)<-17280)))){
			int out=6;
			switch(mode)
			{
				case 256:
					// A mode-256 kick gives outcome 8 only if it left while at least 960 high and
					// within ±888 in x of centre. Otherwise the outcome is 7.
					if(!(!((!(ResourceLoader.stringTable.yards>=12*80) || ResourceLoader.stringTable.plays<-37*24) ||  ResourceLoader.stringTable.plays>37*24))){
						out=8;
						break;
					}
					out=7;
					break;
				case 128:
					GameScreen.hideCursor();
					GameController.setOffenseSide(Config.penaltyCount^1);
					GameController.updatePlayerVisuals();
					(GameController.sackCount)++;
					// 12*1200 = 14400 marks the end zone depth.
					out=((ballPos.points)<-12*1200)?9:2;
					break;
				case 64:
					GameScreen.hideCursor();
					if(!((((ballPos.points)>12*1200) || ((ballPos.points)<-12*1200)))){
						GameController.startPlayEvent((byte)5,ballPos.plays,ballPos.points);
						out=2;
					}else{
						out=9;
					}
					break;
				case 1:
					if((((ballPos.points)>12*1200) || ((ballPos.points)<-12*1200))){
						// When the ball exits the end that belongs to the side losing it, the
						// outcome is 5, unless touchdownCount is 1.
						int lost=(Config.penaltyCount==GameController.offenseSide)?0:1;
						int ballLeft=((ballPos.points)>0)?0:1;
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
					if((GameController.teamPlayers[GameController.offenseSide].flags & 0x2)!=0){
						GameController.sackCount++;
					}
					break;
			}
			if(mode!=2){
				GameController.setDownState(out,ballPos.plays,ballPos.points);
			}
		}
		// the ball hit the ground: bounce it
		if((ballPos.yards)<0){
			(ballPos.yards)=0;
			int flag=0;
			{
				// Kicks (modes 64, 128 and 256) get the stronger random deflection below.
				if((mode==128) || (mode==64) || (mode==256)){
					flag=1;
				}
				if((mode==256) && (GameController.isNeutralGame())){
					GameController.setDownState(8,ballPos.plays,ballPos.points);
				}
				switch(mode){
					// The fall-through is required. Mode 2 also hides the highlight, 2 and 16 also
					// set down state 6, and all of them then go to mode 1.
					case 2:
						GameScreen.hideHighlight();
					case 16:
						GameController.setDownState(6,ballPos.plays,ballPos.points);
					case 4:
					case 64:
					case 128:
						setMode(1);
						break;
					case 1:
					case 256:
					case 512:
						break;
					// Modes 0, 8 and 32 return here without a bounce.
					default: return;
				}
			}{
				// The bounce keeps 30–80% of horizontal speed and reverses the vertical speed at
				// 20–45%.
				int scaleX=GameController.randomRange(30,80);
				(ballVel.plays)=((ballVel.plays)*scaleX)/100;
				int scaleY=GameController.randomRange(-45,-20);
				(ballVel.yards)=((ballVel.yards)*scaleY)/100;
				int scaleZ=GameController.randomRange(30,80);
				(ballVel.points)=((ballVel.points)*scaleZ)/100;
				if(flag!=0){
					switch(GameController.randomRange(0,7)){
						case 0:
							(ballVel.points)=-(ballVel.points);
							(ballVel.points)/=5;
							break;
						case 1:
							(ballVel.points)/=5;
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							(ballVel.points)/=3;
							break;
						default:
							break;
					}
					switch(GameController.randomRange(0,3)){
						case 3:
							(ballVel.plays)=-(ballVel.plays);
							(ballVel.plays)/=5;
							break;
						case 1:
						case 2:
							(ballVel.plays)/=3;
							break;
						default:
							break;
					}
				}else{
					if(GameController.randomBoolean()){
						(ballVel.plays)=-(ballVel.plays);
						(ballVel.plays)/=3;
					}
					if(GameController.randomBoolean()){
						(ballVel.points)=-(ballVel.points);
						(ballVel.points)/=3;
					}
				}
				// Speeds below 2 snap to 0. This lets the ball settle so the early return at the
				// top of stepBall takes over.
				if(!(Math.abs((ballVel.plays))>=2)){
					(ballVel.plays)=0;
				}
				if(!(Math.abs((ballVel.yards))>=2)){
					(ballVel.yards)=0;
				}
				if(!(Math.abs((ballVel.points))>=2)){
					(ballVel.points)=0;
				}
				GameScreen.hideCursor();
			}
		}
	}

	public static final void chooseAction(){
		if((timer)!=0)return;
		if(!((GameController.isNeutralGame())))return;
		PlayerUnit receiver=GameController.players[(KickController.target)];
		int a1d=GameMain.distanceSq(ballPos.plays,ballPos.points,receiver.position.plays,receiver.position.points);
		int closest=receiver.findClosest(outIndex,true,false);
		int a2d=outIndex[0];
		PlayerUnit rival=GameController.players[closest];
		int ballDist=GameMain.distanceSq(ballPos.plays,ballPos.points,rival.position.plays,rival.position.points);
		boolean chase=false;
		// 2073600 is 1440 squared. The rival is sent only when he is farther than that from the
		// ball, with several random gates on top.
		if(ballDist>2073600 && !(rival.animator.isGrounded) && GameController.messageType!=4 && (Config.hasFlag(8192))
			&& a2d<2073600 && (receiver.pressureLevel())==0 && GameController.randomRange(0,0xffff)<655){
			chase=true;
			(rival).animator.pendingFrame=(rival).directionToPlayer((receiver).slotIndex);
		}
		// 331776 is 576 squared. shotDone makes this shot-prep setup run once per pass.
		if(a1d<=2073600 && a1d>=331776 && !(shotDone)){
			shotDone=true;
			countdownA=1;
			countdownB=GameController.randomRange(1,4);
		}
		// The pre-decrement fires its action exactly on the step that reaches 0.
		if((countdownA)!= 0  && --(countdownA)==0){
			receiver.playCatchAnimation();
		}
		if((ballDist)<=2073600 && (countdownB)!=0 && (--(countdownB)==0)){
			chase=true;
		}
		// The current ball holder is never sent after the ball.
		if(chase && rival.slotIndex!=GameController.ballHolderIndex){
			rival.handleInput(65792);
		}
		if(a1d>2073600){
			return;
		}
		// 36864 is 192 squared. The receiver resolves the pass only inside 192.
		if(a1d>36864)return;
		GameScreen.hideHighlight();
		if(receiver.teamSide==0){
			GameController.setHighlightedPlayer(KickController.target);
			receiver.playerType=6;
		}
		int passOpt=0;
		int pick=-1;
		(receiver).findTwoClosest(ResourceLoader.indexTable);
		int first=(ResourceLoader.indexTable.offsetX);
		int second=ResourceLoader.indexTable.offsetY;
		if(GameController.randomByte()<=receiver.computeCatchChance())
			{
			passOpt=1;
			pick=first;
		}else{
			if((first != -1) && (GameController.randomByte()<GameController.players[first].computePassPower()) && !(GameController.players[first].isSliding())){
				passOpt=4;
				pick=first;
			}
			if(passOpt == 0  && second!=-1 && (GameController.randomByte()<GameController.players[second].computePassPower()) && !(GameController.players[second].isSliding())){
				passOpt=4;
				pick=second;
			}if(passOpt== 4  && Config.difficulty!=3 && (GameController.randomByte()<39+12)){
				passOpt=3;
			}
		}
		if(passOpt==0){
			passOpt=2;
		}
		// On difficulty 2, a takeaway becomes a deflection.
		if(Config.mode==2 && passOpt == 3){
			passOpt=4;
		}
		switch(passOpt){
			case 1:
				kickBall(receiver);
				return;
			case 2 :kickRandom();return;
			case 3 :tackle(GameController.players[pick]);return;
			case 4 :passToPlayer(GameController.players[pick]);break;
			default:
				break;
		}
	}

	public static final void kickBall(final PlayerUnit catcher){
		// The old mode is captured because setMode(0) overwrites it before the checks below.
		int nextMode=mode;
		if(!((GameController.playMode==1)) && (nextMode == 1 || nextMode==128) && ((catcher.teamSide!=Config.penaltyCount)) && !(GameController.isCoachReady())){
			GameController.sackCount++;
		}
		GameController.selectPlayer(catcher.slotIndex);
		catcher.catchBall();
		if(nextMode!=4)GameController.finalizePlayerStates();
		setMode(0);
		// Clearing target makes getActivePlayer and updateCamera stop using the receiver.
		KickController.target=-1;
		if((nextMode==1 || nextMode==64 || nextMode==128)){
			GameController.updatePlayerVisuals();
			GameController.applyPlayToSide(8);
			GameScreen.hideCursor();
		}
		if(GameController.isCoachReady() && (catcher.teamSide)==GameController.players[GameController.kickerIndex].teamSide && ballPos.points>960*3
			&& GameController.sackCount==0
			){
			GameController.setDownState(2,ballPos.plays,-ballPos.points);
			return;
		}
		if(nextMode==2){
			MidiPlayer.playTrack(5111812);
		}
		if((nextMode==2 || nextMode==8) && !(catcher.isInsideField())){
			GameController.setDownState(6,catcher.position.plays,catcher.position.points);
		}
		if(nextMode==2){
			GameController.catcherIndex=catcher.slotIndex;
		}
		lastOutcome = PlayScreen.getTickCount();
		if(GameController.playMode==1){
			GameController.clockRunning=true;
		}
	}

	public static final void kickRandom(){
		setMode(16);
		target=-1;
		ballVel.plays=GameController.randomRange(-75,75);
		ballVel.yards=GameController.randomRange(-75,64);
		ballVel.points=GameController.randomRange(-75,-25);
		timer=10000;
	}

	public static final void tackle(final PlayerUnit player){
		if(!(player.isInsideField())){
			passToPlayer(player);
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
		// The text id and track number are opaque resource keys.
		GameScreen.pendingText=ResourceLoader.readString(192938177);
		GameScreen.showText(30);
		MidiPlayer.playTrack(5111819);
		GameController.catcherIndex=player.slotIndex;
		GameController.sackCount++;
		GameController.snapPhase=40;
	}

	public static final void passToPlayer(final PlayerUnit player){
		setMode(16);
		KickController.target=-1;
		GameController.vibrate(200);
		ballVel.plays=GameController.randomRange(-75,75);
		ballVel.yards=GameController.randomRange(-75,64);
		ballVel.points=GameController.randomRange(25,75);
		GameController.receiverIndexA=player.slotIndex;
		timer=10000;
	}

	public static final void headBall(PlayerUnit kicker){
		GameController.kickerIndex=(kicker.slotIndex);
		int targetZ;
		int targetX;
		int vstep;
		boolean isCoachReady=GameController.isCoachReady();
		GameController.finalizePlayerStates();
		GameController.setActivePlayer(-1);
		(kicker).playerType=6;
		kicker.position.plays=ballPos.plays;
		kicker.position.yards=(0);
		kicker.position.points=ballPos.points;
		if(isCoachReady){
			GameController.randomRange(0,5);
			int aim;
			if(GameController.offenseSide==0 && !(GameController.isPaused)){
				aim=Ai.userKickAim();
			}else{
				aim=Ai.cpuKickoffAim();
			}
			if(GameController.offenseSide==0){
				GameController.setHighlightedPlayer(10);
			}else{GameController.setHighlightedPlayer(0);}
			// targetX is clamped to 0..7200.
			if(((targetX=2880+(Ai.leadBias*3))<0)){
				targetX=0;
			}else if(targetX>7200){
				targetX=7200;
			}
			if(GameController.offenseSide==0){
				int percent=(Ai.accuracyBias*100)/4000;
				targetZ=4320-((percent*2880)/100);
			}else if((targetZ=2592+aim) < -4320){
				targetZ=-4320;
			}
			vstep=120;
			target=-1;
			for(int p=(Config.penaltyCount)*11,max=(Config.penaltyCount)*11+11;p!=max;p++){
				if(GameController.ballHolderIndex!=p){
					int px=GameController.players[p].position.plays;
					int pz=GameController.players[p].position.points;
					GameController.players[p].setPosition(px,pz);
				}
			}
		}else{
			int base=0;
			if(GameController.offenseSide==0 && !(GameController.isPaused)){
				int distance=Ai.userKickAim();
				base=distance;
				targetZ=distance+((Ai.distanceWeight*base)/20);
			}else{
				targetZ=Ai.cpuKickoffAim();
			}
			if(targetZ>-4320){
				targetZ=-4320;
			}
			int lift=0;
			if(((kicker.stateFlags & 0x100000) != 0)){
				lift=-6240;
			}else if((((kicker).stateFlags & 0x80000) != 0))lift=6240;
			targetX=lift+GameController.randomRange(0,((12-(kicker).attributes.blocking)*288)/2)*((GameController.randomBoolean()?-1:1))+(Ai.leadBias*2)+((Ai.timeWeight*base)/20);
			vstep=182;
			target=(GameController.offenseSide^1)*11;
			if(GameController.offenseSide==1)GameController.setHighlightedPlayer(target);
			else GameController.setHighlightedPlayer(0);
			GameController.getActivePlayer().playerType=6;
		}
		// vstep is 120 units per frame on the coach-ready path and 182 otherwise.
		int steps=Math.abs(targetZ-ballPos.points)/vstep;
		ballVel.plays=(targetX-ballPos.plays)/steps;
		ballVel.yards=-steps*-18/2;
		ballVel.points=(targetZ-ballPos.points)/steps;
		// The timer runs 5 frames shorter on the coach-ready path but never below 1.
		timer=steps-(isCoachReady?5:0);
		if(timer<1)timer=1;
		KickController.targetX=targetX;
		KickController.targetY=targetZ;
		GameScreen.showCursor(targetX,targetZ,target);
		setMode(64);
		updateCamera();
	}

	public static final void updateCamera(){
		if(target!=-1){
			PlayerUnit receiver=GameController.players[(KickController.target)];
			int tx=KickController.targetX;
			int tz=KickController.targetY;
			if(tx<0){
				// randomRange(1296,1296) always yields 1296, so a negative target is shifted by
				// exactly +1296 on both axes.
				tx+=GameController.randomRange(1296,1296);
				tz+=GameController.randomRange(1296,1296);
			}else{
				tx+=GameController.randomRange(-1296,1296);
				tz+=GameController.randomRange(-1296,1296);
			}
			// The receiver is placed 480 inside any boundary the jittered spot crosses.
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
		GameScreen.showCursor(KickController.targetX,KickController.targetY,KickController.target);
		MidiPlayer.playTrack(5111812);
	}

	public final static void setMode(int newMode){
		mode=newMode;
		(ballSprite).visible=(shadowSprite).visible=!(newMode==0);
	}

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

	/**
	 * The result is the pass power only while a pass (mode 2) is in flight. Otherwise it is the
	 * neutral value 256.
	 */
	public static final int getPower(){
		if((mode)==2){
			return power;
		}
		return 256;
	}

	/**
	 * Weaker passes allow a higher limit. Power of 256 or more gives 256, 205..255 gives 281,
	 * 128..204 gives 307, and lower gives 333.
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
