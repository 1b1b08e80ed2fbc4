/*
 * Runs a fixed-rate game loop on an MIDP Canvas and provides the front-end screens (intro scroll,
 * main menu, settings, help, restart prompt) plus shared drawing helpers for a 128x160 screen.
 * keyToMask turns key events from the system into bit masks, which are collected in static fields.
 * run latches them once per frame into keyState, so updateGame and the update methods see a press
 * in one frame only. run then calls repaint and serviceRepaints, and paint hands off to drawGame;
 * the ready flag keeps a new frame from starting while paint is under way. setState also clears
 * all key masks, so a press that switched screens is not read again by the next one.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas
{
		public static long frameCount= 0;
    /**
     * keyToMask puts digits 0 to 9 on bits 1 to 10, so '5' lands on bit 6 (64, KEY_NUM5_MASK), and
     * puts the directions, OK, star, pound and soft keys on bits 11 to 19. Each key has its own
     * bit, so several keys can be latched at once.
     */
    static final int KEY_OK= 32768;
    static final int KEY_LEFT_SOFT= 262144;
    static final int KEY_RIGHT_SOFT= 524288;
    private static final int KEY_STAR_MASK= 65536;
    private static final int KEY_POUND_MASK= 131072;

    /**
     * keysDown is set on press and cleared on release. keysPressed and keysReleased gather events
     * since the last latch. keyState is the snapshot of presses that isKeyDown reads during one
     * frame.
     */
    private static int keysDown= 0;
    private static int keysPressed= 0;
    private static int keysReleased= 0;
		private static int keyState= 0;

    public boolean finished= false;
		public boolean ready= true;
    /**
     * Selects which raw key codes keyToMask maps to OK, the soft keys and the directions: 0 and 2
     * share one table and 1 uses another. For 1 it also moves the left-soft label or button to the
     * right edge of the screen and the right one to the left.
     */
    public static int platform= 2;
		public static boolean showErrors= false;
		public static GameScreen world;
		
		/**
		 * buttonImage is a horizontal strip of four buttons. buttonOffsets gives the x where each
		 * button starts in the strip and buttonWidths gives its width; each offset is the previous
		 * offset plus its width (26+26=52, 52+52=104).
		 */
		Image buttonImage= loadImage("/button");
		byte[] buttonWidths= { 26, 26, 52, 37};
		byte[] buttonOffsets= { 0, 26, 52, 104 };
		public int state= 1;
		public int resumeState;
		SoundManager listener;
		private String errorMessage;

		private static final int KEY_UP= 2048;
		private static final int KEY_DOWN= 4096;
		private static final int KEY_LEFT= 8192;
		private static final int KEY_RIGHT= 16384;
		static final int KEY_NUM5_MASK= 64;

		/**
		 * Called once per frame before updateGame. Presses gathered since the last frame become
		 * keyState and the collectors restart, so a key held down counts as pressed only in the
		 * frame after its press event, not in every frame while held.
		 */
		private static void latchKeys()
		{
			keyState= keysPressed;
			keysPressed= 0;
			keysReleased= 0;
		}

		/**
		 * Clearing the keys here means the press that caused the switch returns false from
		 * isKeyDown for the rest of this frame and is not carried into the next.
		 */
		public final void setState(int state)
		{
			this.state= state;
			clearKeys();
		}

		private static void clearKeys()
		{
			keysDown= 0;
			keysPressed= 0;
			keysReleased= 0;
			keyState= 0;
		}

		/**
		 * Resets the clip to the whole 128x160 screen before filling, because drawing such as
		 * drawMenu or drawButton narrows it.
		 */
		private static void fillBackground(Graphics g, int colour)
		{
			g.setClip(0, 0, 128, 160);
			g.setColor(colour);
			g.fillRect(0, 0, 128, 160);
		}

    /**
     * Negative codes are folded to their absolute value first, so -6 and 6 map alike. Star, pound
     * and digits use the standard Canvas codes on every platform; e.g. KEY_NUM7 (55) gives 1 << (1
     * + 55 - 48) = 256. An unlisted code yields 0, which keyPressed and keyReleased then apply to
     * no effect.
     */
    private static int keyToMask(int keyCode)
    {
        int mask= 0;
        int code= keyCode < 0? -keyCode: keyCode;

        if (code == Canvas.KEY_POUND)
            mask= KEY_POUND_MASK;
        else if (code == Canvas.KEY_STAR)
            mask= KEY_STAR_MASK;
        else if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
            mask= 1 << (1 + code - Canvas.KEY_NUM0);
        else
        {
						// With platform 0 or 2, codes 1 to 7 map to up, down, left, right, OK,
						// left soft and right soft. Platform 1 uses 1, 6, 2, 5, 20, 22 and 21 for
						// the same keys. Any other platform value maps none of them.
						switch (platform)
            {
                case 0:
                case 2:
                {
                    if (code == 5)
                        mask= KEY_OK;
                    else if (code == 6)
                        mask= KEY_LEFT_SOFT;
										else if (code == 7)
                        mask= KEY_RIGHT_SOFT;
                    else if (code == 1)
                        mask= KEY_UP;
										else if (code == 2)
                        mask= KEY_DOWN;
                    else if (code == 3)
                        mask= KEY_LEFT;
					  			else if (code == 4)
                        mask= KEY_RIGHT;
                    break;
                }

                case 1:
                {
                		if (code == 20)
                        mask= KEY_OK;
                    else if (code == 22)
                        mask= KEY_LEFT_SOFT;
										else if (code == 21)
                        mask= KEY_RIGHT_SOFT;
                    else if (code == 1)
                        mask= KEY_UP;
										else if (code == 6)
                        mask= KEY_DOWN;
                    else if (code == 2)
                        mask= KEY_LEFT;
					  			else if (code == 5)
                        mask= KEY_RIGHT;
                    break;
                }
            }
        }
        return mask;
    }

    /**
     * Only ORs the bit into the collectors; the game sees it after the next latchKeys.
     */
    protected final void keyPressed(int keyCode)
    {
        int mask= keyToMask(keyCode);
        keysPressed |= mask;
        keysDown |= mask;
    }

    protected final void keyReleased(int keyCode)
    {
        int mask= keyToMask(keyCode);
        keysReleased |= mask;
        keysDown &= ~mask;
    }

    /**
     * Reads the frame's latched presses, not keysDown, so it is true only in the frame after a
     * press. A mask with several bits is true if any of them was pressed.
     */
    public static final boolean isKeyDown(int mask)
    {
        return (keyState & mask) != 0;
    }

    /**
     * ready is false while drawing, so run does not start another update in the middle of a paint.
     * An exception from drawGame is caught and kept in errorMessage so the loop goes on. With
     * showErrors set, the last message from paint or run is printed in white at the top-left
     * corner.
     */
    protected final void paint(Graphics g)
    {
				ready= false;
				g.setFont(smallFont);
        fillBackground(g, 0x000000);
			try
			{
				drawGame(g);
			}
			catch (Exception e)
			{
				errorMessage= "draw:" + e.toString();
				e.printStackTrace();
			}

				if (showErrors && errorMessage != null)
				{
		    	g.setClip(0, 0, 128, 160);
		    	g.setGrayScale(0xFF);
		    	g.drawString(errorMessage, 0, 0, Graphics.TOP|Graphics.LEFT);
				}
				ready= true;
    }

    public abstract void drawGame(Graphics g);
		public abstract void updateGame();

    /**
     * Each frame latches keys, runs updateGame, then makes the paint finish with serviceRepaints
     * before yielding until 50 ms have passed since the frame began. That gives at most 20 frames
     * a second, and a slower frame starts the next one at once. While ready is false the loop
     * spins without waiting.
     */
    public final void run()
    {
        while (!finished)
        {
            long startTime= System.currentTimeMillis();

            if (ready)
            {
								frameCount++;
                latchKeys();
		
								try
								{
										updateGame();
								}	catch (Exception e)
								{
										errorMessage= "run:" + e.toString();
										e.printStackTrace();
								}	
                repaint();				
				serviceRepaints();

                while (System.currentTimeMillis() - startTime < 50)
                    Thread.yield();
            }
        }
				
				GameMIDlet.exit();
    }

		/**
		 * Appends .png to the path and returns null instead of throwing when the image cannot be
		 * created, so a missing file shows up later as a null image.
		 */
		public static Image loadImage(String fileName)
		{
				try
				{
					return Image.createImage(fileName + ".png");
				} catch (Exception e)
            	{
            		return null;
            	}	
		}

		public static final Font smallFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		/**
		 * The extra pixel is the line spacing used by every multi-line layout here: intro, help
		 * and bottom bar.
		 */
		public static final int fontHeight= smallFont.getHeight()+ 1;
		
		/**
		 * Wraps character by character, not at word breaks. A character is appended while the line
		 * stays within width pixels in smallFont; otherwise the line is closed and the character
		 * starts the next one. A '|' closes the line and is dropped, so '||' yields an empty line.
		 * An empty string returns one empty line, and a first character wider than width produces
		 * an empty line before it.
		 */
		public static String[] wrapText(String s, int width)
		{
				Vector lines= new Vector();
				StringBuffer line= new StringBuffer();

				for (int i= 0; i < s.length(); i++)
				{
				
						if (smallFont.stringWidth(line.toString() + s.charAt(i)) > width ||
							s.charAt(i) == '|')
						{
								lines.addElement(line.toString());
								line.delete(0, line.toString().length());
					if (s.charAt(i) != '|')
                   		line.append(s.charAt(i));					
						}
						else
						{
								line.append(s.charAt(i));
						}
				}
				lines.addElement(line.toString());
				String wrapped[]= new String[lines.size()];
				lines.copyInto(wrapped);
				return wrapped;
		}

		/**
		 * Returns 1 to 9 for the lowest digit pressed this frame, or -1 if there is none; e.g. '5'
		 * on bit 6 gives 6 - 1 = 5. '0' on bit 1 is not scanned.
		 */
		public static byte getPressedIndex()
		{
				byte index= -1;

				// digit keys '1' to '9' are bits 2 to 10
				for(int i= 2; i < 11; i++)
				{
						if (isKeyDown(1 << i))
						{
								index= (byte)(i- 1);
								break;
						}
				 }
				 return index;
		}
		
		/**
		 * Drops the menu images so they can be collected; enterMenu loads them again.
		 */
		public final void releaseImages()
		{
				faceBackground= null;
		
				menuNormalImage= null;
				menuFocusImage= null;  

				System.gc();
		}

		public abstract void loadGame() throws Exception;
		Image bgImage;

		public final void hideNotify()
    {
    }

    /**
     * Draws the text in the outline colour one pixel left, right, up and down, then in the fore
     * colour on top, giving a one-pixel border.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y,
                                        int anchor, int outline, int fore)
    {
        g.setClip(0, 0, 128, 160);
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fore);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Resets the world, reads one UTF string from /intr.dat and wraps it to 108 pixels, using a
     * one-line message on a read error. The scroll starts with the first line just above the
     * 20-pixel bottom bar and ends when the last line's bottom edge reaches that bar. With 10
     * lines and a fontHeight of 13, introY goes from 127 to 10, which takes 117 frames at
     * introSpeed 1.
     */
    private void loadIntro()
   	{
				GameScreen.world.resetGame();
   			DataInputStream in= new DataInputStream(getClass().getResourceAsStream("/intr.dat"));
   			try
   			{
   			  introLines= GameCanvas.wrapText(in.readUTF(), 108);			
   				in.close();
   			}
   			catch (java.io.IOException e)
   			{
   				introLines= new String[] { "读intr.dat出错了!"};
   			}
   		
			introY= 160- 20- fontHeight;
			introEndY= -introLines.length* fontHeight + 160- 20;
   		  setState(9);
   	}

   	public String[] introLines;
   	public int introY; public int introEndY; public int introSpeed= 1;
    /**
     * The lines are drawn first and the bottom 20 pixels are then filled black, so text scrolling
     * up from below stays hidden behind the bar holding the skip label.
     */
    public final void drawIntro(Graphics g)
   	{
					g.setColor(0xFFFFFF);
						for(int i= 0; i < introLines.length; i++)
						g.drawString(introLines[i], 10, (i* fontHeight) + introY, Graphics.TOP | Graphics.LEFT);
						g.setColor(0);
						g.fillRect(0, 160- 20, 128, 20);
						drawLabels(g, "跳过", "");
   	}

   	public static boolean musicOn= true;
		Image faceImage;


    /**
     * Moves the text up introSpeed pixels per frame. Reaching introEndY or pressing the left soft
     * key starts loading. introDone lets this happen once, so later frames do not start another
     * loading thread, and the wrapped lines are dropped afterwards.
     */
    public final void updateIntro()
   	{
			introY-= introSpeed;

			if (introY <= introEndY || isKeyDown(KEY_LEFT_SOFT))
			{
					if (!introDone)
					{
						introDone= true;
						startLoading();
						introLines= null;
						System.gc();
					}
			}
   	}
   public boolean introDone= false;
   public boolean hasSave= false;
	 public final void loadFace()
	{
		faceImage= loadImage("/face");
	}

   /**
    * Item 1 is preselected when there is a save and item 0 otherwise. The face background is
    * reloaded on every call, while the two menu strips load only if releaseImages has cleared
    * them. menuHeight is read from the normal strip.
    */
   public final void enterMenu(boolean hasSave)
   {
       this.hasSave= hasSave;

       if (hasSave)
           selected= 1;
       else
           selected= 0;

        faceBackground= loadImage("/face");
			
			if (menuNormalImage == null)
				menuNormalImage= loadImage("/menustringb");

			if (menuFocusImage == null)
				menuFocusImage= loadImage("/menustringf");

        menuTick= 0;
		   menuHeight= menuNormalImage.getHeight();

  		 setState(MENU);

			 if (listener != null)
       		listener.onMenuOpen();

   }

    /**
     * Switches to state 8 and runs releaseImages and then loadGame on a new thread, so the run
     * loop keeps drawing while the game loads. An exception from loadGame ends that thread without
     * being reported. repaint and serviceRepaints draw state 8 before this method returns.
     */
    public final void startLoading()
   {
		   setState(8);

       Thread t= new Thread()
       {
           public final void run()
           {
						 releaseImages();

            try
            {           
	           loadGame();
		      }
		      catch (Exception e)
					{
						return;					
					}
						 
           }
       };
       t.start();
       repaint();
			 serviceRepaints();
   }

    public Image faceBackground= null;
    public int selected= 0;

		int menuTick;
    /**
     * Each item is a cellWidth-wide cell in one strip image. The clip is set to the item's place
     * on screen and the strip is drawn shifted left by i*cellWidth, so only cell i shows. For item
     * 2 the clip starts at x 55 and the strip at 55 - 48 = 7, exposing strip columns 48 to 71. The
     * focus strip is drawn over the selected item the same way.
     */
    public final void drawMenu(Graphics g)
    {
			g.drawImage(faceBackground, 0, 0, Graphics.TOP| Graphics.LEFT);
			
			for (int i= 0; i < MAX_MENU_ITEMS; i++)
			{				
				g.setClip(buttonX[i], buttonY[i]- scrollOffset, cellWidth, menuHeight);
				g.drawImage(menuNormalImage, buttonX[i]- (i* cellWidth), buttonY[i]- scrollOffset, Graphics.TOP | Graphics.LEFT);

				if (selected == i)
					g.drawImage(menuFocusImage, buttonX[i]- (i* cellWidth), buttonY[i]- scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
    }

    /**
     * Loads the help background once, then wraps the text and enters state 6 through setHelpText.
     */
    private void showHelp(String h)
    {
   		if (bgImage == null)
   			bgImage= loadImage("/bakall");

   		setHelpText(h);
   		state= 6;
    }

    private void setHelpText(String h)
    {
   		helpLines= GameCanvas.wrapText(h, 108);
   		// Holds the last page index, at five lines per page. Twelve lines give 2, so pages 0 to 2
   		// are shown as 1/3 to 3/3; ten lines give 1.
   		helpPageCount= (helpLines.length - 1)/5;
   		helpPage= 0; 
   		setState(6);
   }

    public static final short MAX_MENU_ITEMS= 5;							
		private int cellWidth= 24;
		/**
		 * The on-screen x and y of each item's cell; scrollOffset moves all of them up by the same
		 * amount.
		 */
		private int[] buttonX= { 0, 23, 55, 74, 101 };
		private int[] buttonY= { 133, 155, 171, 143, 166 };
		public int scrollOffset= 0;
		public Image menuNormalImage;
		public Image menuFocusImage;
		private int menuHeight;

    /**
     * Up or left moves the selection back and down or right moves it forward, wrapping between 0
     * and 4; e.g. up on item 0 gives 4. Activation is checked in the same frame, after the move.
     */
    public final void updateMenu() 
    {
				if (isKeyDown(KEY_UP) || isKeyDown(KEY_LEFT))
           selected--;
        else if (isKeyDown(KEY_DOWN) || isKeyDown(KEY_RIGHT))
            selected++;

        if (selected < 0)
            selected= MAX_MENU_ITEMS- 1;
        else if (selected > MAX_MENU_ITEMS- 1)
            selected= 0;

				if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT))
       	{
           switch (selected)
           {
              // Goes to state 0 when GameMIDlet.instance.sound.hasRecord() is true, and starts the
              // intro otherwise.
              case 0:
              {
								if (GameMIDlet.instance.sound.hasRecord())
								{
										setState(0);
										break;
								}
								loadIntro();
                break;
              }

              case 1:
              {
                // With a save, returns to resumeState and tells the listener the menu closed,
                // unless that state is 14. Otherwise a stored record is deleted and loading
                // starts, or the intro plays. In every branch the menu images are released
                // afterwards, and enterMenu reloads them.
                if (hasSave)
                {
										setState(resumeState);
										if (listener != null && state != 14)
                    			listener.onMenuClose();
                }
								else if (GameMIDlet.instance.sound.hasRecord())
								{
										// clear old save.
										GameMIDlet.instance.sound.deleteRecord();
										startLoading();
								}
								else
                	loadIntro();

                releaseImages();
                break;
              }

              case 2:
              {
               	  // The help text is one UTF string in /help.dat. helpHighlightOff is cleared so
               	  // drawHelp colours the five-character lines.
               	  DataInputStream in= new DataInputStream(getClass().getResourceAsStream("/help.dat"));
								  helpHighlightOff= false;
               	  try
               	  {
               		  showHelp(in.readUTF());					
               		  in.close();
               	  }
               	  catch (java.io.IOException e)
               	  {
               		  showHelp("读帮助文件出错!");
               	  }
             
                break;
              }

              case 3:
              {
								if (bgImage == null)
				 		 						 bgImage= loadImage("/bakall");
							  // musicToggle starts from the current setting, so the settings
							  // screen edits a copy that is applied only on confirm.
							  musicToggle= musicOn;
							  state= 5;
                break;
              }

               case 4:
              {
                // Ends the loop in run at its next check.
                finished= true;
                break;
              }
           }
       }
    }

		public final void drawSettings(Graphics g)
    {
				g.drawImage(bgImage, 0, 0, Graphics.TOP| Graphics.LEFT);
				drawOutlinedText(g, "设置", 64, 15, Graphics.BASELINE| Graphics.HCENTER, 0xFFEA06, 0xFF);
				g.setColor(0xFF);
				g.drawString("背景音乐:", 49, 80, Graphics.TOP| Graphics.HCENTER);
				g.setColor(0xFFEA06);
				g.drawString(musicToggle? "开": "关", 94, 80, Graphics.TOP| Graphics.HCENTER);
				drawButtonPair(g, (byte)0, (byte)1);
    }
	
		private boolean musicToggle;
		
		/**
		 * Any direction flips the pending value. OK or left soft stores it in musicOn, applies it
		 * through setMusic and returns to the menu; right soft returns without applying it. Both
		 * exits drop the settings background and set state directly, reusing the menu strips that
		 * enterMenu loaded.
		 */
		public final void updateSettings()
		{
				if (isKeyDown(KEY_LEFT) || isKeyDown(KEY_RIGHT) || isKeyDown(KEY_UP) || isKeyDown(KEY_DOWN))
				{
						musicToggle= !musicToggle;
				} else if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT))
				{
					musicOn= musicToggle;
					GameMIDlet.instance.sound.setMusic(musicOn);
					state= MENU;
					bgImage= null;
				  System.gc();
				}
					else if (isKeyDown(KEY_RIGHT_SOFT))
					{
						state= MENU;
						bgImage= null;
					  System.gc();
					}
		}

		/**
		 * left is a button index into buttonImage, or -1 for none; right is text, or null for
		 * none. With platform 1 the button goes to the right edge and the text to the left,
		 * otherwise the other way round. Anchor 0 means top-left.
		 */
		public final void drawBottomBar(Graphics g, byte left, String right)
		{
				g.setClip(0, 0, 128, 160);
				g.setColor(0xFFEA06);

				if (platform == 1)
				{
						if (left != -1)
							drawButton(g, left, 128- 5- buttonWidths[left]);

						if (right != null)
							g.drawString(right, 5, 160- fontHeight, 0);
				}
								else
								{
						if (left != -1)
							drawButton(g, left, 5);

						if (right != null)
							g.drawString(right, 128- 5- smallFont.stringWidth(right), 160- fontHeight, 0);
				}

		}

		/**
		 * Mirrors the sides the same way as drawBottomBar but with two text labels. Neither may be
		 * null, since drawString rejects null, so an empty string stands for a missing label.
		 */
		public static void drawLabels(Graphics g, String left, String right)
		{
				g.setClip(0, 0, 128, 160);
				g.setColor(0xFFEA06);

				if (platform == 1)
				{
						g.drawString(left, 128- 5- smallFont.stringWidth(left), 160- fontHeight, 0);
						g.drawString(right, 5, 160- fontHeight, 0);
				}
				else
				{
						g.drawString(left, 5, 160- fontHeight, 0);
						g.drawString(right, 128- 5- smallFont.stringWidth(right), 160- fontHeight, 0);
				}
		}

		/**
		 * Clips to the button's width at the bottom edge and draws the strip shifted left by the
		 * button's offset. For index 2 the clip is 52 pixels wide and the strip starts 52 pixels
		 * left of x. The full-screen clip is restored afterwards.
		 */
		private void drawButton(Graphics g, byte buttonIndex, int x)
		{
				if (buttonIndex == -1)
						return;
			
				int height= buttonImage.getHeight();
				int y= 160- height;
				g.setClip(x, y, buttonWidths[buttonIndex], height); 
				g.drawImage(buttonImage, x- buttonOffsets[buttonIndex], y, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 128, 160);
		}


     /**
      * -1 hides a button. The width lookup for the right-edge button comes before drawButton's own
      * -1 check, so those calls are guarded here; the left-edge calls rely on drawButton.
      */
     public final void drawButtonPair(Graphics g, byte leftButton, byte rightButton)
     {
				g.setClip(0, 0, 128, 160);
				g.setGrayScale(0);

				if (platform == 1)
				{ 	    	if (leftButton != -1)
            			drawButton(g, leftButton, 128- 5- buttonWidths[leftButton]);

								drawButton(g, rightButton, 5);
				}
   			else
   			{
   					drawButton(g, leftButton, 5);

				   	if (rightButton != -1)
						drawButton(g, rightButton, 128- 5- buttonWidths[rightButton]);
   			}
     }

    /**
     * Black screen with two centred white lines around the vertical middle and the two soft-key
     * labels whose keys updateConfirm handles.
     */
    public final void drawRestartPrompt(Graphics g)
    {
			g.setGrayScale(0);
			g.fillRect(0, 0, 128, 160);
			g.setGrayScale(0xFF);
			g.drawString("重新开始则之前", 64, 80 + (fontHeight >> 1), Graphics.BASELINE| Graphics.HCENTER);
			g.drawString("记录不再保留!", 64, 80 + (fontHeight >> 1) + fontHeight, Graphics.BASELINE| Graphics.HCENTER);
			drawLabels(g, "新的旅程", "看存档");			
    }

    /**
     * OK, the left soft key or '5' drops the record, as the prompt says, and starts afresh via
     * the intro. The right soft key deletes the record and loads the game it held instead.
     */
    public final void updateConfirm()
    {
   		if (isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK))
   		{
					GameMIDlet.instance.sound.deleteRecord();
					loadIntro();
   		}
			else if (isKeyDown(KEY_RIGHT_SOFT))
			{
					world.reader= null;
  				GameMIDlet.instance.sound.deleteRecord();
  				startLoading();
			 }
	   }

   	/**
   	 * helpPage is the page shown, counted from 0. helpPageCount is the last page index, set by
   	 * setHelpText.
   	 */
   	int helpPage= 0;
    int helpPageCount;

    String[] helpLines;
    private static final int MENU= 2;

    public boolean helpHighlightOff;

    /**
     * Down and up move one page and clamp to 0..helpPageCount: with helpPageCount 2, down on page
     * 2 gives 3, which is put back to 2. OK, either soft key or '5' returns to the menu through
     * enterMenu and drops the help text and background.
     */
    public final void updateHelp()
    {
		if (isKeyDown(KEY_DOWN))
		{
			helpPage++;

			if (helpPage >= helpPageCount + 1)
			{
					helpPage= helpPageCount;
					return;
			}
		}
		else if (isKeyDown(KEY_UP))
		{
			helpPage--;

			if (helpPage <= 0)
			{
				helpPage= 0;
				return;
			}
		}
		else if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_RIGHT_SOFT) || isKeyDown(KEY_NUM5_MASK))
		{
				enterMenu(hasSave);
				bgImage= null;
  			 helpPage= 0;
  			 helpLines= null;
				 System.gc();
		}
    }

    public final void drawHelp(Graphics g)
    {
				g.drawImage(bgImage, 0, 0, Graphics.TOP| Graphics.LEFT);
				drawOutlinedText(g, "帮助", 64, 15, Graphics.BASELINE| Graphics.HCENTER, 0xFFEA06, 0xFF);
		
   		int startIndex = helpPage *5;

   		for(int i= 0; i < 5; i++)
   		{
				if (startIndex + i >= helpLines.length)
					break;

   			if (helpLines[startIndex + i].length() == 5 && !helpHighlightOff)
   				g.setColor(0xFFEA06);
   			else
   				g.setColor(0xFF, 0xFF, 0xFF);

   			g.drawString(helpLines[startIndex + i], 10, 20 + fontHeight* i, Graphics.TOP | Graphics.LEFT);
		}
				drawBottomBar(g, (byte)0, (helpPage + 1)+ "/" + (helpPageCount + 1));
    }
		
}
