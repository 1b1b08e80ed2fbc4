/*
 * Checks the title: it blinks, and right soft ends the MIDlet. OK runs the SMS steps, returning to
 * the title while unpaid and opening the menu once paid, which a restart then remembers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theTitleBlinksAndRightSoftQuits()
    {
        GameScreen game= Phone.start();
        int tick= Phone.field("blinkTick");
        Phone.until("a blink", () -> Phone.field("blinkTick") != tick);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("the end", Phone::ended);
        assertEquals(1, game.state);
    }

    @Test
    public void fourPaidSmsUnlockTheMenuAndExitEndsTheMidlet()
    {
        GameScreen game= Phone.start();
        Phone.press(Phone.OK);
        Phone.until("back to the title", () -> game.state == 1);
        // While unpaid, loadedCount stays 0 and the title comes back.
        assertEquals(0, game.loadedCount);

        ResourceLoader.paid= true;
        Phone.press(Phone.OK);
        Phone.until("the menu", () -> game.state == 2);
        // After payment the sms record holds 4, the count of paid steps.
        assertEquals(4, GameScreen.accessRecordStore(true, null, "sms")[0]);

        GameScreen again= Phone.restart();
        assertNotEquals(game, again);
        Phone.press(Phone.OK);
        assertEquals(2, again.state);
        Phone.press(Phone.UP, Phone.OK);
        Phone.until("the end", Phone::ended);
        assertFalse(again.listener.hasRecord());
    }
}
