/*
 * Shows the one game screen and carries a journey across runs. The first startApp builds the
 * screen and reads the saved stage, answers and attempts from the record store. destroyApp writes
 * the same 45 bytes back while the menu holds a journey. exit goes through destroyApp, so leaving
 * the game loop also saves.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game. instance is the one running MIDlet, and sound is its screen's own
 * SoundManager, so the settings reach the music that plays.
 */
public final class GameMIDlet extends MIDlet
{
    public static GameMIDlet instance;
    public SoundManager sound;
    private GameScreen screen;

    /**
     * The first call creates the screen, whose constructor starts the game loop, and reads back
     * a saved journey. A later call, after a pause, only shows the screen again.
     */
    protected void startApp()
    {
        if (screen == null)
        {
            instance= this;
            screen= new GameScreen();
            sound= screen.listener;

            // The journey is stageId as chapter and entry, then answerFlags, then attemptsLeft.
            if (sound.hasRecord())
            {
                byte[] journey= GameScreen.accessRecordStore(true, null, SoundManager.RECORD);
                if (journey != null)
                {
                    // The chapter byte times 100 plus the entry byte rebuilds the id, so bytes 1
                    // and 7 give stage 107.
                    screen.stageId= journey[0]* 100+ journey[1];
                    System.arraycopy(journey, 2, screen.answerFlags[0], 0, 20);
                    System.arraycopy(journey, 22, screen.answerFlags[1], 0, 20);
                    System.arraycopy(journey, 42, screen.attemptsLeft, 0, 3);
                }
            }
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
    }

    /**
     * Saves the journey while the menu holds one to continue.
     */
    protected void destroyApp(boolean unconditional)
    {
        if (screen.hasSave)
        {
            // Two stage bytes, 20 answer flags for each of two chapters and 3 attempt counts make
            // the 45 bytes that startApp reads back at the same offsets.
            byte[] journey= new byte[45];
            journey[0]= (byte)(screen.stageId/ 100);
            journey[1]= (byte)(screen.stageId% 100);
            System.arraycopy(screen.answerFlags[0], 0, journey, 2, 20);
            System.arraycopy(screen.answerFlags[1], 0, journey, 22, 20);
            System.arraycopy(screen.attemptsLeft, 0, journey, 42, 3);
            GameScreen.accessRecordStore(false, journey, SoundManager.RECORD);
        }
    }

    /**
     * Called once the game loop has ended.
     */
    public static void exit()
    {
        // The platform does not call destroyApp after notifyDestroyed, so it is called first to
        // save the journey.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
