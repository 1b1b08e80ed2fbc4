/*
 * Each test gets the game from start, on a phone with empty in-memory record stores, or from
 * restart, which keeps those stores. Only one game runs at a time, held in game, so stop sets
 * finished and waits for the MIDlet to end before another starts. Keys go straight to keyPressed
 * and keyReleased. Every wait polls through until, which fails the test after 30 seconds.
 */
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real GameMIDlet on MicroEmulator's Headless phone inside the test JVM, and presses
 * its keys with the codes of MicroEmulator's default phone.
 */
final class Phone
{
    static final int UP= -1, DOWN= -2, LEFT= -3, RIGHT= -4, OK= -5, LEFT_SOFT= -6, RIGHT_SOFT= -7;

    static GameScreen game;

    /**
     * Ends a game still running, then starts a new phone with empty record stores, and the game
     * on it at the title.
     */
    static GameScreen start()
    {
        stop();
        // The system class loader lets the test read the game's static fields, such as
        // GameCanvas.world, directly.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        return started();
    }

    /**
     * Starts the game again on the same phone, which keeps its record stores.
     */
    static GameScreen restart()
    {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    private static GameScreen started()
    {
        // paid and musicOn are static, so they are reset here after an earlier test has changed
        // them.
        ResourceLoader.paid= false;
        GameCanvas.musicOn= true;
        game= GameCanvas.world;
        until("the title", () -> game.state == 1 && GameCanvas.frameCount > 0);
        return game;
    }

    /**
     * Pays the SMS billing and opens the menu from the title.
     */
    static GameScreen menu()
    {
        start();
        ResourceLoader.paid= true;
        press(OK);
        until("the menu", () -> game.state == 2);
        return game;
    }

    /**
     * Opens a stage from the menu the way a saved journey is resumed.
     */
    static GameScreen stage(int stageId)
    {
        menu();
        game.stageId= stageId;
        game.startLoading();
        await(3);
        return game;
    }

    /**
     * Reads a private int of the screen.
     */
    static int field(String name)
    {
        try
        {
            java.lang.reflect.Field field= GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(game);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static void stop()
    {
        if (game != null && !ended())
        {
            // Setting finished ends the game loop, and the wait covers the MIDlet's own exit.
            game.finished= true;
            until("the MIDlet ends", Phone::ended);
        }
    }

    static boolean ended()
    {
        return MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance;
    }

    /**
     * Presses and releases a key, and waits until the frame that sees it has been handled.
     */
    static void press(int... codes)
    {
        for (int code : codes)
        {
            long frame= GameCanvas.frameCount;
            game.keyPressed(code);
            game.keyReleased(code);
            // Waiting two frames past the press means the frame that read the key has run to its
            // end. A key that ends the game stops the wait through finished.
            until("a frame", () -> GameCanvas.frameCount >= frame+ 2 || game.finished);
        }
    }

    static void digit(int digit)
    {
        // MIDP digit key codes are the digits' character codes, so digit 5 presses 53.
        press('0'+ digit);
    }

    /**
     * Waits for the state, then for its text to finish typing.
     */
    static void await(int state)
    {
        until("state "+ state, () -> game.state == state && !game.typing);
    }

    static void until(String what, java.util.function.BooleanSupplier condition)
    {
        long end= System.currentTimeMillis()+ 30000;
        while (!condition.getAsBoolean())
        {
            assertTrue("waiting for "+ what, System.currentTimeMillis() < end);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
