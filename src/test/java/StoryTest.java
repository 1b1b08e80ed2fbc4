/*
 * Checks the dialog against resource files of readUTF records. Stage n of a chapter types record n
 * of q<chapter>.dat, so 103 is record 3 of q1.dat and 200 is record 0 of q2.dat. An answer's
 * meaning is a |-separated segment of a<chapter>.dat, and the ending joins r1.dat segments picked
 * by the answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class StoryTest
{
    /**
     * Record n of a resource file of readUTF records.
     */
    static String record(String file, int n) throws IOException
    {
        DataInputStream in= new DataInputStream(StoryTest.class.getResourceAsStream(file));
        // Each readUTF reads one length-prefixed string, so n calls skip the records before record
        // n.
        for (int i= 0; i < n; i++)
            in.readUTF();
        return in.readUTF();
    }

    static String segment(String file, int n, int option) throws IOException
    {
        // Options count from 1, so option 2 takes the text after the first |.
        return record(file, n).split("\\|")[option- 1];
    }

    static String typed(GameScreen game)
    {
        StringBuilder text= new StringBuilder();
        for (StringBuffer line : game.lines)
            text.append(line);
        return text.toString();
    }

    /**
     * Answers the dialog's question and goes on to the next stage.
     */
    static void answer(int option)
    {
        // The digit answers and state 10 follows; digit 0 then goes on, and state 3 is the next
        // stage fully typed.
        Phone.digit(option);
        Phone.await(10);
        Phone.digit(0);
        Phone.await(3);
    }

    @Test
    public void newGameScrollsTheIntroThenTypesStage100() throws IOException
    {
        GameScreen game= Phone.menu();
        Phone.press(Phone.OK);
        assertEquals(9, game.state);
        int y= game.introY;
        Phone.until("a scroll", () -> game.introY < y);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3);
        assertEquals(100, game.stageId);
        assertEquals(record("/q1.dat", 0), typed(game));
    }

    @Test
    public void door2LeadsToChapter2() throws IOException
    {
        GameScreen game= Phone.stage(100);
        answer(2);
        assertEquals(200, game.stageId);
        assertEquals(record("/q2.dat", 0), typed(game));
    }

    @Test
    public void rulesOfTheDialog() throws IOException
    {
        GameScreen game= Phone.stage(100);
        // A | breaks the line and is dropped, and a trailing | still gives an empty last line.
        assertArrayEquals(new String[] { "ab", "cd", "" }, GameCanvas.wrapText("ab|cd|", 108));
        String intro= record("/intr.dat", 0);
        String[] lines= GameCanvas.wrapText(intro, 50);
        // Wrapping only breaks lines: joined again, they equal the text without its | marks, and
        // none is wider than 50 pixels.
        assertEquals(intro.replace("|", ""), String.join("", lines));
        for (String line : lines)
            assertTrue(line, GameCanvas.smallFont.stringWidth(line) <= 50);

        // Digit 3 does not answer here: the dialog stays in state 3, and answers 1 and 1 still
        // lead from 100 through 101 to 103.
        Phone.digit(3);
        assertEquals(3, game.state);
        answer(1);
        answer(1);
        assertEquals(103, game.stageId);
        assertEquals(record("/q1.dat", 3), typed(game));
    }

    @Test
    public void theMeaningOfAChosenAnswerIsItsSegment() throws IOException
    {
        GameScreen game= Phone.stage(100);
        Phone.digit(2);
        Phone.await(10);
        Phone.digit(5);
        // Digit 5 in state 10 opens the query, state 15, with answerFlags[0][0] holding the chosen
        // option, 2.
        Phone.until("the query", () -> game.state == 15 && game.answerFlags[0][0] == 2);
        Phone.press(Phone.OK);
        assertEquals(12, game.state);
        assertEquals(" "+ segment("/a1.dat", 0, 2), String.join("", game.answerLines));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, game.state);
    }

    @Test
    public void theAnswerListHoldsEachAnswerAndShowsItsMeaning() throws IOException
    {
        GameScreen game= Phone.stage(100);
        answer(1);
        answer(2);
        assertEquals(102, game.stageId);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, game.state);
        // Each entry is the stage id followed by the option chosen, so option 2 at stage 101 gives
        // 1012.
        assertArrayEquals(new String[] { "1001:'石门'寓意", "1012:'去阿里巴巴'寓意" }, game.selectedLines);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.selectedIndex);
        // Digit 2 moves the selection up, from 1 back to 0.
        Phone.digit(2);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.OK);
        Phone.until("the query", () -> game.state == 15 && game.answerFlags[0][0] == 1);
        Phone.press(Phone.OK);
        assertEquals(12, game.state);
        assertEquals(" "+ segment("/a1.dat", 0, 1), String.join("", game.answerLines));
        Phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(3, game.state);
    }

    @Test
    public void rightSoftLeavesForTheMenuAndContinueComesBack()
    {
        GameScreen game= Phone.stage(105);
        String question= game.message;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, game.state);
        // The menu opens on item 1, Continue, so OK alone returns to the same stage and question.
        assertEquals(1, game.selected);
        Phone.press(Phone.OK);
        assertEquals(3, game.state);
        assertEquals(105, game.stageId);
        assertEquals(question, game.message);
    }

    @Test
    public void theEndingTellsTheAnswersInOrder() throws IOException
    {
        GameScreen game= Phone.stage(100);
        answer(1);
        answer(2);
        Phone.digit(1);
        Phone.await(10);
        // Stage 300 is loaded directly as the ending, after answers at stages 100, 101 and 102.
        game.stageId= 300;
        game.startLoading();
        Phone.await(16);
        // Record n of r1.dat belongs to the nth stage and its segment to that stage's answer, so
        // answers 1, 2, 1 take segment 1 of record 0, segment 2 of record 1 and segment 1 of
        // record 2.
        assertTrue(typed(game).startsWith(segment("/r1.dat", 0, 1)+ " "+ segment("/r1.dat", 1, 2)+ segment("/r1.dat", 2, 1)));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3);
        // Left soft on the ending starts over at stage 100 with the answers cleared to 0.
        assertEquals(100, game.stageId);
        assertEquals(0, game.answerFlags[0][0]);
    }

    @Test
    public void aMessageThatFillsItsLastLineStaysInView() throws Exception
    {
        GameScreen game= Phone.stage(100);
        String text= "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        // The 36 characters fill exactly two lines of lineWidth.
        assertEquals(2* game.lineWidth, GameCanvas.smallFont.stringWidth(text));
        java.lang.reflect.Method prepareText= GameScreen.class.getDeclaredMethod("prepareText", boolean.class);
        prepareText.setAccessible(true);
        game.message= text;
        prepareText.invoke(game, false);
        Phone.await(3);
        long frame= GameCanvas.frameCount;
        // Two more frames let the drawn view update after typing ends, and firstLine 0 with
        // lastLine 1 shows both lines.
        Phone.until("a frame", () -> GameCanvas.frameCount > frame+ 1);
        assertEquals(1, Phone.field("lastLine"));
        assertEquals(0, Phone.field("firstLine"));
        assertEquals(text, typed(game));
    }
}
