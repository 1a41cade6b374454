/*
 * Runs a full-screen MIDP game canvas. Each run() call times the frame, steps a small state
 * machine (loading, running, paused, destroying), passes the frame delta to GameMain.update, then
 * paints and flushes. Key events become one bit per keyMap entry and collect in static masks. Each
 * running frame copies those masks into held and the prev* fields, clears the masks, and after the
 * update puts back the keys that are still down. Soft keys report through actionPending and
 * softKeyLabel, drawn by SoftKeyBar in full-screen mode or shown as LCDUI Commands otherwise. The
 * text helpers share one layout, so layoutText must run before drawLayoutText or the scroll
 * methods.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends GameCanvas implements Runnable, CommandListener
{
	/**
	 * Passing false, as createInstance does, keeps keyPressed and keyReleased calls coming for
	 * game-action keys, which GameCanvas suppresses when the flag is true.
	 */
	public MainCanvas( boolean suppressKeyEvents )
	{
		super( suppressKeyEvents );
	} 
	/**
	 * Values of state: run and renderFrame switch on them, and setState assigns them.
	 */
	private static final int STATE_LOADING 	= 0;
	private static final int STATE_RUNNING 	= 1;
	private static final int STATE_PAUSED 	= 2;
	private static final int STATE_DESTROYING= 3;
	
	/**
	 * Set by init; screenHeight is the canvas height minus softKeyBarHeight.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int halfHeight;
	public static MainCanvas 		instance;
    public static int state;
    /**
     * Counts run calls in STATE_LOADING; setState zeroes it.
     */
    public static int stateTicks;
    /**
     * Frame timing in milliseconds; setState zeroes all three, so the next frame starts with a
     * delta of 0.
     */
    public static long lastFrameTime;
    public static long currentTime;
    public static long frameDelta;

	// action keys
    private static int[] keyMap;
	/**
	 * Bit masks built by keyToBit. pressedKeys holds keys that are down; releasedKeys holds keys
	 * released in the same frame they were pressed.
	 */
	private static int pressedKeys;
	private static int releasedKeys;
	private static int lastPressedKey;
	private static int lastReleasedKey;
	private static int lastPressedAction;
	private static int lastReleasedAction;
	private static boolean keyPressedFlag;  
	private static boolean keyReleasedFlag;
	/**
	 * Set by any accepted press and cleared each running frame; keyReleased uses it to choose
	 * between dropping the key at once and deferring the release to releasedKeys.
	 */
	private static boolean keyChanged;
	/**
	 * Label id of the last soft key or command chosen, valid while actionPending is true; run
	 * clears actionPending after each update.
	 */
	public static int softKeyLabel;
	public static boolean actionPending;
	/**
	 * Per-frame copy of the input fields, taken before GameMain.update so the game reads a stable
	 * copy while events keep arriving; held and prevReleased are zeroed again after the update.
	 */
	public static int held;
	public static int prevReleased;
	public static int prevLastPressedKey;
	public static int prevLastPressedAction;
	public static int prevLastReleasedKey;
	public static int prevLastReleasedAction;
	public static boolean prevPressedFlag;
	public static boolean prevReleasedFlag;

    
    /**
     * Used only when fullScreen is false; each command's priority carries its label resource id.
     */
    public static Command leftCommand;
    public static Command rightCommand; 
    
	// Set to true to run fullscreen  
    public static boolean fullScreen = true; 
    
	public static boolean useDefaultKeyMap = false;
    
	/**
	 * Whole playable area set by init; clipRect starts as a copy of it and is outlined when
	 * showClip is set.
	 */
	public static Rect screenRect;
	public static Rect clipRect; 
    // Text fonts 
	public static TextFont[] fonts = new TextFont[7]; 
	/**
	 * Makes renderFrame drop exactly one call; showNotify sets it.
	 */
	public static boolean skipNextPaint;
	public final void run() 
	{
	    // lastFrameTime takes the previous call's time before currentTime is read; setState zeroed
	    // both, so lastFrameTime == 0 marks the first frame of a state.
	    lastFrameTime = currentTime;
	    currentTime = System.currentTimeMillis();
	    if( lastFrameTime == 0 ) {
	      lastFrameTime = currentTime; 
	      frameDelta = 0;
	    } else {
	    	frameDelta = currentTime - lastFrameTime;
	    } 
	    // Skipping a frame never applies to the first frame after setState, whose delta is 0.
	    // Otherwise at least 63 ms must pass between processed frames, about 16 per second. A
	    // skipped call still moves currentTime on, so the delta a processed frame hands to
	    // GameMain.update is only the time since the previous call, a few ms.
	    if( limitFrameRate && frameDelta > 0 ) {
	    	if( currentTime - lastLimitTime < frameIntervalMs ) {
	        	return;
	        } else {
	        	lastLimitTime = currentTime;
	        }
	    } 
		// With debugFps on, frames are counted, and once more than 1000 ms have passed fpsValue
		// takes the count and debugText the free heap size; fpsDirty then requests the extra
		// repaint below.
		if( debugFps ) {
			if( ( currentTime - lastFpsTime ) > 1000 ) {
				lastFpsTime = currentTime;
				fpsValue = frameCount; 
				frameCount = 0;
				Runtime.getRuntime().freeMemory();
				debugText = "" + Runtime.getRuntime().freeMemory();
				fpsDirty = true;
			} else {
				++frameCount;
			}
		} 
		switch( state ) { 
			case STATE_LOADING:
				// The first call only counts and the second switches to STATE_RUNNING; setState
				// zeroes stateTicks but the increment below still runs, so RUNNING starts at 1.
				if( stateTicks > 0 ) {
					setState( STATE_RUNNING );
				}
				stateTicks ++;
				break; 
			case STATE_RUNNING: 
				// Until GameMain.stateTicks exceeds 2 no copy is taken and held stays 0, so keys
				// already down at that point are cleared below and not restored.
				if( GameMain.stateTicks > 2 ) {
					held = pressedKeys;
					prevLastPressedKey = lastPressedKey;
					prevLastPressedAction = lastPressedAction;
					prevPressedFlag = keyPressedFlag;
					prevReleased = releasedKeys;
					prevLastReleasedKey = lastReleasedKey;
					prevLastReleasedAction = lastReleasedAction;
					prevReleasedFlag = keyReleasedFlag;
				}
		
				// The masks are cleared before the update so presses arriving during it start
				// fresh; with keyChanged false, a release during the update removes the key and
				// marks it in prevReleased.
				pressedKeys = 0;
				releasedKeys = 0;
				keyChanged = false;
				keyReleasedFlag = false;
				keyPressedFlag = false;
				GameMain.update( frameDelta );
				// Puts back the copied keys that were not released during the update, so a held
				// key shows up every frame. Example: with '2' held, held is 0x1; if nothing is
				// released, pressedKeys gets 0x1 back, but a release during the update sets
				// prevReleased to 0x1 and nothing is restored.
				pressedKeys |= held & ~prevReleased;
				prevReleased = held = 0;
				actionPending = false;
				if( doRender ) { 
					renderFrame( getGraphics() );
					flushGraphics(); 
				} if( fpsDirty ) {
					// The debug repaint goes through renderFrame's fpsRedraw path, which only
					// clears and redraws the counter area.
					fpsRedraw = true;
					renderFrame( getGraphics() );
					flushGraphics();
					fpsDirty = false;
				}
				
				break; 
			
			case STATE_PAUSED:
				break; 
			
			case STATE_DESTROYING:
				new TaskThread(1, 200);
				break;
		} 
	}  
	
	/**
	 * Draws either just the debug counter area or the running screen, and draws nothing in any
	 * other state.
	 */
	public final void renderFrame( Graphics g ) {
		if( skipNextPaint ) {
			skipNextPaint = false; 
			return;
		}
		if( fpsRedraw ) {
			
			// fpsBounds is the area cleared and used for debugText, while the counter itself is
			// placed at fpsRect.
			g.setColor( backgroundColor );
			g.fillRect( fpsBounds.left, fpsBounds.top, fpsBounds.width, fpsBounds.height );
			if( debugFps ) {
				g.setColor( 0xffffff );
				fonts[0].drawString( g, "" + fpsValue, fpsRect.left + 1, fpsRect.top + 1, Graphics.TOP | Graphics.LEFT );
			}
			if( debugText != null ) {
				g.drawString( debugText, fpsBounds.left + 1, fpsBounds.top + 1, Graphics.TOP | Graphics.LEFT );
			}
			fpsRedraw = false;
			return;
		}
		switch( state ) {
			case STATE_RUNNING:
				// The game screen is drawn first so the soft-key bar and the clip outline land on
				// top of it.
				if( showBackground ) {
					GameMain.paint(g); 
				}
				SoftKeyBar.draw(g); 
				if( showClip ) {
					g.setColor( 0xff0000 );
					clipRect.applyClip(g);
					g.drawRect( clipRect.left, clipRect.top, clipRect.width - 1, clipRect.height - 1 );					
				}
				break;
		}
	}

	/**
	 * Pause game if focus is lost. 
	 */
	public final void hideNotify() {
		// setState also clears input, so keys held when focus was lost do not stay down after
		// resuming.
		MidiPlayer.requestStop();
		setState( STATE_PAUSED );
		GameMain.pauseGame();  
	}  

	/**
	 * Resume game when focus is regained. 
	 */
	public final void showNotify() { 
		// On the first show, init sets skipNextPaint back to false, so the skip only takes effect
		// on a resume.
		skipNextPaint = true;
		// Any state other than PAUSED runs the full init and start; a resume after hideNotify
		// switches back to RUNNING and forces the main menu.
		if( state != STATE_PAUSED ) {
			init(); 
			GameMain.instance.start();
		} else { 
			System.out.println("\n");
			setState( STATE_RUNNING ); 
			
			GameMain.instance.forceMainMenu();
		}
	}

	/**
	 * Also removes the soft keys, so no labels or commands are left after the game stops.
	 */
	public static final void stopGame() {
	    GameMain.instance.stopGame();
	    clearSoftKeys();
	}

	/**
	 * Zeroing the times makes the next run see lastFrameTime 0, which gives a delta of 0 and
	 * bypasses the frame limiter once; lastFpsTime 0 makes the next debug check fire at once.
	 */
	public static final void setState( int newState ) {
		state = newState;
		stateTicks = 0;
		lastFrameTime = 0;
		currentTime = 0;
		frameDelta = 0;
		lastLimitTime = 0;
		lastFpsTime = 0;
		clearInput();
	}

  /**
   * The canvas is created only once, but full-screen mode is applied again on every call.
   */
  public static final void createInstance()
  {
	  if( instance == null )
	  {
		  instance = new MainCanvas( false );
	  }
	  if( fullScreen )
	  {
		  instance.setFullScreenMode( true );
	  }
  }

  /**
   * Reads instance, so createInstance must run first.
   */
  public static final void init()
  {	 
	  skipNextPaint = false;
	  ResourceLoader.init();
  
	  fonts[0] = new FontRenderer( 0x2e0005, 0xffffff );
	  fonts[1] = new FontRenderer( 0x2e0005, 0x000000 );
	  fonts[2] = new FontRenderer( 0x2e0005, 0xffff00 );
	  fonts[3] = new FontRenderer( 0x2e0003, 0xffffff ); 
	  fonts[4] = new FontRenderer( 0x2e0007, 0xffffffff ); 
	  fonts[5] = new FontRenderer( 0x2e0005, 0xff8040 );
	  fonts[6] = new FontRenderer( 0x2e0005, 0xCACACA );  
	  // Full-screen mode is set before getWidth and getHeight are read, because the size they
	  // report changes with it.
	  if( fullScreen ) 
	  {
		  instance.setFullScreenMode( fullScreen );
	  }	 
	  screenWidth = instance.getWidth();
	  // Example: a 176 x 208 canvas with softKeyBarHeight 0 gives screenHeight 208, centerX 88 and
	  // halfHeight 104.
	  screenHeight = instance.getHeight() - softKeyBarHeight;
	  centerX = screenWidth / 2;
	  halfHeight = screenHeight / 2; 
	  if (fullScreen)
	  {
		  SoftKeyBar.init();
	  } 
	  screenRect = new Rect();
	  screenRect.setBounds( 0, 0, screenWidth, screenHeight );
	  clipRect = new Rect();
	  clipRect.copyFrom( screenRect );
	  
	  // keyToBit needs keyMap set before key events arrive.
	  loadKeyMap();	  
	  MatchView.init();
	  	  
	  GameMain.startGame();
	  
	  // The canvas is its own listener, so Command selections reach commandAction.
	  instance.setCommandListener( instance );
	  
	  // Last step: state, timing and input are reset, so run begins in STATE_LOADING with a zero
	  // delta.
	  setState( STATE_LOADING );
}
    
  /**
   * Drops the static references so the next init rebuilds them; with keyMap null, loadKeyMap
   * installs the default map again.
   */
  public static final void destroy()
  {
	  GameMain.releaseScreen();
    instance = null;
    keyMap = null;
    leftCommand = null;
    rightCommand = null; 
	  fonts[0] = null;
	  fonts[1] = null;
	  fonts[2] = null;
	  fonts[3] = null;
	  fonts[4] = null;
    NFLMidlet.resetState();
  }

	/**
	 * Index order defines the key bits, since index i gives bit 1 << i. The first eight entries go
	 * clockwise round the keypad from '2', so '2' is 0x1 and '8' (index 4) is 0x10. '5', '*', '0'
	 * and '#' follow, then the Canvas game actions, from UP at 0x1000 to FIRE at 0x10000.
	 */
	private static final int[] defaultKeyMap = {   '2', '3', '6', '9', '8', '7', '4', '1', '5', '*', '0', '#', 
			Canvas.UP,
            Canvas.RIGHT,
            Canvas.DOWN,
            Canvas.LEFT,
            Canvas.FIRE };

  static
  {
    int[] alternateKeyMap = {   '8', '9', '6', '3', '2', '1', '4', '7', '5', '*', '0', '#', 
			Canvas.UP,
            Canvas.RIGHT,
            Canvas.DOWN,
            Canvas.LEFT,
            Canvas.FIRE };

    char[][] textKeyMapLC =
    {
      { 'a', 'b', 'c', '2' },
      { 'd', 'e', 'f', '3' },
      { 'm', 'n', 'o', '6' },
      { 'w', 'x', 'y', 'z', '9' },
      { 't', 'u', 'v', '8' },
      { 'p', 'q', 'r', 's', '7' },
      { 'g', 'h', 'i', '4' },
      { '!', '.', '-', ',', '1' }, 
      { 'j', 'k', 'l', '5' },
      { '*' },
      { '0', ' ' }
    };
        
    char[][] numberKeyMap =
    {
      { '2' },
      { '3' },
      { '6' },
      { '9' },
      { '8' },
      { '7' },
      { '4' },
      { '1' }, 
      { '5' },
      { '*' },
      { '0' }, 
    };
  }

    /**
     * Digit, star and pound codes equal their characters, so they match the map directly. Any
     * other code becomes its Canvas game action, or 0 if getGameAction throws, and keyToBit maps 0
     * to no bit.
     */
    public static final int translateKey(int keyCode) {
        switch (keyCode) {
        case KEY_POUND:
        case KEY_STAR:
        case KEY_NUM0:
        case KEY_NUM1:
        case KEY_NUM2:
        case KEY_NUM3:
        case KEY_NUM4:
        case KEY_NUM5:
        case KEY_NUM6:
        case KEY_NUM7:
        case KEY_NUM8:
        case KEY_NUM9:
            // not actual game actions
            return keyCode;
        default:
            try {
                return instance.getGameAction(keyCode);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Installs defaultKeyMap only when no map is set, so later calls keep the current map until
     * destroy clears it.
     */
    public static final void loadKeyMap() {
      if( keyMap != null ) {
        return;
      }
      keyMap = defaultKeyMap;
    }    
    
    // Soft keys select the left (0) or right (1) slot panel item
    public final int handleSoftKey(int keyCode)
    {
      int action;  
      switch (keyCode)
      {
      	case -22:
      	case -7:
      	case 22:
          action = 0x40000;
          break;
      	case -21:
      	case -6:
      	case 21:
          action = 0x20000;
          break;
        default:
          return 0;
      }
      // Codes giving 0x20000 select slot 0 of SoftKeyBar.labelIds, and codes giving 0x40000 select
      // slot 1.
      int index = 1;
      actionPending = true; 
      if( action == 0x20000 ) {
    	  index = 0;
      }
      softKeyLabel = SoftKeyBar.labelIds[index];  
      // Always returns 0; the choice reaches the game only through actionPending and softKeyLabel.
      return 0;
    } 

    public final void keyPressed( int eventCode )
    {
     System.out.println( "[FUNC] keyPressed: " + eventCode );
      int key,
        action;
 
      // Key presses are ignored while the game is paused or stopping.
      if( GameMain.paused || GameMain.stopRequested ) {
          return;
      }
      key = keyToBit( translateKey( eventCode ) );
      // If no key has been found yet, translate the event code into a game action
      if( key == 0 && fullScreen ) 
      { 
        // Because handleSoftKey returns 0, key stays 0 here and the press leaves at the next check
        // without touching the key masks.
        action = handleSoftKey( eventCode );
       
        if( action != 0 )
        {
          key = action;
        }
      } 
      // A key already in pressedKeys is ignored, so a second press before its release changes
      // nothing.
      if( key == 0 || (pressedKeys & key) != 0 )
      {
        return;
      } 
      keyPressedFlag = true; 
      keyChanged = true; 
      pressedKeys |= key; 
      lastPressedKey = key;
      // 0xf0ff covers bits 0 to 7 and 12 to 15: the eight keypad directions plus UP, RIGHT, DOWN
      // and LEFT. '5', '*', '0', '#' and FIRE never become lastPressedAction.
      if( (key & 0xf0ff) != 0 )
      {
        lastPressedAction = key;
      } 
    }

    public final void keyReleased(int eventCode)
    {
        int key;        
      	if( GameMain.paused || GameMain.stopRequested ) {
          return;
        }


        key = keyToBit( translateKey( eventCode ) );

        if( key == 0 || (releasedKeys & key) != 0 )
        {
          return;
        }

        keyReleasedFlag = true;


        // With no press since the frame reset, the key leaves pressedKeys at once and is marked in
        // prevReleased so run does not restore it. Otherwise it stays pressed for this frame and
        // the release goes into releasedKeys, so a quick tap is still seen.
        if( !keyChanged )
        {
          pressedKeys &= ~key;
          prevReleased |= key;
        }
        else
        {
          releasedKeys |= key;
        }

        lastReleasedKey = key;

        if( (key & 0xf0ff) != 0 )
        {
          lastReleasedAction = key;
        }
    }

    /**
     * Zeroes both the live masks and the frame copy, so the game sees no keys and no pending
     * soft-key action until new events arrive.
     */
    public static final void clearInput()
    {
      softKeyLabel = 0; 
       
      lastReleasedAction = 0;
      lastPressedAction = 0;
      lastReleasedKey = 0;
      lastPressedKey = 0;
      releasedKeys = 0;
      pressedKeys = 0;
      keyChanged = false;
      keyReleasedFlag = false;
      keyPressedFlag = false;
      actionPending = false;
       
      prevLastReleasedAction = 0;
      prevLastReleasedKey = 0;
      prevLastPressedAction = 0;
      prevLastPressedKey = 0;
      prevReleased = 0;
      held = 0;
      prevReleasedFlag = false;
      prevPressedFlag = false;
    }

    /**
     * Searches keyMap in order and returns the bit of the first matching index, or 0 if none
     * matches. With the default map, Canvas.DOWN at index 14 gives 0x4000. keyMap must not be
     * null.
     */
    public static final int keyToBit(int keyCode)
    {
      for( int i = 0; i < keyMap.length; ++ i ) 
      {
    	  if( keyCode == keyMap[i] ) 
    	  {
    		  return 1 << i;
    	  }
      }
      return 0; 
      
    }


    // Maps a key bit to a direction index: 0 = up, counting clockwise
    public static final int keyDirection(int key)
    {
        // A keypad bit and its matching game-action bit give the same index: '2' and UP give 0,
        // '6' and RIGHT 2, '8' and DOWN 4, '4' and LEFT 6, and the corner keys give the odd
        // indexes. Any other value, FIRE included, gives 0, the same as up.
        switch (key) {
        case 0x1:
        case 0x1000:
            return 0;
        case 0x2:
            return 1;
        case 0x4:
        case 0x2000:
            return 2;
        case 0x8:
            return 3;
        case 0x10:
        case 0x4000:
            return 4;
        case 0x20:
            return 5;
        case 0x40:
        case 0x8000:
            return 6;
        case 0x80:
            return 7;
        }
        return 0;
    }


    public final void commandAction( Command cmd, Displayable component )
    {
      // Commands other than the two soft-key commands are ignored.
      if( cmd == leftCommand || cmd == rightCommand ) {
          actionPending = true; 
          // Windowed commands carry their resource id as priority, so softKeyLabel gets the resource
          // id.
          softKeyLabel = cmd.getPriority();
      }
    }

    /**
     * In full-screen mode the label goes to SoftKeyBar, slot 0 for Command.OK and slot 1
     * otherwise. In windowed mode, position becomes the Command type and resourceId its priority,
     * which commandAction and removeSoftKey read back. The first call fills leftCommand and the
     * second rightCommand; further calls do nothing while both are set.
     */
    public static final void setSoftKey( int resourceId, int position )
    {
      if( fullScreen ) {
    	  SoftKeyBar.setLabel( position == Command.OK ? 0 : 1, resourceId );
    	  return;
      }

      if( leftCommand == null || rightCommand == null )
      {
        Command cmd = new Command( ResourceLoader.readString( resourceId ), position, resourceId );
        instance.addCommand( cmd );
        if( leftCommand == null ) {
    	  leftCommand = cmd;
    	  return;
        }
        rightCommand = cmd;
      }
    }

    public static final void removeSoftKey( int resId )
    {
      if( fullScreen ) {
    	  SoftKeyBar.clearLabel( resId );
    	  return;
      }
      // Commands are found by priority, and only one is removed per call, the left one first.
      if( leftCommand != null && leftCommand.getPriority() == resId ) {
    	  instance.removeCommand( leftCommand );
    	  leftCommand = null;
    	  return;
      } 
      if( rightCommand != null && rightCommand.getPriority() == resId ) {
    	  instance.removeCommand( rightCommand );
    	  rightCommand = null;
      }
    }
    
    public static final void clearSoftKeys() {
      if( fullScreen ) {
    	  SoftKeyBar.clearAll();
    	  return;
      }
      if( leftCommand != null ) {
        removeSoftKey( leftCommand.getPriority() );
      }
      if( rightCommand != null ) {
        removeSoftKey( rightCommand.getPriority() );
      } 
    }

    public static final void fillScreen( Graphics g, int col )
    {
        g.setColor(col);
        // Fills only the current clip rectangle, not the whole canvas.
        g.fillRect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
    }

    public static final void drawText( Graphics g, TextFont f, int col, char[] text, int start, int len, Rect area, int flags )
    {
    	g.setColor( col );
    	int anchor = Graphics.TOP | Graphics.LEFT;
    	int x = area.left;
    	// Horizontal flags are tested in the order 0x80, 0x100, 8, 1, and the first one set wins:
    	// a sixth or a third in from the left, right-aligned at area.right, or centred. Flag 2
    	// centres vertically: area top 10, height 30 and font height 10 give y 20.
    	if( (flags & 0x80) != 0 ) {
    		x = area.left + (area.width / 6);
    	} else if( (flags & 0x100) != 0 ) {
    		x = area.left + (area.width / 3);
    	} else if( (flags & 8) != 0 ) {
    		x = area.right;
    		anchor = Graphics.TOP | Graphics.RIGHT;
    	} else if( (flags & 1) != 0 ) {
    		x = area.left + (area.width / 2);
    		anchor = Graphics.TOP | Graphics.HCENTER;
    	} 
    	int y = area.top;
    	if( (flags & 2) != 0 ) {
    		y = area.top + (area.height - f.getHeight()) / 2;
    	} 
    	f.drawChars( g, text, start, len, x, y, anchor );
    }  
    public static final void drawText( Graphics g, TextFont f, int col, int textId, Rect area, int flags )
    {
        ResourceLoader.selectPage( textId );
        drawText( g, f, col, ResourceLoader.pageChars, ResourceLoader.pageOffset, ResourceLoader.pageLength, area, flags );
    }
    public static final void drawText( Graphics g, TextFont f, int col, String text, Rect area, int flags )
    {
        // ResourceLoader.textBuffer must be at least as long as the text, or getChars throws.
        text.getChars( 0, text.length(), ResourceLoader.textBuffer, 0 );
        drawText( g, f, col, ResourceLoader.textBuffer, 0, text.length(), area, flags );
    }
    public static final void drawRectArea( Graphics g, Rect bounds, int col, boolean fill )
    {
        g.setColor( col );
        if( fill )
        {
            g.fillRect( bounds.left, bounds.top, bounds.width, bounds.height );
        }
        else
        {
            // drawRect covers width + 1 pixels, so subtracting 1 makes the outline match the
            // filled size.
            g.drawRect( bounds.left, bounds.top, bounds.width - 1, bounds.height - 1 );
        }
    }

    public static final void drawArrow(Graphics g, int col, int x, int y, int size,int dir)
    {
    	// Builds a solid triangle from lines of length 2j + 1 placed j pixels from the tip (x, y),
    	// for j from size / 2 down to 0. UP and LEFT widen in the positive direction, so they
    	// point up or left; DOWN and RIGHT flip the sign. Size 6 gives four lines, the widest 7
    	// pixels long and 3 pixels from the tip.
    	int sign = 1;
        if( dir == Canvas.DOWN || dir == Canvas.RIGHT ) {
        	sign = -1;
        }
        g.setColor( col );
        for( int j = size / 2; j >= 0; j-- )
        {
            if( dir != Canvas.LEFT && dir != Canvas.RIGHT )
            { 
                g.drawLine( x - j, y + (sign * j), x + j, y + (sign * j) );
            }
            else
            {
                g.drawLine( x + (sign * j), y - j, x + (sign * j), y + j );
            } 
        }
    }

    public static final void drawLayoutText(Graphics g, int col, int flags, boolean hasScroller)
    {
    	int lineHeight = textFont.getHeight();

    	// Find index of first line
    	int i = scrollOffset >> 4;
    	// Get y-position of first line
    	int y = textBounds.top - ((lineHeight * (scrollOffset & 15)) >> 4);	

    	Rect lineBounds = new Rect();

		// Draw frame and scroll arrows
		if(hasScroller)
		{			
			// hasScroller decides whether the frame is drawn on textArea or on textBounds; the
			// arrows also need scrollable, which the last wrapText set.
			textArea.applyClip(g);
			
			if(hasBorder)
			{					
				// hasBorder fills the area with black rather than drawing an outline.
				drawRectArea(g, textArea, 0x000000, true);
			}
			
			if (scrollable)
			{ 	
				drawArrow(g, 0xD6D6CA, textArea.right-4, textArea.top+1, 6, Canvas.UP);

				drawArrow(g, 0xD6D6CA, textArea.right-4, textArea.bottom-1, 6, Canvas.DOWN);
			}		
		}
		else
		{
			// Draw border
			if(hasBorder)
			{				
				drawRectArea(g, textBounds, 0x000000, true);
			}		
		}

    	textBounds.applyClip(g);


		// Drawing stops when y reaches textArea.bottom - lineHeight or the lines run out. A line
		// that starts above textArea.top, such as a partly scrolled-off first line, is stepped
		// over but not drawn.
		for(; (y < (textArea.bottom - lineHeight)) && (i < lineCount); ++i, y += lineHeight)
    	{    		    		
        	lineBounds.setBounds(textBounds.left, y, textBounds.width, lineHeight );
        	
        	if(y >= textArea.top)
        		drawText(g, textFont, col, textChars, lineStart[i], lineLength[i], lineBounds, flags);
    	}
		
		// Draw scroller
		if(scrollable)
		{
			scrollBar.applyClip(g);

	        // Get the height of the scrollbar	        
	        int scrollerHeight = (textBounds.height * scrollBar.height) / (lineCount * textFont.getHeight());
	        // The thumb height is the visible share of the text, at least 7 pixels:
	        // textBounds.height 100 and scrollBar.height 86 with 20 lines of 10 give 100 * 86 /
	        // 200 = 43.
	        if (scrollerHeight < 7) scrollerHeight = 7;

	        // Get the vertical position of the scrollbar
	        int scrollerOffset = (((scrollBar.height + 1) - scrollerHeight) * scrollOffset) / maxScroll;

	        // The thumb offset grows linearly, from 0 at scrollOffset 0 towards scrollBar.height +
	        // 1 - scrollerHeight as scrollOffset nears maxScroll.
	        Rect scroller = new Rect();
	        
	        scroller.setBounds(scrollBar.left, (scrollBar.top + scrollerOffset), 7, scrollerHeight);

	        // Draw bar
			drawRectArea(g, scrollBar, 0x606060, true);		

	        // Draw scroller
			drawRectArea(g, scroller, 0xD6D6CA, true);		
			
		}
    } 
    /**
     * Amounts are in sixteenths of a line. The offset stops at maxScroll - 1, and nothing moves
     * unless the last layout was scrollable.
     */
    public static final void scrollDown(int scrollAmount)
    {
    	if(scrollable)
    	{
    		scrollOffset += scrollAmount;
        	
        	if(scrollOffset >= maxScroll)
        	{
        		scrollOffset = maxScroll-1;
        	}    		
    	}
    }
    /**
     * Uses the same units as scrollDown and stops at 0.
     */
    public static final void scrollUp(int scrollAmount)
    {
    	if(scrollable)
    	{
    		scrollOffset -= scrollAmount;
        	
        	if(scrollOffset < 0)
        	{
        		scrollOffset = 0;
        	}
    	}
    }

    public static final boolean scrollText(int verticalScrollAmount)
    {
    	// Reads held, which is non-zero only during GameMain.update; 0xf000 covers the four
    	// direction bits. DOWN wins over UP, each call moves a quarter line, and true is returned
    	// even when the offset is already at its limit.
    	if((held & 0xf000) != 0)
		{
	    	if((held & FLAG_DOWN) != 0)
	    	{
	    		scrollDown(4);	    		
	    		return true;
	    	}
	    	else if((held & FLAG_UP) != 0)
	    	{
	    		scrollUp(4);
	    		return true;
	    	}    		
		}
    	return false;
    }
 	

	/**
	 * First wraps at the full width. Only when the lines are taller than textBounds does it wrap
	 * again, leaving room for the scroll bar (width - 11 instead of - 4). Example: bounds 100 x 60
	 * with font height 10 give a textBounds height of 56; 6 lines need 60, so the text is
	 * rewrapped 89 wide.
	 */
	public static final void layoutText(char[] chars, int offset, int len, TextFont font, Rect bounds, int flags) 
	{
		wrapText( chars, offset, len, font, bounds, flags, false );
		if( (lineCount * font.getHeight() > textBounds.height) ) {	
			wrapText( chars, offset, len, font, bounds, flags, true );
		}
	}
    public static final void layoutText(char[] str, TextFont font, Rect bounds, int flags)
    {
        layoutText( str, 0, str.length, font, bounds, flags );
    }

    public static final void layoutText(int stringId, TextFont font, Rect bounds, int flags)
    {
        ResourceLoader.drawText( stringId, font, bounds, flags );
    }

	// Splits the text into lines that fit the text bounds
	private static final void wrapText(char[] chars, int offset, int len, TextFont font, Rect bounds, int flags, boolean withScroller)
	{
		// Fills the shared layout fields and resets scrollOffset to 0. lineStart offsets are
		// shorts and lineLength values are bytes, so each line must stay under 128 characters.
		int line = 0;
		textChars = chars;
		textFont = font;
		textArea.copyFrom( bounds );
		if( withScroller ) {
			// The scroll bar is 7 pixels wide on the right edge, with 7 pixels left above and
			// below where drawLayoutText draws the arrows.
			scrollBar.setBounds( bounds.right - 7, bounds.top + 7, 7, bounds.height + 1 - 14 );
			textBounds.setBounds( bounds.left + 2, bounds.top + 2, bounds.width - 11, bounds.height - 4 );
		} else {
			textBounds.setBounds( bounds.left + 2, bounds.top + 2, bounds.width - 4, bounds.height - 4 );
		}
		scrollable = withScroller;
		int end = offset + len;
		int pos = offset;
		int lineBegin = offset;
		lineStart[0] = (short) offset;
		if( len != 0 ) {
			do {
				int lineWidth = 0;
				boolean lineBreak;
				do {
					lineWidth += font.getCharWidth( chars[pos] );
					// A line ends at the first character that makes the width reach
					// textBounds.width, or at a '\r' or '\n'; pos has already moved past that
					// character.
					lineBreak = lineWidth >= textBounds.width || chars[pos] == '\r' || chars[pos] == '\n';
					pos++;
				} while( !lineBreak && pos < end );
				int lastPos = pos - 1;
				// A '\n' right after a '\r' is consumed, so "\r\n" counts as a single break.
				if( pos < end && chars[lastPos] == '\r' && chars[pos] == '\n' ) {
					pos++;
				}
				// The text ended without a break, or a newline ended the line. When more text
				// follows, the newline is left out of the length and the next line starts after
				// it.
				if( !lineBreak && pos >= end || chars[pos - 1] == '\n' ) {
					if( pos < end ) {
						lineLength[line++] = (byte) (lastPos - lineBegin);
						lineBegin = pos;
					} else {
						lineLength[line++] = (byte) (pos - lineBegin);
					}
				} else {
					// Break at the last space, or mid-word if there is none
					for( pos = lastPos; pos > lineBegin && chars[pos] != ' '; pos-- ) {}
					// With no space found, the line is cut before the overflowing character, which
					// starts the next line. Otherwise the line ends before the space and the space
					// is skipped. Example: "ab cdef" overflowing at 'e' gives "ab" and then a line
					// starting at 'c'.
					if( pos == lineBegin ) {
						lineLength[line++] = (byte) (lastPos - lineBegin);
						pos = lastPos;
						lineBegin = lastPos;
					} else {
						lineLength[line++] = (byte) (pos - lineBegin);
						pos++;
						lineBegin = pos;
					}
				}
				lineStart[line] = (short) lineBegin;
			} while( pos < end && line < 199 );
		} else {
			lineLength[0] = 0;
		}
		lineCount = line;
		scrollOffset = 0;
		// maxScroll counts, in sixteenths, the lines beyond what textBounds can show: 20 lines,
		// height 56 and font height 10 give 320 - 89 = 231.
		maxScroll = (lineCount << 4) - (textBounds.height << 4) / textFont.getHeight();
		// With flag 1 and text shorter than the box, the box shrinks to the text plus 2 pixels on
		// each side; flag 0x20 then moves it to the bottom, or flag 2 centres it. Example: a box
		// 60 high with 3 lines of 10 gives a textArea 34 high and a shift of 26 or 13.
		if( (flags & 1) != 0 && lineCount * font.getHeight() < textBounds.height ) {
			int oldHeight = textArea.height;
			textBounds.height = lineCount * font.getHeight();
			textArea.height = textBounds.height + 4;
			if( (flags & 0x22) != 0 ) {
				int shift = 0;
				if( (flags & 0x20) != 0 ) {
					shift = oldHeight - textArea.height;
				} else if( (flags & 2) != 0 ) {
					shift = oldHeight - textArea.height >> 1;
				}
				if( shift != 0 ) {
					textBounds.top += shift;
					textArea.top += shift;
				}
			}
		}
		// Flag 0x40 turns off the black fill that drawLayoutText paints under the text.
		hasBorder = (flags & 0x40) == 0;
	}
 

	public static boolean debugFps = false;

  	public static boolean limitFrameRate = true; 
	public static long lastLimitTime = 0; 
	/**
	 * Minimum gap in milliseconds between frames that run processes while limitFrameRate is on.
	 */
	public static int frameIntervalMs = 63; 

    public static boolean showClip = false;

	public static int fpsValue = 0;
	public static int frameCount = 0; 
	public static boolean fpsDirty = false; 
	public static boolean fpsRedraw = false;
	public static long lastFpsTime = 0;
	public static Rect fpsRect = new Rect(); 
	public static Rect fpsBounds = new Rect();  
  
    	public static String debugText;

	public static int backgroundColor = 0x273C77;
	public static boolean showBackground = true;

	public static boolean doRender = true;
	/**
	 * Subtracted from the canvas height in init; 0 gives the whole height to the game.
	 */
	public static int softKeyBarHeight =0 ;

	/**
	 * Equal to the UP and DOWN bits of defaultKeyMap (indexes 12 and 14).
	 */
	private static final int FLAG_UP = 0x1000;
	private static final int FLAG_DOWN = 0x4000;

	/**
	 * Shared layout written by wrapText and read by drawLayoutText and the scroll methods, so only
	 * one text layout exists at a time.
	 */
	public static Rect textArea = new Rect();	
	public static Rect scrollBar = new Rect();	
	public static Rect textBounds = new Rect();	
	public static char[] textChars;
	public static TextFont textFont;
	/**
	 * Capacity of 200 lines; wrapText stops at 199 so lineStart[line] stays in range.
	 */
	public static short[] lineStart = new short[200];
	public static byte[] lineLength = new byte[200];
	public static int lineCount;
	public static int scrollOffset;
	public static int maxScroll;
	public static boolean scrollable;
	public static boolean hasBorder;
	public static Rect headerRect;

}
