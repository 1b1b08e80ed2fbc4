/*
 * Plays the puzzles with keys: the arrow puzzle at stages 107 and 117, and the river crossing at
 * 119. Helpers step a cursor to a target, press OK and poll until the animation settles, reading
 * private fields through Phone.field. A failed try takes one of attemptsLeft, left soft replays
 * from a reset board, and a pass keeps the count.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MinigameTest
{
    /**
     * Steps the cursor one cell at a time, so it works from any start. It then waits until the
     * walk stops or the puzzle reaches mode 1, its end screen after a failure or a pass.
     */
    private static void arrow(int cursor)
    {
        while (Phone.field("cursor") < cursor)
            Phone.press(Phone.RIGHT);
        while (Phone.field("cursor") > cursor)
            Phone.press(Phone.LEFT);
        Phone.press(Phone.OK);
        Phone.until("the walk", () -> !Phone.game.moving || Phone.field("mode") == 1);
    }

    @Test
    public void puzzleFailsOnAWallReplaysFreshAndPasses()
    {
        GameScreen game= Phone.stage(107);
        Phone.digit(0);
        assertEquals(13, game.state);
        assertEquals(2, Phone.field("mode"));
        Phone.press(Phone.OK);
        arrow(1);
        arrow(0);
        assertEquals(1, Phone.field("mode"));
        // Hitting the wall cost one of three attempts, and the replay's pass below leaves the
        // count at 2.
        assertEquals(2, game.attemptsLeft[0]);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, Phone.field("mode"));
        arrow(1);
        arrow(2);
        arrow(0);
        assertEquals(1, Phone.field("mode"));
        assertEquals(2, game.attemptsLeft[0]);
        Phone.press(Phone.OK);
        Phone.await(3);
        assertEquals(108, game.stageId);
    }

    @Test
    public void downMovesTheArrowCursorOneRow()
    {
        Phone.stage(117);
        Phone.digit(0);
        Phone.press(Phone.OK, Phone.DOWN);
        // Down moves the cursor five cells, from 0 to 5, one row of the grid.
        assertEquals(5, Phone.field("cursor"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.field("cursor"));
    }

    /**
     * Moves the cursor onto the figure, in the order left bank, boat, right bank, and presses OK.
     */
    private static void walk(Passenger figure)
    {
        GameScreen game= Phone.game;
        while (game.activePiece != figure)
        {
            java.util.List<Passenger> order= new java.util.ArrayList<Passenger>();
            for (Passenger[] place : new Passenger[][] { game.leftBank, game.boatSlots, game.rightBank })
                for (Passenger p : place)
                    if (p != null)
                        order.add(p);
            int target= order.indexOf(figure);
            // order lists the figures on the left bank, then the boat, then the right bank, and
            // skips empty places. From index 0 the cursor always steps right.
            Phone.press(game.cursorIndex < target || game.cursorIndex == 0? Phone.RIGHT: Phone.LEFT);
        }
        int state= figure.state;
        Phone.press(Phone.OK);
        // A figure's state flips between 0 and 2 as it walks, so the wait is for the opposite of
        // its state before OK.
        Phone.until("the walk", () -> figure.state == (state == 0? 2: 0));
    }

    private static void sail()
    {
        Phone.digit(0);
        Phone.until("the crossing", () -> !Phone.game.moving || Phone.game.boatMode != 0);
    }

    @Test
    public void ghostsOutnumberingAManEatHimForOneAttempt()
    {
        GameScreen game= Phone.stage(119);
        Phone.digit(0);
        assertEquals(3, game.boatMode);
        Phone.press(Phone.OK);
        // Copied before any walk, so the figures keep these indexes however rightBank changes
        // later.
        Passenger[] right= game.rightBank.clone();
        walk(right[0]);
        walk(right[1]);
        // Two of the three men leave, so one man stays with three ghosts on the right, and the
        // crossing fails with boatMode 1.
        sail();
        Phone.until("the failure", () -> game.boatMode == 1);
        assertEquals(2, game.attemptsLeft[2]);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, game.boatMode);
        for (Passenger figure : game.rightBank)
            assertEquals(0, figure.state);
    }

    @Test
    public void elevenCrossingsBringAllSixOverAndOpenTheEnding()
    {
        GameScreen game= Phone.stage(119);
        Phone.digit(0);
        Phone.press(Phone.OK);
        Passenger[] f= game.rightBank.clone();
        Passenger m0= f[0], m1= f[1], m2= f[2], g3= f[3], g4= f[4], g5= f[5];
        walk(g3); walk(g4); sail();
        walk(g3); sail();
        walk(g5); sail();
        walk(g4); sail();
        walk(g5); walk(m0); walk(m1); sail();
        walk(m0); walk(g3); sail();
        walk(g3); walk(m2); sail();
        walk(m1); walk(m2); walk(g4); sail();
        walk(g3); sail();
        walk(g4); sail();
        walk(g5); sail();
        walk(g3);
        walk(g5);
        Phone.until("the pass", () -> game.boatMode == 1);
        assertEquals(3, game.attemptsLeft[2]);
        Phone.press(Phone.OK);
        assertEquals(16, game.state);
    }
}
