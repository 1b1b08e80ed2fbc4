/*
 * Runs a canvas-based story game as a state machine: drawGame and updateGame switch on the
 * inherited state and hand each frame to a paired draw and update method for the current screen.
 * From the title, a background thread runs four ResourceLoader steps, counting them in
 * loadedCount, which is kept in the "sms" record store, and the menu opens once all four have
 * succeeded. Each story stage is a number chapter * 100 + entry; loadGame reads its text from
 * /q<chapter>.dat, the dialog screens type it out, and a chosen option is stored negated in
 * answerFlags[chapter - 1][entry] until its meaning is looked up from /a<chapter>.dat, which makes
 * it positive. Some stages open a tile-walking puzzle or a six-passenger river crossing, each with
 * three attempts in attemptsLeft, and winning one advances stageId. After a won crossing,
 * buildEnding joins the texts picked by every stored answer from /r1.dat or /r2.dat into the
 * scrolling ending.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

// 游戏主画布类，负责管理整个游戏的界面显示、菜单交互和游戏状态
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Question stream for the current chapter. It stays open between stages, so each loadGame
     * reads the next UTF record in order; it is reopened and moved forward entry records only when
     * it is null or the chapter changes.
     */
    DataInputStream reader;
    /**
     * Title-corner images: index 0 is drawn while loadedCount is below 4, index 1 once it reaches
     * 4.
     */
    Image[] moneyImages;
    //加载器
    ResourceLoader resourceLoader;
    //已完成的加载次数
    byte loadedCount;
    //标记加载是否中止
    boolean stopped;
    //游戏当前关卡
    int stageId = 100;
    //游戏图片
    Image upperImage;
    /**
     * Loaded only for stage 108, where drawNoteList draws it centered over the dialog; loadGame
     * clears it on every stage before deciding.
     */
    Image extraImage;
    /**
     * Dialog panel drawn under upperImage. It is loaded once and kept across stages, unlike
     * upperImage and extraImage, which loadGame clears each time.
     */
    Image lowerImage;
    //提示文字闪烁计时器
    private int blinkTick;
    //用户答案
    byte[][] answerFlags = { new byte[20], new byte[20] };
    //剩余游戏次数
    byte[] attemptsLeft = { 3, 3, 3 };
    /**
     * Progress of an answer query: handleSendResult reacts only to 2, which the query thread sets
     * when it finishes; drawSendStatus draws text for 1 and 2 and nothing for 0.
     */
    private byte subState;
    /**
     * Outcome of the query thread. True shows a success screen and leads on by resultCode; false
     * shows the failure text and returns to returnState.
     */
    private boolean queryOk;
    /**
     * Tells handleSendResult what a finished query unlocks. Below 300 it is an answer key chapter
     * * 100 + entry, so 114 means answerFlags[0][14]; 300 and 301 are puzzle levels 1 and 2, and
     * 302 is the ending.
     */
    private int resultCode;

    /**
     * Text rows per page on the ending screen; updateNote also uses it for auto-scroll and for the
     * scroll limit.
     */
    public static int pageSize = 8;

    /**
     * Sets up in this order: the face image, the game loop thread on this Runnable, the shared
     * world and listener references, the two title images, and last the saved loadedCount, so a
     * saved 4 lets the title skip loading.
     */
    public GameScreen() {
        scrollOffset = 48;
        setFullScreenMode(true);
        loadFace();
        new Thread(this).start();
        world = this;
        listener = new SoundManager();
        moneyImages = new Image[2];
        moneyImages[0] = loadImage("/money0");
        moneyImages[1] = loadImage("/money1");
        loadSaveData();
    }

    private void drawTitle(Graphics graphics) {
        // blinkTick cycles 0 to 60. The prompt shows when blinkTick % 6 is above 1, which is 4
        // of every 6 frames, so it blinks.
        if (blinkTick < 60) {
            blinkTick++;
        } else {
            blinkTick = 0;
        }
        graphics.drawImage(faceImage, 0, 0, 0);
        if (blinkTick % 6 > 1) {
            drawOutlinedText(graphics, "按任意键确定", 64, 80, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 0x000000);
            drawOutlinedText(graphics, "开启无限乐趣", 64, 80, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000);
        }
        // loadedCount 4 or more means every load step succeeded; the same test lets updateTitle go
        // straight to the menu.
        if (loadedCount >= 4) {
            graphics.drawImage(moneyImages[1], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            graphics.drawImage(moneyImages[0], 0, 160, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * 加载数据界面
     */
    private void updateTitle() {
        // OK or left soft confirms on the title; right soft is handled in the branch below.
        if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT)) {
            // With all four steps done, no loader is created and the menu opens at once.
            if (loadedCount >= 4) {
                enterMenu(false);
            } else {
                // A fresh loader for each attempt; the thread below reads loadedCount, so it
                // resumes at the first unfinished step rather than starting over.
                resourceLoader = new ResourceLoader(GameMIDlet.instance, "/game.png");
                blinkTick = 0;
                //设置游戏状态，等待玩家发短信加载数据
                // Set before the thread starts, so a thread that ends at once still reaches the menu.
                state = LOAD_DATA;
                // The loader runs off the game thread, so updateGame keeps drawing the LOAD_DATA
                // screen while it works, and the thread itself sets the next state when it ends.
                new Thread() {
                    public final synchronized void run() {
                        try {
                            // Runs steps loadedCount + 1 through 4, saving the count after each
                            // success so a later launch resumes there; with a saved 2, this run
                            // loads steps 3 and 4. Setting stopped ends the loop before the next
                            // step.
                            while (loadedCount < 4 && !stopped) {
                                // A false result is turned into an exception to leave the loop;
                                // the empty catch keeps the count at the last step that succeeded.
                                if (!resourceLoader.load(loadedCount + 1, true)) {
                                    throw new Exception();
                                }
                                loadedCount++;
                                saveLoadedCount();
                            }
                        } catch (Exception ex) {
                        }
                        // stopped wins over a full count: it returns to the title even when all
                        // four steps finished, and the next confirm then goes to the menu because
                        // loadedCount is 4.
                        if (stopped) {
                            state = TITLE;
                        } else {
                            if (loadedCount >= 4) {
                                enterMenu(false);
                            } else {
                                // A failed run falls back to the title, where confirming starts a
                                // new loader from the same step.
                                state = TITLE;
                            }
                        }
                    }
                }.start();
            }
        } else if (isKeyDown(KEY_RIGHT_SOFT)) {
            // Right soft on the title sets the inherited finished flag.
            finished = true;
        }
    }

    /**
     * Draws only; each state hands off to its screen's draw method. NPC_MESSAGE and DIALOG_END
     * share the dialog screen, and a state with no case draws nothing this frame.
     */
    public final void drawGame(Graphics graphics) {
        switch (state) {
            case RESTART:
                drawRestartPrompt(graphics);
                break;
            case TITLE:
                drawTitle(graphics);
                break;
            case MENU:
                drawMenu(graphics);
                break;
            case NPC_MESSAGE:
            case DIALOG_END:
                drawNoteList(graphics);
                break;
            case SETTING:
                drawSettings(graphics);
                break;
            case HELP:
                drawHelp(graphics);
                break;
            case STORY_INTRO:
                drawIntro(graphics);
                break;
            case SHOW_ANSWERS:
                drawSelectedAnswers(graphics);
                break;
            case ANSWER_VIEW:
                drawAnswerView(graphics);
                break;
            case PUZZLE:
                drawPuzzle(graphics);
                break;
            case CROSSING:
                drawBoatGame(graphics);
                break;
            case SEND_SMS:
                drawSendStatus(graphics);
                break;
            case ENDING:
                drawNoteScreen(graphics);
                break;
            // LOAD_DATA is drawn inline on a black 128 x 160 fill. Right soft here switches to
            // TITLE from the draw pass; the loader thread keeps running and sets the state again
            // when it ends.
            case LOAD_DATA:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("系统将四次发送文", 64, 30, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("字短信，请连续按", 64, 50, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("确定键，即可开始", 64, 70, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString("精彩游戏！", 64, 90, Graphics.TOP | Graphics.HCENTER);
                if (isKeyDown(KEY_RIGHT_SOFT)) {
                    state = TITLE;
                    break;
                }
                break;

        }
    }

    /**
     * Per-tick input and logic, matching drawGame state for state. LOAD_DATA has no case because
     * the loader thread drives that state.
     */
    public final void updateGame() {
        switch (state) {
            case RESTART:
                updateConfirm();
                break;
            case TITLE:
                updateTitle();
                break;
            case MENU:
                updateMenu();
                break;
            case NPC_MESSAGE:
            case DIALOG_END:
                updateNoteList();
                break;
            case SETTING:
                updateSettings();
                break;
            case HELP:
                updateHelp();
                break;
            case STORY_INTRO:
                updateIntro();
                break;
            case SHOW_ANSWERS:
                updateSelectedAnswers();
                break;
            case ANSWER_VIEW:
                updateAnswerView();
                break;
            case PUZZLE:
                updatePuzzle();
                break;
            case CROSSING:
                updateBoatGame();
                break;
            case SEND_SMS:
                handleSendResult();
                break;
            case ENDING:
                updateNote();
                break;

        }
    }

    /**
     * Ending text screen. Rows are clipped below the 25-pixel title band, and x is (128 -
     * lineWidth) >> 1, which is 10 for the 108-pixel width, so the text block is centered; at most
     * pageSize rows from firstLine are drawn.
     */
    private void drawNoteScreen(Graphics graphics) {
        graphics.drawImage(bgImage, 0, 0, 0);
        drawOutlinedText(graphics, "寓意", 64, 15, Graphics.BASELINE | Graphics.HCENTER, 0xFFEA06, 0x0000FF);
        graphics.setClip(0, 25, 128, bgImage.getHeight() - 25);
        graphics.setColor(0xFFFFFF);
        for (int i = firstLine, j = 0; j < pageSize && i < lines.length; i++, j++) {
            if (lines[i] != null && lines[i].length() > 0) {
                graphics.drawString(lines[i].toString(), 128 - lineWidth >> 1, 25 + (i - firstLine) * fontHeight, 0);
            }
        }
        // The restart and back labels appear only once typing ends, matching updateNote, which
        // ignores keys until then.
        if (!typing) {
            drawLabels(graphics, "重新探寻", "返回");
        }
    }

    private void updateNote() {
        // menuTick++ > 0 is true on every second call, so one character is revealed per two ticks.
        if (typing) {
            if (menuTick++ > 0) {
                menuTick = 0;
                // ch stays 0 once the text is used up, so the wrap test below cannot mistake the
                // end for a '*'.
                char ch = 0;
                if (charIndex < message.length()) {
                    // A '*' is never shown; it only forces the wrap below, which is how
                    // buildEnding makes its blank lines.
                    if ((ch = message.charAt(charIndex++)) != '*') {
                        lines[lineIndex].append(ch);
                    }
                } else {
                    typing = false;
                    lastLine = lineIndex;
                    if (lastLine > pageSize - 1) {
                        firstLine = lastLine - (pageSize - 1);
                    }
                }
                // A line wraps as soon as its pixel width reaches lineWidth, or on '*'. Past the
                // eighth line, the view follows the text one line at a time. The last line never
                // wraps, so lineIndex stays inside lines when the text fills it.
                if (lineIndex < totalLines - 1 && (ch == '*' || smallFont.stringWidth(lines[lineIndex].toString()) >= lineWidth)) {
                    lineIndex++;
                    if (lineIndex > pageSize - 1) {
                        firstLine++;
                    }
                }
            }
        } else if (isKeyDown(KEY_UP_PRESSED)) {
            if (firstLine > 0) {
                firstLine--;
            }
        } else if (isKeyDown(KEY_DOWN_PRESSED)) {
            // Scrolling stops on the last page: with 12 lines and pageSize 8, firstLine goes no
            // higher than 4.
            if (firstLine < totalLines - pageSize) {
                firstLine++;
            }
        } else if (isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK) || isKeyDown(KEY_NUM0)) {
            // The restart path resets stage, answers and attempts through resetGame before
            // loading. The back path only returns to the menu.
            resetGame();
            message = null;
            lines = null;
            bgImage = null;
            startLoading();
        } else if (isKeyDown(KEY_RIGHT_SOFT)) {
            // The back path resets selected to 0, then releases the ending text and background and
            // asks for a collection with System.gc.
            selected = 0;
            enterMenu(false);
            message = null;
            lines = null;
            bgImage = null;
            System.gc();
        }
    }

    /**
     * 构建小游戏结尾
     */
    private void buildEnding() {
        int row = 0;
        helpHighlightOff = true;
        bgImage = loadImage("/bakall");
        StringBuffer stringBuffer = new StringBuffer();
        String message;
        // Chapter-1 meanings: the first record holds the door texts, then one record follows per
        // column of answerFlags[0].
        DataInputStream reader = new DataInputStream(getClass().getResourceAsStream("/r1.dat"));
        // The door choice is column 0 of row 0, 1 or 2, negative if never looked up; abs treats
        // both alike.
        int door = Math.abs(answerFlags[0][0]);
        try {
            message = reader.readUTF();
        } catch (IOException ioe) {
            message = null;
        }
        // A '|' is appended so the last option also has a closing delimiter; door 1 takes the text
        // before the first '|', door 2 the segment after it.
        stringBuffer.append(extractSegment(message + "|", door - 1));
        int k;
        String str;
        // 选了木门时后续寓意从第二份数据读取
        if (door == 2) {
            try {
                reader.close();
            } catch (IOException ioe) {
            }
            reader = new DataInputStream(getClass().getResourceAsStream("/r2.dat"));
            row = 1;
        }
        // In r1.dat the door record was already read for column 0, so the loop starts at column 1;
        // r2.dat has no door record and is read from column 0 of row 1.
        int i = row == 0 ? 1 : 0;
        while (i < answerFlags[row].length) {
            try {
                // The record is read before the zero test, so every column consumes its record and
                // later columns stay aligned even when a question was never answered.
                str = reader.readUTF();
                if ((k = Math.abs(answerFlags[row][i])) != 0) {
                    // Answer k picks option k - 1; with k 3 and a record a|b|c, the appended '|'
                    // gives the segment |c.
                    stringBuffer.append(extractSegment(str + "|", k - 1));
                }
            } catch (IOException ioe) {
            }
            i++;
        }
        // Two '*' markers make updateNote break twice before the closing paragraph;
        // prepareText(true) adds two lines to cover them.
        stringBuffer.append("*");
        stringBuffer.append("*");
        stringBuffer.append("异度空间的入口处有两扇门，分别通往不同的境地，你选择了");
        // The closing names the chosen door and then, for the partner, the other one.
        stringBuffer.append(door == 1 ? "石门" : "木门");
        stringBuffer.append("，别忘了让与你最亲密的异性从");
        stringBuffer.append(door == 2 ? "石门" : "木门");
        stringBuffer.append("通过，看看对方前世是什么人，与你是否合拍哦!");
        // Delimiters left in the segments by extractSegment become spaces.
        message = stringBuffer.toString().replace('|', ' ');
        // The local message shadows the field, so it is copied into the field that prepareText and
        // updateNote read.
        this.message = message;
        prepareText(true);
        // Stage 300 makes loadGame rebuild this ending instead of reading a question.
        stageId = 300;
        GameMIDlet.instance.sound.playSound();
        state = ENDING;
        // The reader closed here is the local one on r1.dat or r2.dat, not the question stream
        // field.
        try {
            reader.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Query result screen. In state 2 with queryOk, resultCode below 300 means an answer was
     * unlocked and anything else means a stage is passed; a failed query shows the failure text
     * with the other bottom bar.
     */
    private void drawSendStatus(Graphics graphics) {
        graphics.setGrayScale(0xFF);
        switch (subState) {
            case 1:
                graphics.drawString("正在发送", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
                return;
            case 2:
                if (queryOk) {
                    if (resultCode < 300) {
                        graphics.drawString("查询成功!", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                        graphics.drawString("按确定可看到寓意", 64, 80 + (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                    } else {
                        graphics.drawString("过关成功!", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                        graphics.drawString("点确定即可继续探", 64, 80 + (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                        graphics.drawString("寻前世之谜!", 64, 80 + (fontHeight >> 1) + fontHeight, Graphics.BASELINE | Graphics.HCENTER);
                    }
                    drawBottomBar(graphics, (byte) 0, null);
                    return;
                }
                graphics.drawString("发送失败!", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
                drawBottomBar(graphics, (byte) 1, null);

        }
    }

    /**
     * Waits while subState is 0 or 1; on confirm in state 2 it routes by queryOk and resultCode.
     */
    private void handleSendResult() {
        switch (subState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                if (isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK)) {
                    if (queryOk) {
                        if (resultCode < 300) {
                            // Decodes the answer key: 208 gives row 1, column 8. The flag is made
                            // positive, marking it as looked up, and that answer is opened.
                            int i = resultCode / 100;
                            int j = resultCode % 100;
                            byte answer = answerFlags[i - 1][j];
                            answerFlags[i - 1][j] = (byte) Math.abs(answer);
                            loadAnswer(i, j, Math.abs(answer));
                            return;
                        }
                        // Puzzle levels move to the next stage and drop the puzzle's board and
                        // images, the same set releaseGameImages clears.
                        if (resultCode == 300 || resultCode == 301) {
                            stageId++;
                            startLoading();
                            board = null;
                            pieceTypes = null;
                            holeImage = null;
                            cellImage = null;
                            playerImage = null;
                            appleImage = null;
                            grapeImage = null;
                            flowerImage = null;
                            pieceImages = null;
                            skeletonImage = null;
                            System.gc();
                            return;
                        }
                        if (resultCode == 302) {
                            buildEnding();
                            return;
                        }
                    } else {
                        // A failed query goes back to the screen that asked; returning to the
                        // puzzle also restarts music track 2.
                        setState(returnState);
                        if (returnState != PUZZLE || listener == null) {
                            return;
                        }
                        listener.playTrack(2);
                    }
                }

        }
    }

    /**
     * Five wrapped lines per page, starting at answerPage * 5; the bottom bar shows the page as
     * current/total.
     */
    private void drawAnswerView(Graphics graphics) {
        graphics.setGrayScale(0xFF);
        graphics.drawString("答案寓意", 64, 15, Graphics.BASELINE | Graphics.HCENTER);

        int i = answerPage * 5;
        for (int j = 0; j < 5 && i < answerLines.length; i++, j++) {
            graphics.drawString(answerLines[i], 8, lineY + (i - answerPage * 5) * fontHeight, 0);
        }

        drawBottomBar(graphics, (byte) 1, (answerPage + 1) + "/" + answerPageCount);
    }

    /**
     * Does nothing until answerLines is set. Up and down stay within 0 and answerPageCount - 1;
     * left soft leaves and drops the text.
     */
    private void updateAnswerView() {
        if (answerLines != null) {
            if (isKeyDown(KEY_DOWN_PRESSED)) {
                if (answerPage < answerPageCount - 1) {
                    answerPage++;
                }
            } else if (isKeyDown(KEY_UP_PRESSED)) {
                if (answerPage > 0) {
                    answerPage--;
                }
            } else if (isKeyDown(KEY_LEFT_SOFT)) {
                setState(returnState);
                answerLines = null;
                System.gc();
            }
        }
    }

    /**
     * key is chapter * 100 + entry, so 103 means answerFlags[0][3]. A negative flag has not been
     * looked up and goes through the query screen, a positive one opens at once, and 0, no answer,
     * does nothing.
     */
    private void showAnswer(int key) {
        int k = key / 100;
        int l = key % 100;
        byte answer;
        // 负值表示答案尚未查询，需要先发送
        if ((answer = answerFlags[k - 1][l]) < 0) {
            resultCode = key;
            subState = 0;
            // committed false lets commitAnswer make its update on the worker thread.
            committed = false;
            // The worker sets queryOk, makes the flag positive through commitAnswer, then sets
            // subState 2, which is when handleSendResult starts accepting a confirm.
            new Thread() {
                public final synchronized void run() {
                    queryOk = true;
                    commitAnswer();
                    subState = 2;
                }
            }.start();
            setState(SEND_SMS);
            return;
        }
        if (answer > 0) {
            loadAnswer(k, l, answer);
        }
    }

    /**
     * i is the chapter file, j the record (the entry) and k the option counted from 1. Records
     * before j are skipped with one readUTF each, and the record is wrapped in '|' so
     * extractSegment can pick any option, first or last.
     */
    private void loadAnswer(int i, int j, int k) {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/a" + i + ".dat"));
        String text = null;
        try {
            int skipped = 0;
            while (skipped < j) {
                stream.readUTF();
                skipped++;
            }
            text = "|" + stream.readUTF() + "|";
            stream.close();
        } catch (IOException e) {
        }
        // If reading fails, text stays null and the state does not change.
        if (text != null) {
            String prefix = null;
            // Entries 114 and 208 are the digit choices 1 to 9 in choiceTexts and altChoiceTexts,
            // and get the shared lead-in before their answer.
            if ((i == 2 && j == 8) || (i == 1 && j == 14)) {
                prefix = "出生年月日相加的最终数字预示你前世的职业和身份，这是个大秘密哦，等你走到本游戏的最终，就能知道所有答案；在这里先透漏一点；";
            }
            // Wrapped at 112 pixels; pages hold five lines, so 11 lines give 3 pages.
            answerLines = wrapText((prefix == null ? "" : prefix) + extractSegment(text, k - 1).replace('|', ' '), 112);
            answerPageCount = answerLines.length % 5 == 0 ? answerLines.length / 5 : answerLines.length / 5 + 1;
            answerPage = 0;
            setState(ANSWER_VIEW);
        }
    }

    /**
     * Returns the text from the index-th '|' after position 0 up to the next '|', with that
     * leading '|' included, so a closing '|' must follow the segment. With "|ab|cd|" and index 1,
     * k becomes 3 and the result is "|cd"; index 0 starts at position 0, so a text without a
     * leading '|' yields its first segment bare.
     */
    private static String extractSegment(String text, int index) {
        int j = 0;
        int k = 0;
        while (j++ < index) {
            k = text.indexOf("|", k + 1);
        }

        return text.substring(k, text.indexOf("|", k + 1));
    }

    /**
     * Entries start with a three-digit answer key followed by the display text, and drawing skips
     * the key with substring(3). The selected entry is blue, a looked-up answer gray, and one not
     * yet looked up white with a query prefix.
     */
    private void drawSelectedAnswers(Graphics graphics) {
        graphics.setGrayScale(0xFF);
        graphics.drawString("已选答案如下", 64, 15, Graphics.BASELINE | Graphics.HCENTER);

        if (selectedLines == null) {
            graphics.drawString("您还未选择答案", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
        } else {
            // A window of five entries starting at selectedTop.
            for (int i = selectedTop, j = 0; j < 5 && selectedLines != null && i < selectedLines.length; i++, j++) {
                if (selectedIndex == i) {
                    graphics.setColor(0, 0, 255);
                    graphics.drawString(selectedLines[i].substring(3), 5, lineY + (i - selectedTop) * fontHeight, 0);
                } else {
                    // The key decodes as elsewhere: 105 gives answerFlags[0][5].
                    int code = Integer.parseInt(selectedLines[i].substring(0, 3));
                    int row = code / 100 - 1;
                    int column = code % 100;
                    if (answerFlags[row][column] > 0) {
                        graphics.setGrayScale(127);
                        graphics.drawString(selectedLines[i].substring(3), 5, lineY + (i - selectedTop) * fontHeight, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("查询" + selectedLines[i].substring(3), 5, lineY + (i - selectedTop) * fontHeight, 0);
                    }
                }
            }

            graphics.setGrayScale(0xFF);
            graphics.drawString("翻页2上8下", 64, 160, Graphics.BOTTOM | Graphics.HCENTER);

        }
        drawButtonPair(graphics, (byte) 0, (byte) 1);
    }

    /**
     * Up and down move the selection within the list, also on key codes 8 and 512. Leaving returns
     * to savedState, the screen active when buildAnswerList ran, and drops the list.
     */
    private void updateSelectedAnswers() {
        if ((isKeyDown(KEY_UP_PRESSED) || isKeyDown(8)) && selectedLines != null) {
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if ((isKeyDown(KEY_DOWN_PRESSED) || isKeyDown(512)) && selectedLines != null) {
            if (selectedIndex < selectedLines.length - 1) {
                selectedIndex++;
            }
        } else if (isKeyDown(KEY_RIGHT_SOFT) || (selectedLines == null && isKeyDown(KEY_LEFT_SOFT))) {
            setState(savedState);
            selectedLines = null;
            System.gc();
        } else if ((isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK)) && selectedLines != null) {
            returnState = SHOW_ANSWERS;
            showAnswer(Integer.parseInt(selectedLines[selectedIndex].substring(0, 3)));
        }
        // Pages hold five entries, so selectedIndex 7 puts the window top at 5.
        if (selectedLines != null && selectedLines.length > 5) {
            selectedTop = selectedIndex / 5 * 5;
        }
    }

    /**
     * Each line is the key, a running number and the chosen option: a door answer stored as -2
     * gives "1001:'木门'寓意", key 100 then number 1. Only non-zero answers are listed.
     */
    private void buildAnswerList() {
        savedState = state;
        selectedTop = selectedIndex = 0;
        Vector vector = new Vector();
        StringBuffer sb = new StringBuffer();
        int k = 1;
        sb.append(100);
        sb.append(k++);
        sb.append(":'");
        int j;
        if ((j = Math.abs(answerFlags[0][0])) != 0) {
            sb.append(choiceTexts[0][j - 1]);
            sb.append("'寓意");
            vector.addElement(sb.toString());
            sb.delete(0, sb.length());
        }
        // The door is always listed first; chapter 1 then starts at column 1 so it is not listed
        // twice, while chapter 2 lists its own row from column 0 with keys 200 and up.
        int l = chapter == 1 ? 1 : 0;
        while (l < answerFlags[chapter - 1].length) {
            int answer;
            if ((answer = Math.abs(answerFlags[chapter - 1][l])) != 0) {
                sb.append(100 * chapter + l);
                sb.append(k++);
                sb.append(":'");
                // The text comes from the chapter's option table at the same column, with answer -
                // 1 picking the option.
                sb.append(chapter == 1 ? choiceTexts[l][answer - 1] : altChoiceTexts[l][answer - 1]);
                sb.append("'寓意");
                vector.addElement(sb.toString());
                sb.delete(0, sb.length());
            }
            l++;
        }

        if (vector.size() > 0) {
            selectedLines = new String[vector.size()];
            vector.copyInto(selectedLines);
            for (int i = 0; i < selectedLines.length; i++) {
                // Pre-selects the entry for the current stage when it has been answered, otherwise
                // the first entry stays selected.
                if (Integer.parseInt(selectedLines[i].substring(0, 3)) == stageId) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        setState(SHOW_ANSWERS);
        System.gc();
    }

    //选关
    private void startGame(int i) {
        level = i;
        int column = 0;
        int row = 0;
        // With no attempts left it goes straight to the result screen with gameOver set, which
        // shows the out-of-chances text.
        if (attemptsLeft[level - 1] > 0) {
            mode = 0;
            pieceIndex = moveStep = cursor = 0;
            moving = false;
            if (level == 1) {
                board = new byte[][] { { -1, -1, -1, -1, -1, -1 }, { -1, 0, 0, 0, 0, -1 }, { -1, 0, -2, 3, 0, -1 }, { -1, 0, 0, 2, 0, -1 }, { -1, 0, 0, 0, 0, -1 }, { -1, -1, -1, -1, -1, -1 } };
                pieceTypes = new byte[] { 1, 2, 3 };
                // Start column 3, row 4 gives playerX 56 and playerY 63, the sprite's bottom
                // center, which updatePuzzle maps to board cell row 3, column 2.
                column = 3;
                row = 4;
            } else if (level == 2) {
                board = new byte[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, -2, 0, 0, 0 }, { 0, 1, 0, 0, 0, 0 }, { 2, 0, 0, 0, 3, 0 } };
                pieceTypes = new byte[] { 3, 4, 5, 6, 7, 7, 8, 9, 10 };
                // Start column 6, row 6 gives playerX 104 and playerY 95, board cell row 5, column
                // 5.
                column = 6;
                row = 6;
            }
            // Images are loaded only when null, so a retry of the same level reuses them;
            // releaseGameImages clears them after a win.
            if (holeImage == null) {
                holeImage = loadImage("/hole");
            }
            if (cellImage == null) {
                cellImage = loadImage("/cell");
            }
            if (playerImage == null) {
                playerImage = loadImage("/peo");
            }
            if (appleImage == null) {
                appleImage = loadImage("/apple");
            }
            if (grapeImage == null) {
                grapeImage = loadImage("/grape");
            }
            if (flowerImage == null) {
                flowerImage = loadImage("/flower");
            }
            if (skeletonImage == null) {
                skeletonImage = loadImage("/skeleton");
            }

            boardLeft = 16;
            boardTop = 0;
            if (pieceImages == null) {
                // pieceImages is sized from pieceTypes when created, and each image is named after
                // its piece's type.
                pieceImages = new Image[pieceTypes.length];
                for (int j = 0; j < pieceImages.length; j++) {
                    pieceImages[j] = loadImage("/a" + pieceTypes[j]);
                }

            }
            // The piece tray sits below the board at y 96, five pieces per row at a 17-pixel
            // pitch.
            piecesX = 21;
            piecesY = boardTop + 96;
            playerX = boardLeft + column * 16 - 8;
            playerY = (boardTop + row * 16) - 1;
            // Only the first attempt shows the intro pages (mode 2); a retry goes straight to play
            // and starts the sound.
            if (attemptsLeft[level - 1] == 3) {
                gameIntroLines = wrapText("游戏中你是那个男孩，给出的箭头是你要行走的路线，你要避开中间闪烁的小鬼，去解救那个小公主，并获得所有物品，即可胜利！||你有3次机会来解密这个怪题！如果失败，你将退出异度空间，重新打开前世之门，加油哦！", 112);
                introPage = 0;
                introPageCount = gameIntroLines.length % 5 == 0 ? gameIntroLines.length / 5 : gameIntroLines.length / 5 + 1;
                mode = 2;
            } else {
                mode = 0;
                if (listener != null) {
                    listener.playSound();
                }
            }
        } else {
            mode = 1;
            gameOver = true;
        }
        setState(PUZZLE);
    }

    private void drawPuzzle(Graphics graphics) {
        // mode 0 is play, 1 the result and 2 the intro.
        switch (mode) {
            case 0:
                graphics.setGrayScale(0xFF);
                for (int j = 0; j < 6; j++) {
                    for (int i = 0; i < 6; i++) {
                        // Cells are 16 pixels, so column i sits at boardLeft + i * 16 and row j at
                        // boardTop + j * 16.
                        int x = boardLeft + (i << 4);
                        int y = boardTop + (j << 4);
                        byte cell;
                        if ((cell = board[j][i]) != -1) {
                            graphics.drawImage(cellImage, x, y, 0);
                        }
                        if (cell != 0) {
                            if (cell == -2) {
                                // flickerCounter advances once per hazard cell drawn and toggles
                                // between the two images on every tenth call.
                                if (flickerCounter++ > 8) {
                                    flickerCounter = 0;
                                    flickerOn = !flickerOn;
                                }
                                if (flickerOn) {
                                    graphics.drawImage(holeImage, x, y, 0);
                                } else {
                                    graphics.drawImage(skeletonImage, x, y, 0);
                                }
                            } else if (cell == 1) {
                                graphics.drawImage(appleImage, x, y, 0);
                            } else if (cell == 2) {
                                graphics.drawImage(grapeImage, x, y, 0);
                            } else if (cell == 3) {
                                graphics.drawImage(flowerImage, x, y, 0);
                            }
                        }
                    }

                }

                for (int i = 0; i < pieceTypes.length; i++) {
                    // Used pieces are stored negated and vanish from the tray.
                    if (pieceTypes[i] > 0) {
                        int x = piecesX + i % 5 * 17;
                        int y = piecesY + i / 5 * 17;
                        graphics.drawImage(pieceImages[i], x, y, 0);
                    }
                }

                // The cursor rectangle starts one pixel up and left of the selected tray slot.
                int cursorX = piecesX + cursor % 5 * 17 - 1;
                int cursorY = piecesY + cursor / 5 * 17 - 1;
                graphics.setColor(0, 0, 255);
                graphics.drawRect(cursorX, cursorY, 17, 17);
                drawPlayer(graphics);
                break;
            case 1:
                graphics.setGrayScale(0xFF);
                if (gameOver) {
                    // A failure with attempts left offers a retry; with none left only the back
                    // label is shown.
                    if (attemptsLeft[level - 1] > 0) {
                        graphics.drawString("游戏失败", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
                        drawLabels(graphics, "重玩", "返回");
                    } else {
                        graphics.drawString("您的机会已用完，", 64, 80 - (fontHeight >> 1) - fontHeight, Graphics.BASELINE | Graphics.HCENTER);
                        graphics.drawString("将退回前世门外！", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                        drawLabels(graphics, "", "返回");
                    }
                } else {
                    graphics.drawString("过关成功", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                    graphics.drawString("点确定继续探寻", 64, 80 + (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                    graphics.drawString("前世之谜!", 64, 80 + (fontHeight >> 1) + fontHeight, Graphics.BASELINE | Graphics.HCENTER);
                    drawBottomBar(graphics, (byte) 0, null);
                }
                break;
            case 2:
                graphics.setGrayScale(0xFF);
                graphics.drawString("游戏介绍", 64, 15, Graphics.BASELINE | Graphics.HCENTER);
                int line = introPage * 5;
                for (int j = 0; j < 5 && line < gameIntroLines.length; line++, j++) {
                    graphics.drawString(gameIntroLines[line], 10, 20 + (line - introPage * 5) * fontHeight, 0);
                }

                graphics.setColor(0xFFEA06);
                drawLabels(graphics, "进入游戏", "第" + (introPage + 1) + "页/共" + introPageCount + "页");
                break;
        }
    }

    /**
     * Sprite sheet of 17 x 24 frames, column animFrame % 3 and row moveDirection. The clip shows
     * one frame whose bottom center is playerX, playerY.
     */
    private void drawPlayer(Graphics graphics) {
        graphics.setClip(playerX - 8, playerY - 24, 17, 24);
        graphics.drawImage(playerImage, (playerX - 8) - animFrame % 3 * 17, (playerY - 24) - moveDirection * 24, 0);

    }

    private void updatePuzzle() {
        // resultCode is 300 for level 1 and 301 for level 2.
        resultCode = CODE_PUZZLE1 + (level == 1 ? 0 : 1);
        switch (mode) {
            case 0:
                // A move advances one table step every fourth tick, since menuTick++ > 2 is true
                // once in four calls.
                if (moving) {
                    if (menuTick++ > 2) {
                        menuTick = 0;
                        animFrame++;
                        // When the piece's steps run out the player stays where it ended and may
                        // pick another piece; moveStep is reset for it.
                        if (moveStep >= moveTable[pieceIndex].length) {
                            moving = false;
                            moveStep = 0;
                            return;
                        }
                        // Direction codes: 0 up, 1 down, 2 left, 3 right, each 8 pixels, so two
                        // steps cross one cell.
                        byte direction = moveTable[pieceIndex][moveStep++];
                        moveDirection = direction;
                        if (direction == 0) {
                            playerY -= 8;
                        } else if (direction == 1) {
                            playerY += 8;
                        } else if (direction == 2) {
                            playerX -= 8;
                        } else if (direction == 3) {
                            playerX += 8;
                        }
                        // 每走完一整格检查所在格子
                        if (moveStep % 2 == 0) {
                            int column = playerX - boardLeft >> 4;
                            int row = playerY - boardTop >> 4;
                            byte cell;
                            // A bottom-center point outside the board throws on the array access
                            // and is treated as a wall.
                            try {
                                cell = board[row][column];
                            } catch (Exception e) {
                                cell = -1;
                            }
                            // Any negative cell, wall or hazard, costs an attempt and ends the
                            // run.
                            if (cell < 0) {
                                gameOver = true;
                                mode = 1;
                                attemptsLeft[level - 1]--;
                                GameMIDlet.instance.sound.playSound();
                                return;
                            }
                            // The flower must be taken last: after it is cleared, any positive
                            // cell left means a loss, so reaching it with the apple or grape still
                            // on the board fails.
                            if (cell == 3) {
                                board[row][column] = 0;
                                int remaining = 0;
                                for (int y = 0; y < board.length; y++) {
                                    for (int x = 0; x < board[0].length; x++) {
                                        if (board[y][x] > 0) {
                                            remaining++;
                                        }
                                    }

                                }

                                if (remaining == 0) {
                                    gameOver = false;
                                    mode = 1;
                                } else {
                                    gameOver = true;
                                    mode = 1;
                                    attemptsLeft[level - 1]--;
                                    GameMIDlet.instance.sound.playSound();
                                }
                            } else {
                                // Apple and grape are simply collected; an empty cell stays 0.
                                board[row][column] = 0;
                            }
                        }
                    }
                } else {
                    if (isKeyDown(KEY_UP_PRESSED)) {
                        cursor -= 5;
                    } else if (isKeyDown(KEY_DOWN_PRESSED)) {
                        cursor += 5;
                    } else if (isKeyDown(KEY_LEFT)) {
                        cursor--;
                    } else if (isKeyDown(KEY_RIGHT)) {
                        cursor++;
                    } else if ((isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK)) && pieceTypes[cursor] > 0) {
                        // Piece type t walks moveTable row t - 1; its tray slot is negated so it
                        // cannot be used twice. Level 1's types 1, 2 and 3 use rows 0 to 2.
                        pieceIndex = pieceTypes[cursor] - 1;
                        moving = true;
                        moveStep = 0;
                        pieceTypes[cursor] = (byte) (-pieceTypes[cursor]);
                    }

                    // Up and down jump one tray row of 5, then the cursor is clamped to the tray,
                    // so up from slot 2 lands on slot 0.
                    if (cursor < 0) {
                        cursor = 0;
                    } else if (cursor > pieceTypes.length - 1) {
                        cursor = pieceTypes.length - 1;
                    }
                }
                break;
            case 1:
                // The music is stopped on every tick of the result screen.
                if (listener != null) {
                    listener.stopTrack();
                }
                if (gameOver) {
                    if (isKeyDown(KEY_RIGHT_SOFT)) {
                        // Back from a failure enters the menu with resumeState PUZZLE; retry calls
                        // startGame again, which shows the out-of-chances screen once attemptsLeft
                        // is 0.
                        resumeState = PUZZLE;
                        enterMenu(true);
                    } else if (isKeyDown(KEY_LEFT_SOFT)) {
                        startGame(level);
                    }
                } else if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_NUM5_MASK)) {
                    // A win moves to the next stage and frees the puzzle.
                    stageId++;
                    startLoading();
                    releaseGameImages();
                    System.gc();
                }
                break;
            case 2:
                // Intro pages turn like the answer view; confirming starts play and music track 2.
                if (gameIntroLines != null) {
                    if (isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK)) {
                        mode = 0;
                        gameIntroLines = null;
                        if (listener != null) {
                            listener.playTrack(2);
                        }
                    } else if (isKeyDown(KEY_DOWN_PRESSED)) {
                        if (introPage < introPageCount - 1) {
                            introPage++;
                        }
                    } else if (isKeyDown(KEY_UP_PRESSED) && introPage > 0) {
                        introPage--;
                    }
                }
                break;
        }
    }

    private void releaseGameImages() {
        board = null;
        pieceTypes = null;
        holeImage = null;
        cellImage = null;
        playerImage = null;
        appleImage = null;
        grapeImage = null;
        flowerImage = null;
        pieceImages = null;
        skeletonImage = null;
        System.gc();
    }

    /**
     * Six passengers numbered 0 to 5 start in rightBank with the first highlighted, the boat at x
     * 84 with direction 0, and 60 on the clock. Images are loaded once and kept until
     * releaseBoatGame.
     */
    private void startBoatGame() {
        if (attemptsLeft[2] > 0) {
            // scrollX 48 shifts the river image 48 pixels left, so the boat at x 84 draws at
            // screen x 36.
            scrollX = 48;
            Passenger.loadImages();
            eatingCount = 3;
            cursorIndex = 0;
            activePiece = null;
            leftBank = new Passenger[6];
            boatSlots = new Passenger[2];
            rightBank = new Passenger[6];
            for (int i = 0; i < rightBank.length; i++) {
                rightBank[i] = new Passenger(i);
            }

            activePiece = rightBank[0];
            activePiece.highlighted = true;
            boatTicks = 0;
            if (riverImage == null) {
                riverImage = loadImage("/gameb");
            }
            if (boatImage == null) {
                boatImage = loadImage("/boat");
            }
            if (mainImage == null) {
                mainImage = loadImage("/main");
            }
            if (ghostImage == null) {
                ghostImage = loadImage("/ghost");
            }
            timeLeft = 60;
            // The river image is bottom-aligned on the 160-pixel screen and the boat sits one
            // pixel below its top.
            riverY = 160 - riverImage.getHeight();
            boatBankY = riverY + 1;
            boatX = 84;
            boatDirection = 0;
            moving = false;
            // The first attempt shows the intro (boatMode 3); retries start play directly.
            if (attemptsLeft[2] == 3) {
                gameIntroLines = wrapText("你需要将所有的鬼和人都渡过河去，你只有60秒的时间哦！注意，在河岸同一侧鬼的数量如果大于人，鬼就会把人吃了。||你有3次机会来解密这个怪题！如果失败，你将退出异度空间，重新打开前世之门，加油哦！", 112);
                introPage = 0;
                introPageCount = gameIntroLines.length % 5 == 0 ? gameIntroLines.length / 5 : gameIntroLines.length / 5 + 1;
                boatMode = 3;
            } else {
                boatMode = 0;
            }
        } else {
            boatMode = 1;
            gameOver = true;
        }
        setState(CROSSING);
    }

    /**
     * Eases scrollX a quarter of the way toward a target each call, then clamps it to 0 to 48.
     * Moving toward 48, the target is boatX - 88: from scrollX 48 with boatX 84 it drops by 13 to
     * 35. Moving toward 84, the target is boatX - 2: from scrollX 0 with boatX 48 it rises by 11.
     */
    private void updateBoatScroll() {
        switch (boatDirection) {
            case 0:
                if (scrollX > boatX - 88) {
                    scrollX -= scrollX - (boatX - 88) >> 2;
                }
                break;

            case 1:
                if (scrollX < (boatX - 40) + 38) {
                    scrollX += ((boatX - 40) - scrollX) + 38 >> 2;
                }
                break;
        }
        if (scrollX <= 0) {
            scrollX = 0;
        } else if (scrollX >= 48) {
            scrollX = 48;
        }

    }

    private void drawBoatGame(Graphics graphics) {
        graphics.setGrayScale(0xFF);
        // boatMode 0 and 2 draw the river scene, 1 the result and 3 the intro.
        if (boatMode == 0 || boatMode == 2) {
            graphics.drawString("时间:" + timeLeft, 64, 20, Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString("0键开船", 64, 20 + fontHeight, Graphics.BASELINE | Graphics.HCENTER);
            // World x turns into screen x by subtracting scrollX.
            graphics.drawImage(riverImage, -scrollX, riverY, 0);
            if (boatDirection == 1) {
                // The boat image is mirrored when it travels toward 84.
                graphics.drawRegion(boatImage, 0, 0, boatImage.getWidth(), boatImage.getHeight(), Sprite.TRANS_MIRROR, boatX - scrollX, boatBankY, 0);
            } else {
                graphics.drawImage(boatImage, boatX - scrollX, boatBankY, 0);
            }
            // The boat is drawn before the passengers, so those aboard appear on top of it.
            for (int i = 0; i < rightBank.length; i++) {
                if (rightBank[i] != null) {
                    rightBank[i].draw(graphics);
                }
            }

            for (int i = 0; i < leftBank.length; i++) {
                if (leftBank[i] != null) {
                    leftBank[i].draw(graphics);
                }
            }

            for (int i = 0; i < boatSlots.length; i++) {
                if (boatSlots[i] != null) {
                    boatSlots[i].draw(graphics);
                }
            }

            graphics.setGrayScale(0xFF);
            // The clip is reset to the full screen once the passengers are drawn.
            graphics.setClip(0, 0, 128, 160);
        } else if (boatMode == 1) {
            if (gameOver) {
                if (attemptsLeft[2] > 0) {
                    graphics.drawString("游戏失败", 64, 80, Graphics.BASELINE | Graphics.HCENTER);
                    drawLabels(graphics, "重玩", "返回");
                } else {
                    graphics.drawString("您的机会已用完，", 64, 80 - (fontHeight >> 1) - fontHeight, Graphics.BASELINE | Graphics.HCENTER);
                    graphics.drawString("将退回前世门外！", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                    drawLabels(graphics, "", "返回");
                }
            } else {
                graphics.drawString("过关成功", 64, 80 - (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawString("点确定继续探寻", 64, 80 + (fontHeight >> 1), Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawString("前世之谜!", 64, 80 + (fontHeight >> 1) + fontHeight, Graphics.BASELINE | Graphics.HCENTER);
                drawBottomBar(graphics, (byte) 0, null);
            }
        } else if (boatMode == 3) {
            graphics.setGrayScale(0xFF);
            graphics.drawString("游戏介绍", 64, 15, Graphics.BASELINE | Graphics.HCENTER);
            for (int i = introPage * 5, j = 0; j < 5 && i < gameIntroLines.length; i++, j++) {
                graphics.drawString(gameIntroLines[i], 10, 20 + (i - introPage * 5) * fontHeight, 0);
            }

            graphics.setColor(0xFFEA06);
            drawLabels(graphics, "进入游戏", "第" + (introPage + 1) + "页/共" + introPageCount + "页");
        }
    }

    private void updateBoatGame() {
        // The crossing's resultCode is 302, the ending.
        resultCode = CODE_ENDING;
        if (boatMode == 0) {
            // The clock loses one every 42 ticks while boatMode is 0, including during a crossing;
            // reaching 0 costs an attempt.
            if (boatTicks++ > 40) {
                boatTicks = 0;
                timeLeft--;
                if (timeLeft <= 0) {
                    boatMode = 1;
                    gameOver = true;
                    attemptsLeft[2]--;
                    GameMIDlet.instance.sound.playSound();
                }
            }
            if (moving) {
                updateBoatScroll();
                // The boat moves 4 pixels every fourth tick, so a crossing from 84 to 48 takes 9
                // moves, and passengers aboard take the travel direction as their side.
                if (menuTick++ > 2) {
                    menuTick = 0;
                    Passenger.globalTick++;
                    if (boatDirection == 0) {
                        setBoatRowers(0);
                        boatX -= 4;
                        // boatX is the horizontal position: 84 at one bank, 48 at the other,
                        // moving 4 px per step. The arrival bank is checked with the boat's load
                        // included.
                        if (boatX <= 48) {
                            moving = false;
                            boatX = 48;
                            checkCrossing(leftBank, true);
                        }
                    } else if (boatDirection == 1) {
                        boatX += 4;
                        setBoatRowers(1);
                        if (boatX >= 84) {
                            moving = false;
                            boatX = 84;
                            checkCrossing(rightBank, true);
                        }
                    }
                }
            } else {
                // Left and right, also key codes 32 and 128, move cursorIndex within 0 to 5 over
                // the flat list built by rebuildPieceOrder.
                if (isKeyDown(KEY_LEFT) || isKeyDown(32)) {
                    if (cursorIndex > 0) {
                        cursorIndex--;
                    }
                    rebuildPieceOrder();
                } else if (isKeyDown(KEY_RIGHT) || isKeyDown(128)) {
                    if (cursorIndex < 5) {
                        cursorIndex++;
                    }
                    rebuildPieceOrder();
                } else if (isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK) || isKeyDown(KEY_LEFT_SOFT)) {
                    if (activePiece != null) {
                        // Boarding needs an idle passenger (state 0), docked passengers only with
                        // the boat at 48 and the others only at 84, and a free seat; the seat goes
                        // into lane and state 1 starts the move.
                        if (activePiece.state == 0 && ((activePiece.docked && boatX == 48) || (!activePiece.docked && boatX == 84))) {
                            int k;
                            if ((k = findFreeSlot()) != -1) {
                                if (boatX == 48) {
                                    activePiece.side = 1;
                                } else {
                                    activePiece.side = 0;
                                }
                                activePiece.state = 1;
                                activePiece.lane = k;
                            }
                        } else if (activePiece.state == 2) {
                            if (boatX == 48) {
                                activePiece.side = 0;
                            } else {
                                activePiece.side = 1;
                            }
                            activePiece.state = 3;
                        }
                    }
                } else if (isKeyDown(KEY_NUM0) && (boatSlots[0] != null || boatSlots[1] != null) && canBoatLeave()) {
                    moving = true;
                    if (boatX <= 48) {
                        boatDirection = 1;
                        checkCrossing(leftBank, false);
                    } else {
                        boatDirection = 0;
                        checkCrossing(rightBank, false);
                    }
                }
                // Passengers update only while the boat is idle.
                for (int i = 0; i < rightBank.length; i++) {
                    if (rightBank[i] != null) {
                        rightBank[i].update();
                    }
                }

                for (int i = 0; i < leftBank.length; i++) {
                    if (leftBank[i] != null) {
                        leftBank[i].update();
                    }
                }

                for (int i = 0; i < boatSlots.length; i++) {
                    if (boatSlots[i] != null) {
                        boatSlots[i].update();
                    }
                }

                // Six passengers on leftBank is a win; the crossing data and images are dropped at
                // once, as releaseBoatGame does.
                if (countPieces(leftBank) == 6) {
                    boatMode = 1;
                    gameOver = false;
                    leftBank = null;
                    boatSlots = null;
                    rightBank = null;
                    activePiece = null;
                    riverImage = null;
                    boatImage = null;
                    mainImage = null;
                    ghostImage = null;
                    System.gc();
                }
            }
        } else if (boatMode == 1) {
            // Back from a failure enters the menu with resumeState CROSSING; retry restarts, which
            // shows the out-of-chances screen once attemptsLeft[2] is 0.
            if (gameOver) {
                if (isKeyDown(KEY_RIGHT_SOFT)) {
                    resumeState = CROSSING;
                    enterMenu(true);
                } else if (isKeyDown(KEY_LEFT_SOFT)) {
                    startBoatGame();
                }
            } else if (isKeyDown(KEY_OK) || isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_NUM5_MASK)) {
                // A win builds the ending first, then frees the crossing.
                buildEnding();
                releaseBoatGame();
            }
        } else if (boatMode == 2) {
            if (eatingCount <= 0) {
                boatMode = 1;
                gameOver = true;
                attemptsLeft[2]--;
                GameMIDlet.instance.sound.playSound();
            }
            for (int i = 0; i < rightBank.length; i++) {
                if (rightBank[i] != null) {
                    rightBank[i].update();
                }
            }

            for (int i = 0; i < leftBank.length; i++) {
                if (leftBank[i] != null) {
                    leftBank[i].update();
                }
            }

            for (int i = 0; i < boatSlots.length; i++) {
                if (boatSlots[i] != null) {
                    boatSlots[i].update();
                }
            }

        } else if (boatMode == 3 && gameIntroLines != null) {
            if (isKeyDown(KEY_LEFT_SOFT) || isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK)) {
                boatMode = 0;
                gameIntroLines = null;
                return;
            }
            if (isKeyDown(KEY_DOWN_PRESSED)) {
                if (introPage < introPageCount - 1) {
                    introPage++;
                }
            } else if (isKeyDown(KEY_UP_PRESSED) && introPage > 0) {
                introPage--;
            }
        }
    }

    /**
     * The boat leaves only when no bank passenger is mid-move (state other than 0) and no
     * passenger aboard is in state 3.
     */
    private boolean canBoatLeave() {
        for (int i = 0; i < leftBank.length; i++) {
            if (leftBank[i] != null && leftBank[i].state != 0) {
                return false;
            }
        }
        for (int i = 0; i < rightBank.length; i++) {
            if (rightBank[i] != null && rightBank[i].state != 0) {
                return false;
            }
        }
        for (int i = 0; i < boatSlots.length; i++) {
            if (boatSlots[i] != null && boatSlots[i].state == 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the crossing's passengers and images; startBoatGame reloads any image that is null.
     */
    private void releaseBoatGame() {
        leftBank = null;
        boatSlots = null;
        rightBank = null;
        activePiece = null;
        riverImage = null;
        boatImage = null;
        mainImage = null;
        ghostImage = null;
        System.gc();
    }

    /**
     * Counts imageIndex 0 against all other values. arriving false checks a bank alone, on
     * departure. arriving true adds the boat's occupants, on arrival. Following the intro rule, the
     * side fails when the non-zero count exceeds a non-zero count of zeros. 2 against 1 fails,
     * while 2 against 0 and 1 against 1 do not.
     */
    private void checkCrossing(Passenger passengers[], boolean arriving) {
        int i = 0;
        int j = 0;
        if (passengers != null) {
            for (int k = 0; k < passengers.length; k++) {
                if (passengers[k] != null) {
                    if (passengers[k].imageIndex == 0) {
                        i++;
                    } else {
                        j++;
                    }
                }
            }

        }
        if (!arriving) {
            if (j > i && i > 0) {
                boatLost();
            }
        } else {
            for (int l = 0; l < boatSlots.length; l++) {
                if (boatSlots[l] != null) {
                    if (boatSlots[l].imageIndex == 0) {
                        i++;
                    } else {
                        j++;
                    }
                }
            }

            if (j > i && i > 0) {
                boatLost();
            }
        }
    }

    /**
     * eatingCount 0 makes boat mode 2 turn into the failure screen on its next tick, after the
     * eating is set up here.
     */
    private void boatLost() {
        eatingCount = 0;
        // All three groups, both banks and the boat, are resolved, not only the one that failed
        // the check.
        resolveCollision(leftBank);
        resolveCollision(rightBank);
        resolveCollision(boatSlots);
        boatMode = 2;
    }

    /**
     * A two-element array is the boat: an imageIndex 1 passenger beside an imageIndex 0 one starts
     * eating and the other is removed. On a six-place bank, each imageIndex 1 passenger with slot
     * s removes the passenger at index s - 3, so slot 4 clears index 1.
     */
    private static void resolveCollision(Passenger passengers[]) {
        if (passengers.length == 2) {
            if (passengers[0] != null && passengers[0].imageIndex == 1 && passengers[1] != null && passengers[1].imageIndex == 0) {
                passengers[0].startEating();
                passengers[1] = null;
            } else if (passengers[1] != null && passengers[1].imageIndex == 1 && passengers[0] != null && passengers[0].imageIndex == 0) {
                passengers[1].startEating();
                passengers[0] = null;
            }
        } else {
            for (int i = 0; i < passengers.length; i++) {
                if (passengers[i] != null && passengers[i].imageIndex == 1 && passengers[passengers[i].slot - 3] != null) {
                    passengers[i].startEating();
                    passengers[passengers[i].slot - 3] = null;
                }
            }
        }
    }

    /**
     * Gives both boat occupants the boat's travel direction as their side.
     */
    private void setBoatRowers(int i) {
        if (boatSlots[0] != null) {
            boatSlots[0].side = i;
        }
        if (boatSlots[1] != null) {
            boatSlots[1].side = i;
        }
    }

    /**
     * Counts non-null entries; six on leftBank is the win test.
     */
    private static int countPieces(Passenger passengers[]) {
        int i = 0;
        for (int j = 0; j < passengers.length; j++) {
            if (passengers[j] != null) {
                i++;
            }
        }

        return i;
    }

    /**
     * Returns the first free seat, 0 before 1, or -1 when both are taken.
     */
    private int findFreeSlot() {
        int i = -1;
        if (boatSlots[0] == null) {
            i = 0;
        } else if (boatSlots[1] == null) {
            i = 1;
        }
        return i;
    }

    /**
     * Flattens the passengers in left bank, boat, right bank order, clears every highlight and
     * highlights the one at cursorIndex. It needs at least cursorIndex + 1 passengers across the
     * three arrays.
     */
    private void rebuildPieceOrder() {
        orderList = new Passenger[6];
        int i = 0;
        for (int j = 0; j < leftBank.length; j++) {
            if (leftBank[j] != null) {
                orderList[i++] = leftBank[j];
                leftBank[j].highlighted = false;
            }
        }

        for (int k = 0; k < boatSlots.length; k++) {
            if (boatSlots[k] != null) {
                orderList[i++] = boatSlots[k];
                boatSlots[k].highlighted = false;
            }
        }

        for (int l = 0; l < rightBank.length; l++) {
            if (rightBank[l] != null) {
                orderList[i++] = rightBank[l];
                rightBank[l].highlighted = false;
            }
        }

        activePiece = orderList[cursorIndex];
        activePiece.highlighted = true;
        orderList = null;
    }

    /**
     * Dialog screen: the stage picture over the dialog panel, and visibleLines rows of typed text
     * from y 107.
     */
    private void drawNoteList(Graphics graphics) {
        if (upperImage != null) {
            graphics.drawImage(upperImage, 0, 0, 0);
            graphics.drawImage(lowerImage, 0, upperImage.getHeight(), 0);
        }
        graphics.setGrayScale(0xFF);
        int i = firstLine;
        for (int j = 0; j < visibleLines && i < lines.length; i++, j++) {
            if (lines[i] != null && lines[i].length() > 0) {
                graphics.drawString(lines[i].toString(), 10, 107 + (i - firstLine) * fontHeight, 0);
            }
        }

        // Stage 108 overlays extraImage in the middle.
        if (stageId == 108) {
            graphics.drawImage(extraImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (!typing) {
            drawBottomBar(graphics, (byte) 2, null);
        }
    }

    private void updateNoteList() {
        // Same typing as updateNote, without '*' breaks, over a two-row window.
        if (typing) {
            if (menuTick++ > 0) {
                menuTick = 0;
                if (charIndex < message.length()) {
                    lines[lineIndex].append(message.charAt(charIndex++));
                } else {
                    typing = false;
                    lastLine = lineIndex;
                    // At the end the last two lines show: lastLine 4 gives firstLine 3.
                    if (lastLine > 1) {
                        firstLine = lastLine - 1;
                    }
                }
                if (lineIndex < totalLines - 1 && smallFont.stringWidth(lines[lineIndex].toString()) >= lineWidth) {
                    lineIndex++;
                    if (lineIndex > visibleLines - 1) {
                        firstLine++;
                    }
                }
            }
        } else if (isKeyDown(KEY_UP_PRESSED)) {
            if (firstLine > 0) {
                firstLine--;
            }
        } else if (isKeyDown(KEY_DOWN_PRESSED)) {
            if (firstLine < totalLines - visibleLines) {
                firstLine++;
            }
        } else if (isKeyDown(KEY_RIGHT_SOFT)) {
            // resumeState records this dialog state so the menu can return to it.
            resumeState = state;
            enterMenu(true);
        } else if (isKeyDown(KEY_LEFT_SOFT)) {
            // Left soft lists the answers chosen so far.
            buildAnswerList();
        } else {
            switch (state) {
                // A single-option entry, {""} in the tables, is a minigame stage: entries 7, 17
                // and 19 of chapter 1 and 4, 11 and 15 of chapter 2.
                case NPC_MESSAGE:
                    // Stages with several options wait for a number key from 1 to optionCount.
                    // Choice 3 at stage 103 stores -3 in answerFlags[0][3], negative until looked
                    // up.
                    if (optionCount > 1) {
                        byte choice = getPressedIndex();
                        if (choice > 0 && choice <= optionCount) {
                            answerFlags[chapter - 1][entry] = (byte) -choice;
                            message = "你选择了" + options[choice - 1] + "，按5键或方向中键立刻查看你的选择意味着什么,按0键继续行程";
                            prepareText(false);
                            setState(DIALOG_END);
                        }
                        // Multi-option stages never reach the minigame checks below.
                        return;
                    }
                    // Stages 107 and 204 open puzzle level 1. Stages 117 and 211 open level 2.
                    // Stages 119 and 215 open the river crossing. Each opens only on KEY_NUM0. The
                    // dialog image, reader and lines are dropped to free memory, the reader closed
                    // first. The reader is reopened by loadGame because it is null.
                    if ((stageId == 107 || stageId == 117 || stageId == 204 || stageId == 211) && isKeyDown(KEY_NUM0)) {
                        if (stageId == 117 || stageId == 211) {
                            startGame(2);
                        } else {
                            startGame(1);
                        }
                        if (listener != null) {
                            listener.stopTrack();
                        }
                        closeReader();
                        upperImage = null;
                        lines = null;
                        System.gc();
                    } else if ((stageId == 119 || stageId == 215) && isKeyDown(KEY_NUM0)) {
                        if (listener != null) {
                            listener.stopTrack();
                        }
                        startBoatGame();
                        closeReader();
                        upperImage = null;
                        lines = null;
                        System.gc();
                    }
                    break;
                case DIALOG_END:
                    if (isKeyDown(KEY_NUM0)) {
                        // Key 0 moves on: the stone door at stage 100 goes on to 101, the wooden
                        // door (2) jumps to chapter 2 at stage 200, and answer 1 at stage 101
                        // skips to 103.
                        if (stageId == 100 && Math.abs(answerFlags[chapter - 1][entry]) == 2) {
                            stageId = 200;
                        } else if (stageId == 101 && Math.abs(answerFlags[chapter - 1][entry]) == 1) {
                            stageId = 103;
                            try {
                                // Skipping stage 102 also skips its question record, so the
                                // sequential reader lands on stage 103's record.
                                reader.readUTF();
                            } catch (IOException e) {
                            }
                        } else {
                            stageId++;
                        }
                        GameMIDlet.instance.sound.playSound();
                        startLoading();
                    } else if (isKeyDown(KEY_OK) || isKeyDown(KEY_NUM5_MASK)) {
                        // returnState tells the query and answer screens which state to go back
                        // to.
                        returnState = DIALOG_END;
                        showAnswer(stageId);
                    }
                    break;
            }
        }
    }

    /**
     * Several stages share one picture: 105 to 107 use /105, 108 and 204 use /107; a stage not
     * listed loads an image named after its number.
     */
    private void loadStageImage() 
    {
        switch (stageId) {
            case STAGE_103:
            case STAGE_104:
                {
                    upperImage = loadImage("/103");
                    break;
                }
            case STAGE_105:
            case STAGE_106:
            case STAGE_107:
                {
                    upperImage = loadImage("/105");
                    break;
                }
            case STAGE_108:
            case STAGE_204:
                {
                    upperImage = loadImage("/107");
                    break;
                }
            case STAGE_109:
            case STAGE_110:
            case STAGE_111:
                {
                    upperImage = loadImage("/109");
                    break;
                }
            case STAGE_113:
            case STAGE_114:
                {
                    upperImage = loadImage("/113");
                    break;
                }
            case STAGE_116:
            case STAGE_117:
                {
                    upperImage = loadImage("/116");
                    break;
                }
            case STAGE_207:
            case STAGE_208:
                {
                    upperImage = loadImage("/207");
                    break;
                }
            case STAGE_206:
            case STAGE_212:
                {
                    upperImage = loadImage("/206");
                    break;
                }
            case STAGE_214:
            case STAGE_213:
                {
                    upperImage = loadImage("/213");
                    break;
                }
            case STAGE_119:
            case STAGE_215:
                {
                    upperImage = loadImage("/119");
                    break;
                }
            default:
                {
                    upperImage = loadImage("/" + stageId);
                }
        }
    }

    /**
     * Resets progress for a new run: stage 100, all answers cleared, 3 attempts per minigame. The
     * reader is closed and dropped so loadGame reopens the question file.
     */
    public final void resetGame() {
        stageId = 100;
        closeReader();
        answerFlags = new byte[][] { new byte[20], new byte[20] };
        attemptsLeft = new byte[] { 3, 3, 3 };
    }

    /**
     * Closes the question reader, if one is open, and drops it so loadGame reopens the file.
     */
    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ioe) {
            }
        }
        reader = null;
    }

    /**
     * Stage 300 rebuilds the ending. Otherwise stageId splits into chapter and entry, 214 giving
     * chapter 2, entry 14, to pick the option table and question.
     */
    public final void loadGame() throws Exception {
        if (stageId == 300) {
            buildEnding();
        } else {
            extraImage = null;
            upperImage = null;
            if (lowerImage == null) {
                lowerImage = loadImage("/dia");
            }
            if (stageId == 108) {
                extraImage = loadImage("/ext");
            }
            System.gc();
            chapter = stageId / 100;
            entry = stageId % 100;
            options = chapter == 1 ? choiceTexts[entry] : altChoiceTexts[entry];
            optionCount = options.length;
            loadStageImage();
            // The reader is reopened and moved forward entry records only when null or on a
            // chapter change; otherwise the next record is read in place, which relies on stages
            // advancing one at a time. After resetGame, stage 100 opens /q1.dat and reads record
            // 0.
            if (reader == null || chapter != lastChapter) {
                reader = new DataInputStream(getClass().getResourceAsStream("/q" + chapter + ".dat"));
                for (int j = 0; j < entry; j++) {
                    reader.readUTF();
                }

            }
            lastChapter = chapter;
            message = reader.readUTF();
            prepareText(false);
            introDone = false;
            listener.playTrack(0);
            setState(NPC_MESSAGE);
        }
    }

    /**
     * Estimates the line count as ceil(text width / lineWidth). A width of 250 with lineWidth 108
     * gives 3 lines. ending adds the two lines used by the ending's '*' breaks. It resets the
     * typing cursor so the text is revealed from the start.
     */
    private void prepareText(boolean ending) {
        int i = smallFont.stringWidth(message);
        totalLines = i % lineWidth == 0 ? i / lineWidth : i / lineWidth + 1;
        if (ending) {
            totalLines += 2;
        }
        lines = new StringBuffer[totalLines];
        for (int j = 0; j < totalLines; j++) {
            // lineCapacity is only the starting size of each buffer; the typing code appends until
            // the pixel width reaches lineWidth.
            lines[j] = new StringBuffer(lineCapacity);
        }

        firstLine = 0;
        charIndex = 0;
        lineIndex = 0;
        typing = true;
    }

    /**
     * Runs on the query thread from showAnswer: decodes resultCode as handleSendResult does, makes
     * the flag positive to mark it looked up, and plays a sound. It does nothing while committed
     * is true.
     */
    private void commitAnswer() {
        if (!committed) {
            int i = resultCode / 100;
            int j = resultCode % 100;
            byte answer = answerFlags[i - 1][j];
            answerFlags[i - 1][j] = (byte) Math.abs(answer);
            GameMIDlet.instance.sound.playSound();
        }
    }

    /**
     * Reads byte 0 of the "sms" record into loadedCount; with no record it stays 0.
     */
    private synchronized void loadSaveData() {
        byte[] bytes;
        if ((bytes = accessRecordStore(true, null, "sms")) != null) {
            loadedCount = bytes[0];
        }
    }

    /**
     * Stores loadedCount as the store's only byte; the title's loader thread calls it after each
     * step.
     */
    public final synchronized void saveLoadedCount() {
        accessRecordStore(false, new byte[] { loadedCount }, "sms");
    }

    /**
     * read true reads record 1, returning null if the store is empty or any call fails. read false
     * writes: it first deletes the whole store, then adds bytes as record 1 of the recreated
     * store. A write with null bytes does nothing. Every exception is swallowed.
     */
    static byte[] accessRecordStore(boolean read, byte[] bytes, String name) {
        byte[] result = null;
        if (bytes == null && !read) {
            return null;
        }
        if (!read) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception exception) {
            }
        }
        try {
            RecordStore store;

            // After the delete above, a write normally finds an empty store and adds record 1;
            // setRecord runs only if the store still had a record.
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                if (!read) {
                    store.addRecord(bytes, 0, bytes.length);
                }
            } else if (read) {
                // A read returns record 1, the one record the write path creates.
                result = store.getRecord(1);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return result;
    }

    // 游戏状态常量
    // ===============================
    // 状态
    private static final byte RESTART = 0;
    private static final byte TITLE = 1;
    private static final byte MENU = 2;
    private static final byte NPC_MESSAGE = 3;
    private static final byte SETTING = 5;
    private static final byte HELP = 6;
    private static final byte STORY_INTRO = 9;
    private static final byte DIALOG_END = 10;
    private static final byte SHOW_ANSWERS = 11;
    private static final byte ANSWER_VIEW = 12;
    private static final byte PUZZLE = 13;
    private static final byte CROSSING = 14;
    private static final byte SEND_SMS = 15;
    private static final byte ENDING = 16;
    private static final byte LOAD_DATA = 90;

    // 关卡
    private static final int STAGE_103 = 103;
    private static final int STAGE_104 = 104;
    private static final int STAGE_105 = 105;
    private static final int STAGE_106 = 106;
    private static final int STAGE_107 = 107;
    private static final int STAGE_108 = 108;
    private static final int STAGE_204 = 204;

    private static final int STAGE_109 = 109;
    private static final int STAGE_110 = 110;
    private static final int STAGE_111 = 111;
    private static final int STAGE_113 = 113;
    private static final int STAGE_114 = 114;
    private static final int STAGE_116 = 116;
    private static final int STAGE_117 = 117;

    private static final int STAGE_207 = 207;
    private static final int STAGE_208 = 208;
    private static final int STAGE_206 = 206;
    private static final int STAGE_212 = 212;
    private static final int STAGE_214 = 214;
    private static final int STAGE_213 = 213;
    private static final int STAGE_119 = 119;
    private static final int STAGE_215 = 215;

    // 按键
    private static final int KEY_UP_PRESSED = 2048;
    private static final int KEY_DOWN_PRESSED = 4096;
    private static final int KEY_LEFT = 8192;
    private static final int KEY_RIGHT = 16384;
    private static final int KEY_NUM0 = 2;

    // 特殊
    private static final int CODE_ENDING = 302;
    private static final int CODE_PUZZLE1 = 300;
    // ===============================

    int timeLeft = 0;
    int riverY = 40;
    //渡河游戏的当前阶段
    int boatMode = 0;
    /**
     * Ticks toward the next clock step.
     */
    int boatTicks;

    /**
     * World x of the boat: 84 at the start bank, 48 at the far bank, multiples of 4 in between.
     */
    public int boatX;
    public int boatBankY = 117;
    /**
     * 0 while heading from 84 to 48, 1 from 48 to 84; it also picks the boat's mirroring and the
     * scroll target.
     */
    public int boatDirection = 0;
    Image riverImage;
    Image boatImage;
    Image mainImage;
    Image ghostImage;
    /**
     * Six places per bank; rightBank starts full and six on leftBank wins.
     */
    Passenger leftBank[];
    /**
     * Two seats, filled through findFreeSlot.
     */
    Passenger boatSlots[];
    Passenger rightBank[];
    /**
     * Scratch list for rebuildPieceOrder, nulled after each use.
     */
    Passenger orderList[];
    /**
     * Position in rebuildPieceOrder's flat list, 0 to 5.
     */
    int cursorIndex;
    /**
     * Set to 3 at start and to 0 by boatLost; boatMode 2 turns into a loss when it is 0 or less.
     */
    int eatingCount;
    /**
     * Passenger under the cursor that confirm acts on.
     */
    Passenger activePiece;
    /**
     * Camera offset for the river, 0 to 48, eased by updateBoatScroll.
     */
    public int scrollX;

    /**
     * 108 pixels: the wrap width for typed text and the divisor in prepareText's line estimate.
     */
    int lineWidth = 128 - 20;

    /**
     * True while text is being revealed; the screens ignore keys until it ends.
     */
    boolean typing;
    String message;
    /**
     * One buffer per estimated line, filled by the typing code.
     */
    StringBuffer lines[];
    /**
     * Index in message of the next character to reveal.
     */
    int charIndex;
    /**
     * Line currently being filled.
     */
    int lineIndex;
    /**
     * Top line of the visible window.
     */
    int firstLine;
    int lastLine;
    /**
     * Estimated line count from prepareText; lineIndex never passes totalLines - 1.
     */
    int totalLines;
    int lineCapacity = 12;
    /**
     * Text rows shown on the dialog screen.
     */
    int visibleLines = 2;
    int optionCount;
    /**
     * Chapter and entry of the current stage, from stageId / 100 and stageId % 100.
     */
    int chapter;
    int entry;
    /**
     * Chapter of the open reader; loadGame reopens the file when the new chapter differs.
     */
    int lastChapter = 1;
    String[] options;
    /**
     * Piece types in the tray, negated once used.
     */
    private byte[] pieceTypes;

    /**
     * Screen to return to when the answer list is left.
     */
    private int savedState = 0;
    private Image holeImage;
    private Image cellImage;
    private Image playerImage;
    private Image appleImage;
    private Image grapeImage;
    private Image flowerImage;
    private Image skeletonImage;
    /**
     * Bottom-center of the player sprite; (x - boardLeft) >> 4 and (y - boardTop) >> 4 give its
     * cell.
     */
    private int playerX;
    private int playerY;
    private int piecesX;
    // 箭头选择区的左上角坐标
    private int piecesY;
    // 当前选中的箭头序号
    private int cursor;
    // 移动方向
    private int moveDirection;
    /**
     * Advances once per move step; % 3 picks the sprite column.
     */
    private int animFrame;
    /**
     * moveTable row being walked.
     */
    private int pieceIndex;
    /**
     * Next step in that row; a cell is checked after each even count.
     */
    private int moveStep;
    private int level;
    private int flickerCounter;
    Image pieceImages[];
    /**
     * Shared by both minigames' result screens: true is a failure, false a win.
     */
    private boolean gameOver;
    private boolean flickerOn = true;
    /**
     * Shared by both minigames: the player walking a piece's path, or the boat crossing.
     */
    public boolean moving = false;
    /**
     * One row per piece type (type - 1), each a list of direction codes. Every row has an even
     * length, so a path always ends on a whole cell; row 0, {3,3,3,3,0,0}, is two cells right then
     * one up.
     */
    private byte[][] moveTable = { { 3, 3, 3, 3, 0, 0 }, { 1, 1, 3, 3 }, { 0, 0, 2, 2, 2, 2 }, { 2, 2, 2, 2 }, { 2, 2, 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 3, 3, 3, 3 }, { 3, 3, 1, 1, 3, 3, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 2, 2, 2,
            2 } };
    /**
     * Intro page count, lines / 5 rounded up.
     */
    private int introPageCount;
    private int introPage;
    /**
     * Current puzzle layout; stepping on a cell sets it to 0.
     */
    private byte[][] board;
    private int boardLeft;
    private int boardTop;
    /**
     * Puzzle screen: 0 play, 1 result, 2 intro.
     */
    private int mode;
    private String[] gameIntroLines;
    boolean committed = false;

    /**
     * Chapter 1 options indexed by entry; answer n names option n - 1.
     */
    private String choiceTexts[][] = { { "石门", "木门" }, { "去下一站", "去阿里巴巴" }, { "进山洞", "去下一站" }, { "冷峻猎人", "逃犯", "善良山里人" }, { "古典大桌", "古典小桌", "现代大桌", "现代小桌" }, { "酒", "水", "牛奶" },
    { "一点不碎", "摔得粉碎", "摔破但可修补" }, { "" }, { "只是离开", "将饮料砸了", "火烧茅屋" }, { "翻过山去", "绕道过去" }, { "五小时", "十小时", "十五小时" }, { "不管,继续赶路", "送到家离开", "照料至康复" }, { "扔了", "带着上路" }, { "较矮", "不高不矮", "很高" }, { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, { "去目的地", "有水的方向" }, { "躲着他走", "站在一边", "与他搭话" }, { "" }, { "普通布衣", "零星嵌着玉片", "纯金丝制成" }, { "" } };
    /**
     * Chapter 2 options, indexed the same way by entry.
     */
    private String[][] altChoiceTexts = { { "青年", "中年", "老年" }, { "由他引路上船", "自己上船" }, { "危险的", "安全的" }, { "三天", "一年", "永远" }, { "" }, { "不喝", "一口喝光", "预知一年", "需要再用" },
    { "不进寺庙", "观察一会", "进寺庙" }, { "没窗户", "窗户小而少", "窗户大而多" }, { "1", "2", "3", "4", "5", "6", "7", "8", "9" }, { "广陵散", "后宫野史", "易筋经" }, { "拒绝对方", "接受对方留下" }, { "" }, { "大道", "小路" }, { "草鞋", "绣花布鞋", "金鞋" }, { "扔了", "包好带着" }, { "" } };

    /**
     * Top y of the first text row on the answer screens.
     */
    int lineY = 20;
    /**
     * Screen the query and answer views go back to.
     */
    private int returnState;
    /**
     * Lines from buildAnswerList, each starting with its three-digit key; null until built and
     * again after the list is left.
     */
    String[] selectedLines;
    /**
     * First entry of the visible five-entry window.
     */
    int selectedTop;
    int selectedIndex;
    /**
     * Current page of the answer text, from 0.
     */
    private int answerPage;
    private int answerPageCount;
    String[] answerLines;
}
