/*
 * Drives the menu and judges each step by the screen's fields and the state of the menu track's
 * Player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest
{
    private static Player menuTrack(GameScreen game)
    {
        // The player exists only after the menu track first plays, so this waits for it and
        // returns that same Player for later state checks.
        Phone.until("the menu track", () -> game.listener.players[1] != null && game.listener.players[1].getState() == Player.STARTED);
        return game.listener.players[1];
    }

    @Test
    public void upAndDownWrapAndTheMenuTrackPlays()
    {
        GameScreen game= Phone.menu();
        menuTrack(game);
        Phone.press(Phone.UP);
        // Up from item 0 wraps to 4, the last of five items.
        assertEquals(4, game.selected);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selected);
    }

    @Test
    public void helpPagesThroughHelpDat() throws Exception
    {
        GameScreen game= Phone.menu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.OK);
        assertEquals(6, game.state);
        // The first help page is record 0 of help.dat wrapped to 108 pixels, and down and up move
        // one page at a time.
        assertArrayEquals(GameCanvas.wrapText(StoryTest.record("/help.dat", 0), 108), game.helpLines);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.helpPage);
        Phone.press(Phone.UP);
        assertEquals(0, game.helpPage);
        Phone.digit(5);
        assertEquals(2, game.state);
    }

    @Test
    public void settingsTurnTheMusicOffAndOn()
    {
        GameScreen game= Phone.menu();
        Player menuTrack= menuTrack(game);
        // Two ups from item 0 wrap to item 3, the settings, and leaving them by right soft keeps
        // the music on.
        Phone.press(Phone.UP, Phone.UP, Phone.OK, Phone.RIGHT, Phone.RIGHT_SOFT);
        assertEquals(2, game.state);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, menuTrack.getState());

        Phone.press(Phone.OK, Phone.LEFT, Phone.OK);
        assertFalse(GameCanvas.musicOn);
        assertTrue(menuTrack.getState() != Player.STARTED);

        Phone.press(Phone.OK, Phone.DOWN, Phone.LEFT_SOFT);
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, menuTrack.getState());
    }

    @Test
    public void continueWithNoJourneyStartsANewGame()
    {
        GameScreen game= Phone.menu();
        // Item 1 is Continue, and with no journey saved it opens the intro, state 9, as a new game
        // does.
        Phone.press(Phone.DOWN, Phone.OK);
        assertEquals(9, game.state);
    }
}
