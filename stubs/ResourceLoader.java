/*
 * Tests set paid; load ignores step and send.
 */
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing that the game pays through; it sends no SMS. Every load answers
 * unpaid unless a test's own call has set paid.
 */
public final class ResourceLoader
{
    static boolean paid= false;

    public ResourceLoader(MIDlet midlet, String name)
    {
    }

    /**
     * Sends paid SMS number step and tells whether it was paid.
     */
    public boolean load(int step, boolean send)
    {
        return paid;
    }
}
