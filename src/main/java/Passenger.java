/*
 * Moves one figure between a left bank, a right bank and two places in a boat, and can play an eat
 * animation. update advances the figure's state each frame. When the figure leaves or reaches a
 * bank it writes itself into or out of GameScreen.world's leftBank, rightBank and boatSlots
 * arrays, so the world's bookkeeping follows its moves. draw renders the current state in world
 * coordinates shifted by world.scrollX, picking animation frames from sprite strips by clipping.
 * loadImages must run before the first constructor, which reads walkImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Passenger
{
    /**
     * slot 0 to 5 indexes xPositions, xDocked and the world's bank arrays. imageIndex is slot / 3,
     * so slots 0 to 2 use walkImages[0] and slots 3 to 5 use walkImages[1].
     */
    int imageIndex= 0;
    int slot;

    int state= 0;
    int x;
    int y;
		
    static Image[] walkImages;
		static Image oarImage;
		static Image selectImage;
		static Image[] eatImages;
		Image image;
		/**
		 * docked means the figure stands at xDocked on the left bank rather than at xPositions on
		 * the right. lane picks boat place 0 or 1. tick selects animation frames, and subTick
		 * slows the eat animation.
		 */
		boolean docked;
		int lane= 0;
		int tick;
    int subTick;

		/**
		 * Loads the shared images once; later calls do nothing because walkImages is already set.
		 */
		public static void loadImages()
		{
				if (walkImages == null)
				{
    			walkImages= new Image[] { GameCanvas.loadImage("/man"),
    											GameCanvas.loadImage("/ghost")};
						oarImage= GameCanvas.loadImage("/oar");
						selectImage= GameCanvas.loadImage("/sel");
						eatImages= new Image[] { GameCanvas.loadImage("/eat") , GameCanvas.loadImage("/eat1")};
				}
		}
		
		/**
		 * atEdge marks that a GO_DOWN walk has reached the boat, and the next update moves the
		 * figure in. For side, in GO_DOWN 1 leaves the left bank and 0 leaves the right; in GO_UP
		 * 0 ends on the left bank and 1 on the right.
		 */
		boolean atEdge= false;
    boolean highlighted;

    int side;
		short[] xPositions= new short[] {  125, 132, 139, 148, 156, 164 };
		short[] xDocked= new short[] { 36, 28, 21, 12, 4, -4};

    /**
     * Shared by all figures; its parity flips the oar drawing of every boarded figure at once.
     */
    public static int globalTick;

    /**
     * Starts idle on the right bank at y 84. slot must be 0 to 5 to index the position arrays.
     */
    public Passenger(int slot)
    {
        imageIndex= slot / 3;
				image= walkImages[imageIndex];
        this.slot= slot;
			  x= xPositions[slot];
        y= 84;
				docked= false;
    }
		
    /**
     * The selection marker is drawn above the figure when it is highlighted and the world is not
     * moving. Most states clip to one frame's width and draw the strip shifted left by (tick % 2)
     * times that width, so tick alternates two frames. The mirrored cases use drawRegion with
     * TRANS_MIRROR for the other facing.
     */
    public final void draw(Graphics g)
    {
				int offsetX= -GameScreen.world.scrollX;
				g.setClip(0, 0, 128, 160);

        if (highlighted && !GameScreen.world.moving)
					g.drawImage(selectImage, x + 4 + offsetX, y- selectImage.getHeight(), Graphics.TOP| Graphics.LEFT);

        switch (state)
        {
            case IDLE:
            // IDLE snaps x back to the bank position on every draw, so x left over from walking is
            // corrected. No frame offset is used here.
            if (docked)
						{
            	x= xDocked[slot];
            }
						else
						{
							x= xPositions[slot];
						}
							  if (imageIndex == 0)   
					    	{
								g.setClip(x+ offsetX, y, 15, 30);
				
								if (docked)
					 		 		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x- 36- 5+ offsetX, y, 0);
								else
					 		 			g.drawImage(image, x- 14+ offsetX, y, 0);									

				 				return;
			 		} else if (imageIndex == 1)
     				{
								g.setClip(x+ offsetX, y, 16, 28);
								if (docked)
									g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x- 36- 5+ offsetX, y, 0);
								else
                    g.drawImage(image, x- 15+ offsetX, y, 0);								
										
							return;
           }
           break;
            // A walking figure with atEdge set is drawn at x without the frame offset, during the
            // update it waits before boarding.
            case GO_DOWN:
								if (side == 1)
								{
									  if (imageIndex == 0)   
					    			{
								 			g.setClip(x+ offsetX, y, 15, 30);
							
										if (atEdge)
										{
												g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x+ offsetX, y, 0);
												return;
											}
				 		 					g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x-41- (tick % 2)* 15+ offsetX, y, 0);									

				 						return;
			 				 } else if (imageIndex == 1)
     							{
									g.setClip(x+ offsetX, y, 15, 30);
 
									if (atEdge)
									{
											g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x+ offsetX, y, 0);
											return;
         	 	  			}
                     g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x- 43- (tick % 2)* 15+ offsetX, y, 0);								
										
										return;
           			}
           			break;
								}
								
							  if (imageIndex == 0)   
					    	{
									g.setClip(x+ offsetX, y, 14, 30);

									if (atEdge)
									{
											g.drawImage(image, x+ offsetX, y, 0);
											return;
          					}
			 		 				g.drawImage(image, x- (tick % 2)* 14+ offsetX, y, 0);

			 					return;
						  } else if (imageIndex == 1)
     					{
								g.setClip(x+ offsetX, y, 15, 30);

								if (atEdge)
								{
										g.drawImage(image, x+ offsetX, y, 0);
										return;
                }

                  g.drawImage(image, x- (tick % 2)* 15+ offsetX, y, 0);								
						
							return;
           	}
           break;
            case BOARDED:
						// The figure's position comes from world.boatX plus 10 for lane 0 or 22
						// for lane 1. x and y are overwritten each draw so a later GO_UP starts
						// from the boat.
						int boatOffset= GameScreen.world.boatX;

						if (lane == 0)
							boatOffset+= 10;
						else
							boatOffset+= 22;
			 
		 				x= boatOffset;
		 				y= 93;

						// Side 0 draws the figure unmirrored and side 1 draws it mirrored, and in
						// both the oar alternates between mirrored and plain on globalTick parity.
						// tick does not advance in BOARDED, so the figure keeps the frame it had
						// when it boarded.
						if (side == 0)
						{
										if (imageIndex == 0)   
					  	 	 	{	 	
								g.setClip(boatOffset+ offsetX, 93, 13, 23);

                g.drawImage(image, (boatOffset+ offsetX)- 30- (tick % 2)*13, 93, 0);
							
							}
							else if (imageIndex == 1)
     						{
                 g.setClip(boatOffset+ offsetX, 93, 14, 23);
                 g.drawImage(image, (boatOffset+ offsetX) - 31- (tick % 2)*14, 93, 0);
								
           		 }		

						g.setClip(0, 0, 128, 160);	
						if (globalTick % 2 == 0)
						{
								g.drawRegion(oarImage, 0, 0, oarImage.getWidth(), oarImage.getHeight(), Sprite.TRANS_MIRROR, boatOffset- 11+ offsetX, 110, 0);              	   		
						} else
						{
								g.drawImage(oarImage, boatOffset +2+ offsetX , 110, 0);
						}
           			return;
						}
					
							if (imageIndex == 0)   
					  	{	 	
								g.setClip(boatOffset+ offsetX, 93, 13, 23);

							
								g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, boatOffset- 15- (tick % 2)*13+ offsetX, 93, 0);
							
							}
							else if (imageIndex == 1)
     						{
								g.setClip(boatOffset+ offsetX, 93, 14, 23);

                                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, boatOffset- 14- (tick % 2)*14+ offsetX, 93, 0);  
								
           			}		

						g.setClip(0, 0, 128, 160);	
						if (globalTick % 2 == 0)
						{
								g.drawRegion(oarImage, 0, 0, oarImage.getWidth(), oarImage.getHeight(), Sprite.TRANS_MIRROR, (boatOffset- 2)+ offsetX, 110, 0);              	   		
						}
						else
						{
								g.drawImage(oarImage, boatOffset+ 11+ offsetX, 110, 0);
						}

           	break;
            case GO_UP:
								if (side == 0)
								{
										if (imageIndex == 0)   
					  	 	 	{
								g.setClip(x+ offsetX, y, 14, 30);

                g.drawImage(image, x+ offsetX - (tick % 2)*14, y, 0);
							
							}
							else if (imageIndex == 1)
     						{
                 g.setClip(x+ offsetX, y, 15, 30);
                 g.drawImage(image, x+ offsetX - (tick % 2)*15, y, 0);
								
           		 }
						return;
										}
								
							  if (imageIndex == 0)   
					    	{
								g.setClip(x+ offsetX, y, 15, 30);
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x-41- (tick % 2)* 15+ offsetX, y, 0);								
						
								}
								else if (imageIndex == 1)
     						{
											g.setClip(x+ offsetX, y, 15, 30);
                			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x- 43- (tick % 2)* 15+ offsetX, y, 0);								
           			}
           	break;			
           case EATEN:
						// Only figures using walkImages[1] show eat frames, tick 0 then 1, and at
						// tick 2 or more nothing is drawn. Other figures draw nothing while EATEN.
						if (imageIndex == 1)
						{
								if (tick >= 2)
									break;

								if (docked)
									g.drawRegion(eatImages[tick], 0, 0, eatImages[tick].getWidth(), eatImages[tick].getHeight(), Sprite.TRANS_MIRROR, x+ offsetX, y, 0);									
       						else
									g.drawImage(eatImages[tick], x+ offsetX, y, 0);
						}
           	break;
        }
    }

		/**
		 * Walking figures move 2 pixels per update. BOARDED does nothing here, because draw
		 * positions it from the boat.
		 */
		public final void update()
    {
        switch (state)
        {
            case BOARDED:
            {
                break;
            }

            case GO_DOWN:
            {
							tick++;

							// From the left bank x grows until it reaches 50, setting atEdge; on
							// the following update the figure leaves leftBank, takes
							// boatSlots[lane] and becomes BOARDED. From the right bank x shrinks
							// until it is 127 or less. Starting at slot 0's 125, the first step
							// gives 123, so boarding follows on the next update.
							if (side == 1)
							{
                if (atEdge)
                {
                    GameScreen.world.leftBank[slot]= null;
                    GameScreen.world.boatSlots[lane]= this;
                    state= BOARDED;
										atEdge= false;
                    break;
                }

                x+= 2;
							
								if (x >= 50)
									atEdge= true;
								break;
						}
                if (atEdge)
                {
                    GameScreen.world.rightBank[slot]= null;
                    GameScreen.world.boatSlots[lane]= this;
                    state= BOARDED;
										atEdge= false;
                    break;
                }

                x-= 2;
							
								if (x <= 127)
									atEdge= true;
								break;
            }

 		case GO_UP:
    {
				tick++;
				// y goes back to the bank height 84, since BOARDED drawing set it to 93.
				y= 84;

				// Toward the left bank x drops 2 per update until it is at or below xDocked[slot].
				// It then snaps to that value, takes leftBank[slot], frees its boat place, turns
				// IDLE with docked set and calls the listener's onDock(1). Toward the right bank
				// the same happens with xPositions and rightBank, without a listener call.
				if (side == 0)
				{
								x-= 2;
								if (x <= xDocked[slot])
								{
										x= xDocked[slot];
										GameScreen.world.leftBank[slot]= this;
                    GameScreen.world.boatSlots[lane]= null;
                    state= IDLE;
										docked= true;

										if (GameScreen.world.listener != null)
											GameScreen.world.listener.onDock(1);
                }
							break;
			 	}
							
								x+= 2;
								if (x >= xPositions[slot])
								{
										x= xPositions[slot];
										GameScreen.world.rightBank[slot]= this;
                    GameScreen.world.boatSlots[lane]= null;
                    state= IDLE;
																			docked= false;
                 }
							
						break;
					}
            case EATEN:
						// subTick counts 0 to 5 before each frame step, so each eat frame lasts
						// six updates and the animation ends after twelve.
						if (subTick++ > 4)
						{
								tick++;
								subTick= 0;

								if (tick >= 2)
								{
										state= IDLE;
										// Undoes the increment made in startEating, so eatingCount
										// counts figures whose eat animation is still running.
										GameScreen.world.eatingCount--;
      						}
						}
            break;
        }
    }

		/**
		 * Restarts the eat animation from its first frame and counts this figure in
		 * world.eatingCount until the animation ends.
		 */
		public final void startEating()
    {
				tick= 0;
				subTick= 0;
				state= EATEN;
				GameScreen.world.eatingCount++;
    }
		
    /**
     * State codes held in state; draw and update switch on them.
     */
    static final int IDLE= 0;
    static final int GO_DOWN= 1;
    static final int BOARDED= 2;
    static final int GO_UP= 3;
    static final int EATEN= 4;
}
