/*
 * Saves a journey at stage 101 by exiting, then restarts three times to try each way out of the
 * menu. The new-game prompt's right soft resumes the journey, Continue resumes it, and the
 * prompt's left soft discards it for a new game. Each way deletes the record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JourneyTest
{
    /**
     * Leaves the dialog for the menu and ends the MIDlet through the exit item, then starts it
     * again and opens the menu.
     */
    private static GameScreen exitAndRestart()
    {
        // Right soft leaves the dialog with Continue selected, and two ups wrap from item 1
        // through 0 to the exit item, 4.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.UP, Phone.OK);
        Phone.until("the end", Phone::ended);
        GameScreen game= Phone.restart();
        // OK at the title goes straight to the menu because the sms record of the first start
        // survives the restart.
        Phone.press(Phone.OK);
        assertEquals(2, game.state);
        return game;
    }

    @Test
    public void anExitedJourneyIsResumedByTheNextStart()
    {
        GameScreen game= Phone.stage(100);
        StoryTest.answer(1);
        assertEquals(101, game.stageId);

        game= exitAndRestart();
        assertTrue(game.listener.hasRecord());
        Phone.press(Phone.OK);
        assertEquals(0, game.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3);
        assertEquals(101, game.stageId);
        assertEquals(-1, game.answerFlags[0][0]);
        assertFalse(game.listener.hasRecord());

        game= exitAndRestart();
        Phone.press(Phone.DOWN, Phone.OK);
        Phone.await(3);
        assertEquals(101, game.stageId);
        assertFalse(game.listener.hasRecord());

        game= exitAndRestart();
        Phone.press(Phone.OK, Phone.LEFT_SOFT);
        assertEquals(9, game.state);
        assertFalse(game.listener.hasRecord());
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3);
        assertEquals(100, game.stageId);
    }
}
