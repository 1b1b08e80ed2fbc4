import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void titleThenUnpaidThenPaidMenuThenExit()
    {
        GameScreen game= Phone.start();
        assertEquals(1, game.state);
        Phone.press(Phone.OK);
        Phone.until("back to the title", () -> game.state == 1);
        assertEquals(0, game.loadedCount);
        ResourceLoader.paid= true;
        Phone.press(Phone.OK);
        Phone.until("the menu", () -> game.state == 2);
        assertEquals(4, game.loadedCount);
        Phone.press(Phone.UP, Phone.OK);
        Phone.until("the end", Phone::ended);
    }
}
