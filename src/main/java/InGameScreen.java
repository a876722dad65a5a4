/*
 * Runs the play side of a grid word-finding game: it paints the letter grid, HUD, timer, scrolling
 * ticker of clue words, tutorial overlays, result, word-list and win screens, and turns key
 * presses into cursor moves and screen changes. The static state field picks the screen: 0 intro
 * popup, 1 play, 3 result, 6 word list, 11 popup over the grid, 12 overlay and 14 win. paint,
 * drawSoftKeys, handleKey, updateState and both soft-key handlers all branch on it. Most shared
 * data lives on the midlet: canvas holds grid, selector, timer and fade state, menuScreen holds
 * the chosen section slot and menus, and progress holds saved per-section statistics. Art is
 * dropped by releaseImages and reloaded per state by loadThemeImages, so each change of state that
 * needs new images is followed by loadThemeImages, and paint falls back to it when drawing throws.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class InGameScreen {
    /**
     * Current screen. It is static, so it is shared by every instance and the constructor resets
     * it. paint, the key handlers, drawSoftKeys and loadThemeImages all switch on it. Values other
     * than 0, 1, 3, 6, 11, 12 and 14 paint nothing and ignore input.
     */
    public static int state;
    /**
     * Popup texts from inGame_5.txt, indexed as [textIndex][variant]. drawPopupText and
     * drawSectionTitle read the row chosen by textIndex and the column passed in, which is usually
     * popupVariant from selectPopupIndex.
     */
    public String[][] inGameText;
    /**
     * Tutorial texts indexed by tutorial step; only column 0 is read. Row 10 is the text shown
     * when the left soft key opens the skip prompt during steps 1 to 7.
     */
    public String[][] tutPopUpText;
    public Image bonusImage;
    public Image overlayImage;
    public Image flamingTileImage;
    public int flameStartCol;
    public int flameEndCol;
    public int flameStartRow;
    public int flameEndRow;
    /**
     * Set when the grid is solved. updateState consumes it on the next fire press: it records the
     * result, moves to state 3 and clears it.
     */
    public boolean puzzleCompleted;
    /**
     * While set, state 1 paints a white screen with the popup text instead of the grid. Fire or
     * either soft key then restarts the puzzle, or finishes the section in a bonus round.
     */
    public boolean timeUp;
    public boolean flameBannerShown;
    public boolean flameBannerPending;
    public boolean goalBannerPending;
    public boolean freezeBannerShown;
    public boolean goalBannerShown;
    public boolean freezeBannerPending;
    /**
     * Compared in setRewardFlags for the late puzzles of slots 1 to 3, where the goal power-up is
     * granted only when this count equals 2 or 3.
     */
    public byte goalsFound = 0;
    /**
     * Reward counters checked by setRewardFlags on puzzles without a fixed reward. When one
     * reaches 2 its power-up is granted and it drops back to 0. startNextSection clears all three
     * when a section ends.
     */
    public byte flameWordCounter = 0;
    public byte glowCounter = 0;
    public byte goalCounter = 0;
    public boolean glowBannerShown;
    public boolean glowBannerPending;
    /**
     * True while the tutorial runs. Painting then uses the tutorial HUD and section 0 art, the
     * timer is hidden, and the cursor keys are ignored until step 6.
     */
    public boolean tutorialActive = false;
    /**
     * Chooses the exit at tutorial step 9: true returns to the menu the tutorial came from and
     * restores the saved cursor; false starts puzzle 0 of the selected section.
     */
    public boolean tutorialFromMenu;
    /**
     * Free-running counter whose parity switches the selector frame between the two cells of the
     * green line image, so the cursor blinks every frame.
     */
    public int blinkCounter;
    /**
     * Set only by updateState while tutorialActive is false; hands the next fire press to the
     * popup stage, which shows the four-power-up banner panels.
     */
    public boolean podiumRound;
    /**
     * In state 12, a non-podium round draws the power-up banner only while this is true.
     */
    public boolean showSecondPanel;
    public MainMidlet midlet;
    /**
     * Index into tutPopUpText and the case of drawTutorialStep. Steps 0 to 5 advance on fire or
     * the right key. Steps 6 and 7 need the cursor on a set cell. Step 8 advances on fire, and
     * step 9 ends the tutorial.
     */
    public int tutorialStep = 0;
    /**
     * Step saved when the skip prompt opens, so the right soft key can return to it.
     */
    public int savedTutorialStep = 0;
    /**
     * Bottom margin for the win screen score text; half of it is subtracted from screenHeight to
     * give the text y.
     */
    public int scoreTextOffset = 20;
    /**
     * Sprite frame counter for the win screen, cycling 0, 1, 2.
     */
    public int sparkleFrame = 0;
    /**
     * Source x of each confetti type inside the confetti sprite sheet. The same index is used in
     * the three arrays below, for example type 2 is the 4 by 15 cell starting at x 28, y 0.
     */
    public int[] confettiFrameX = {0, 14, 28, 32, 37, 42};
    public int[] confettiFrameY = {0, 0, 0, 0, 0, 0};
    public int[] confettiFrameWidths = {14, 14, 4, 5, 5, 5};
    public int[] confettiFrameHeights = {13, 13, 15, 3, 4, 4};
    /**
     * Frames since the last drift reshuffle. updateConfetti reshuffles at ticks 10, 20 and 30,
     * then starts again from 0.
     */
    public int confettiTicks;
    /**
     * Per-piece motion, type and position arrays, all confettiCount long. initConfetti reallocates
     * them, so updateConfetti and drawConfetti must not run before it.
     */
    public int[] confettiFallSpeeds;
    public int[] confettiDriftSpeeds;
    public int[] confettiTypes;
    public int[] confettiX;
    public int[] confettiY;
    /**
     * Number of confetti pieces. It also sets the index ranges of the three drift reshuffles.
     */
    public static int confettiCount = 60;
    public static int confettiTypeCount = 6;
    /**
     * Horizontal speed range in pixels per frame. The extremes are also forced onto pieces that
     * touch a side edge, which turns them around.
     */
    public static int confettiMinDrift = -2;
    public static int confettiMaxDrift = 2;
    /**
     * Vertical speed range in pixels per frame. Every piece falls by at least 2.
     */
    public static int confettiMinFall = 2;
    public static int confettiMaxFall = 4;
    /**
     * Frame counts at which updateConfetti gives a random block of pieces new drift speeds.
     * Reaching the third one also restarts the count.
     */
    public static int driftTickA = 10;
    public static int driftTickB = 20;
    public static int driftTickC = 30;
    /**
     * Origin of the area where confetti is first placed. initConfetti sets it to 0,0, so pieces
     * start anywhere on the screen.
     */
    public int confettiOriginX;
    public int confettiOriginY;
    /**
     * Shared generator for confetti and the random popup choice in selectPopupIndex.
     */
    public static Random random = new Random();
    /**
     * Frame of the flash star animation, 0 or 1. Passing 1 picks a new random star position.
     */
    public int flashPhase = 0;
    /**
     * Counts calls to paintFlashStar from 0 to 10. The phase advances on each even count.
     */
    public int flashTick = 0;
    /**
     * Position and size of the current flash star. paintFlashStar refreshes the size from the
     * image on every call.
     */
    public int flashX;
    public int flashY;
    public int flashHalfWidth;
    public int flashHeight;
    public int flashOffset;
    /**
     * Top-left of the section and puzzle title on the word-list screen.
     */
    public int titleX = 43;
    public int titleY = 35;
    /**
     * Counter from 0 to 20. The GOODIE COLLECTED line on the result screen is drawn on its even
     * values, so it blinks.
     */
    public byte goodieBlinkTick = 0;
    /**
     * Set by recordPuzzleResult when the section score passes the goodie threshold. On the result
     * screen the right soft key then opens the goodie menu instead of the next puzzle.
     */
    public boolean goodieCollected = false;
    /**
     * Cell chosen by the last drawDigit call; only used inside that call.
     */
    public int digitIndex = 0;
    /**
     * Strip of eleven small digit cells used by the timers. freezeDigitImage is the larger strip
     * of the same layout.
     */
    public Image digitImage;
    public Image freezeDigitImage;
    /**
     * Source x of each small digit cell: eleven cells, each 5 pixels wide. Indices 0 to 9 are the
     * digits. Index 10, at x 50, is what parseDigit returns for any other character, such as the
     * ':' in the timer.
     */
    public int[] digitSourceX = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    public int[] digitWidths = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public int digitHeight = 9;
    /**
     * Source x of the large digit cells, 14 pixels apart and 23 tall. drawDigit style 2 uses them.
     */
    public int[] freezeDigitSourceX = {0, 14, 28, 42, 56, 70, 84, 98, 112, 126, 140};
    public int[] freezeDigitWidths = {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14};
    public int freezeDigitHeight = 23;
    /**
     * Top-left of the play screen timer. The seconds are drawn 25 pixels to its right.
     */
    public int timerX = 111;
    public int timerY = 10;
    /**
     * Counts 0 to 9 on every play frame and wraps to 0.
     */
    public int timerTick = 0;
    public Image hudImage;
    public Image gridImage;
    public Image selectionBoxImage;
    public Image tickerTapeImage;
    public Image bonusHudImage;
    public Image tutorialHudImage;
    public Image backgroundImage;
    public Image listBackgroundImage;
    public Image podiumWatermarkImage;
    public Image podiumSelectionImage;
    public Image podiumTickerImage;
    public Image podiumGridImage;
    public Image winBackgroundImage;
    public Image flashStarImage;
    public Image confettiImage;
    /**
     * Fixed screen positions of the HUD, grid, podium panel, ticker tape, section band and word
     * popup. The painters below place their images at these values.
     */
    public int hudX = 16;
    public int hudY = 3;
    public int gridX = 17;
    public int gridY = 32;
    public int podiumPanelY = 23;
    public int tickerY = 194;
    public int bandY = 32;
    public int bandTopY = 21;
    public int bandHeight = 153;
    public int bandBottomY = 170;
    public int popupY = 90;
    /**
     * Cell outlined by the random grid highlight. highlightActive arms it, and highlightTicks
     * counts the outlines shown.
     */
    public int highlightRow;
    public int highlightCol;
    public boolean highlightActive = false;
    public int highlightTicks;
    /**
     * Counter from 0 to 39 that pulses the ticker outline at tutorial step 1: the first colour on
     * every fourth tick, the second otherwise.
     */
    public int tutorialArrowTick = 0;
    /**
     * Arrow position for tutorial step 1, pointing at the ticker. The second pair is used at step
     * 2, pointing at the grid.
     */
    public int tutorialArrowX1 = 150;
    public int tutorialArrowY1 = 165;
    public int tutorialArrowX2 = 150;
    public int tutorialArrowY2 = 10;
    public Image arrowImage;
    /**
     * Rectangle outlined on the current tutorial step. The step painters overwrite it from gridX,
     * gridY and the canvas cell size.
     */
    public int tutorialFrameX = 80;
    public int tutorialFrameY = 120;
    public int tutorialFrameW = 20;
    public int tutorialFrameH = 20;
    /**
     * Arrow sprites for the tutorial. Up to three are drawn at once, at step 4.
     */
    public Sprite[] tutorialSprites = new Sprite[4];
    /**
     * True while the tutorial skip prompt is open. The step banner is then replaced by one drawn
     * lower, and the right soft key closes the prompt.
     */
    public boolean tutPopupShown = false;
    /**
     * Geometry of the bonus timer bar under the bonus HUD. The filled length is bonusTicks times
     * barUnitWidth.
     */
    public int barX = 8;
    public int barY = 26;
    public int barHeight = 3;
    public int barWidth = 166;
    public int barUnitWidth = 0;
    /**
     * Latched once bonusTicks passes the slot's limit, which makes the bar flash.
     */
    public boolean barFull;
    /**
     * Frames the word list banner has been up. The banner closes after 40.
     */
    public int wordBannerTick = 0;
    public boolean wordBannerShown = false;
    /**
     * When true the scrolling ticker is not drawn at all.
     */
    public boolean hideWordList = false;
    /**
     * Set by the first fire press of a podium puzzle, so that press only dismisses the intro and
     * does not act on the grid.
     */
    public boolean podiumIntroShown = false;
    /**
     * Phase of the band wave: 0 waiting, 1 wave running in, 2 wave running out mirrored, 4
     * counting down before pendingScreen is cleared. Phase 3 does nothing.
     */
    public byte waveState;
    public int waveTick = 0;
    /**
     * Alternating colours given to the ten bands by initWave.
     */
    public static int lightColor = 13421772;
    public static int darkColor = 10066329;
    public int[] bandColors = new int[10];
    /**
     * Per-band wave values. Phase 1 raises them in steps of 34 up to 136. Input is held until the
     * second-to-last band has reached 136.
     */
    public int[] bandValues = new int[10];
    /**
     * Amount all bands are reset to when a time-up popup is dismissed. Phase 2 subtracts half of
     * it from the lead band on each shift.
     */
    public int waveOffset;
    /**
     * Start positions of the five white bars of the power-up slide banner. The first two enter
     * from the left and the last three from the right.
     */
    public int slideBarX1 = -150;
    public int slideBarX2 = -130;
    public int slideBarY1 = 130;
    public int slideBarY2 = 167;
    public int slideBarHeight1 = 3;
    public int slideBarHeight2 = 2;
    public int slideBarX3 = 150;
    public int slideBarX4 = 140;
    public int slideBarX5 = 130;
    public int slideBarY3 = 127;
    public int slideBarY4 = 134;
    public int slideBarY5 = 172;
    public int slideBarHeight3 = 2;
    public int slideBarHeight4 = 32;
    public int slideBarHeight5 = 1;
    /**
     * Width of every slide bar.
     */
    public int slideBarWidth = 176;
    public int slideTextX = -20;
    public int slideTextY = 154;
    public int slideImageX = 250;
    public int slideImageY = 84;
    /**
     * Shift added to all parts of the slide banner while it slides out, 20 pixels per frame.
     */
    public int slideOffset = 0;
    /**
     * Keyframe index of the slide banner. Values 0 to 5 are fixed poses, 6 to 40 hold still, and
     * 41 to 50 slide out; after 50 it resets.
     */
    public byte slideState = 0;
    /**
     * Row of inGameText used by drawPopupText and drawSectionTitle. It is set before each popup,
     * for example 0 for a new puzzle, 9 after a bonus round, 14 for podium, 15 for the bonus start
     * and 16 during the bonus intro.
     */
    public int textIndex;
    public int popupTextIndex;
    /**
     * Column of inGameText for the current popup, taken from selectPopupIndex.
     */
    public int popupVariant;
    public boolean aimLineActive;
    /**
     * One flag per section slot 0 to 4. When the flag is set and puzzleIndex has reached 15, the
     * result screen starts the bonus round instead of another puzzle.
     */
    public boolean[] podiumReached;
    /**
     * Power-up flags raised by setRewardFlags for the next puzzle. resetFlags and resetLevelFlags
     * clear them.
     */
    public boolean glowPending;
    /**
     * True while the flame effect runs. Streaks are drawn over the ticker, the flame word is drawn
     * in the highlight font, and flaming tiles wait until it ends. updateStreaks clears it when
     * the streaks expire.
     */
    public boolean flameActive;
    public boolean flameWordPending;
    /**
     * Clue index of the flame word. Its tiles are drawn flaming once wordSolved reports it solved.
     */
    public byte flameWordIndex;
    /**
     * Streak slot picked by paintGameScreen for each flame bar.
     */
    public int randomSlot;
    /**
     * Per-slot counters from 0 to 7. drawStreakBar uses them to choose how many of the three flame
     * bars to draw.
     */
    private int[] streakCounts;
    /**
     * Frames since the flame streaks began. updateStreaks turns off the top, middle and low rows
     * as it passes its limits.
     */
    private int streakTick;
    private boolean showStreakHigh;
    private boolean showStreakMid;
    private boolean showStreakLow;
    /**
     * Runs the eleven-frame bonus flash animation. drawFlashPopup clears it after the last frame.
     */
    public boolean flashPopupActive;
    /**
     * Frame of the flash animation, 0 to 10.
     */
    public byte flashStep;
    /**
     * Cells of the bonus image as {x, y, width, height}, picked by the rect constants below.
     * drawFlashPopup clips to a cell and offsets the image so only that cell shows.
     */
    public int[][] popupRects;
    public static byte rectCenter = 0;
    public static byte rectSmallLeft = 1;
    public static byte rectTopRight = 2;
    public static byte rectMidLeft = 3;
    public static byte rectMid = 4;
    public static byte rectSideRight = 5;
    public static byte rectBottom = 6;
    /**
     * Turns on the border art and countdown drawn over the grid.
     */
    public boolean showBorderOverlay;
    /**
     * Countdown shown in tenths: drawBorderOverlay prints countdownValue / 10, so 150 shows as 15.
     * From -1 to -10 a translucent layer is drawn instead.
     */
    public int countdownValue;
    /**
     * Full-screen pixel buffer made on first use by drawBorderOverlay and reused after.
     */
    public int[] rgbBuffer;
    /**
     * Cells of the border overlay image as {x, y, width, height}, picked by the pitch constants
     * below.
     */
    public int[][] pitchRects;
    public static byte pitchTop = 0;
    public static byte pitchBottom = 1;
    public static byte pitchLeft = 2;
    public static byte pitchRight = 3;

    /**
     * Needs midlet.canvas and its textRenderer already built, because both text tables are loaded
     * here. It also sets the static state back to 0.
     */
    public InGameScreen(MainMidlet midlet) {
        popupVariant = 0;
        aimLineActive = false;
        podiumReached = new boolean[]{false, false, false, false, false};
        flameWordPending = true;
        streakCounts = new int[8];
        streakTick = 0;
        showStreakHigh = true;
        showStreakMid = true;
        showStreakLow = true;
        flashStep = 0;
        // Seven bonus-image cells {x, y, width, height}, in the order of rectCenter to rectBottom.
        popupRects = new int[][]{{0, 0, 37, 46}, {37, 0, 60, 44}, {97, 0, 44, 35}, {62, 95, 46, 10}, {0, 73, 62, 25},
                {62, 73, 74, 22}, {0, 46, 104, 27}};
        countdownValue = 150;
        // Five overlay cells {x, y, width, height}. drawBorderOverlay uses the first four through
        // pitchTop to pitchRight.
        pitchRects = new int[][]{{0, 0, 176, 36}, {0, 36, 176, 35}, {0, 105, 33, 137}, {33, 105, 32, 137}, {0, 71, 152, 34}};
        this.midlet = midlet;
        state = 0;
        inGameText = midlet.canvas.textRenderer.loadTable("inGame_5.txt");
        tutPopUpText = midlet.canvas.textRenderer.loadTable("tutPopUp.txt");
        // Fills the array so the tutorial painters can call draw on any of the four arrows without
        // a null check.
        for (int i = 0; i < tutorialSprites.length; i++) {
            tutorialSprites[i] = new Sprite();
        }
    }

    /**
     * Paints the current screen. Every state except 0 and 12 reaches a break or return. The outer
     * catch is a recovery path and not an error report.
     */
    public final void paint(Graphics g) {
        try {
            switch (state) {
                case 0:
                    drawPopupBackground(g);
                    // Leaves the intro on every tenth frame only, so the popup stays up for at
                    // least part of ten frames. The cache is emptied and reloaded with entries 0
                    // and 10 before state 1 paints.
                    if (midlet.canvas.frameCounter % 10 == 0) {
                        midlet.canvas.pendingScreen = -1;
                        midlet.canvas.clearCache();
                        midlet.canvas.ensureCached(0);
                        midlet.canvas.ensureCached(10);
                        state = 1;
                        break;
                    }
                    return;
                case 1:
                    // After time runs out the grid is replaced by the popup on white. Every tenth
                    // frame resetLevel(false) is called again while timeUp stays set.
                    if (timeUp) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        drawPopupText(g, popupVariant);
                        if (midlet.canvas.frameCounter % 10 == 0) {
                            midlet.canvas.resetLevel(false);
                        }
                    } else {
                        paintGameScreen(g);
                    }
                    // Tutorial overlays are drawn after the grid so they sit on top. The tutorial
                    // step logic also runs here, including the exit at step 9.
                    if (tutorialActive) {
                        drawTutorialStep(g, tutorialStep);
                        break;
                    }
                    return;
                case 3:
                    paintGoalScreen(g);
                    break;
                case 6:
                    paintWordListScreen(g);
                    break;
                case 11:
                    // The popup band is drawn over a live grid. Errors are only logged, so the
                    // state stays 11 until updateState sends it back to play.
                    try {
                        paintGameScreen(g);
                        paintPopupFrame(g);
                        break;
                    } catch (Exception e) {
                        System.out.println("in catch of FOUR_WORD_COMPLETED " + e);
                        break;
                    }
                case 12:
                    // In state 12 control returns straight away and skips the outer catch path.
                    paintCompletionOverlay(g);
                    return;
                case 14:
                    paintWinScreen(g);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception from the painters, usually an image that releaseImages has set to
            // null, reloads the art for the current state and selected theme. The current frame is
            // lost.
            loadThemeImages(midlet.menuScreen.selectedSlot);
        }
    }

    /**
     * Zeroes the four saved statistics of the selected section. Cumulative points in menuScreen
     * are not recomputed here.
     */
    public final void clearSectionStats() {
        midlet.progress.puzzlesSolved[midlet.menuScreen.selectedSlot] = 0;
        midlet.progress.bestTimes[midlet.menuScreen.selectedSlot] = 0;
        midlet.progress.sectionScores[midlet.menuScreen.selectedSlot] = 0;
        midlet.progress.totalTimes[midlet.menuScreen.selectedSlot] = 0;
    }

    /**
     * Adds the finished puzzle to the saved statistics of the selected slot and recomputes the
     * total points. It may also grant a goodie. Call it once per completed puzzle, because sums
     * and counts are added, not set.
     */
    private void recordPuzzleResult() {
        int slot = 0;
        // Maps selectedSlot onto 0 to 4. Any other value falls back to slot 0.
        if (midlet.menuScreen.selectedSlot == 0) {
            slot = 0;
        } else if (midlet.menuScreen.selectedSlot == 1) {
            slot = 1;
        } else if (midlet.menuScreen.selectedSlot == 2) {
            slot = 2;
        } else if (midlet.menuScreen.selectedSlot == 3) {
            slot = 3;
        } else if (midlet.menuScreen.selectedSlot == 4) {
            slot = 4;
        }
        // Podium and bonus puzzles (section types 5 and 6) add score and time but do not count as
        // solved puzzles.
        if (midlet.canvas.sectionType != 5 && midlet.canvas.sectionType != 6) {
            midlet.progress.puzzlesSolved[slot]++;
        }
        midlet.progress.sectionScores[slot] += midlet.canvas.roundPoints;
        // A best time of 0 means none has been recorded, so the first result always fills it.
        // After that only a shorter time replaces it.
        if (midlet.progress.bestTimes[slot] == 0) {
            midlet.progress.bestTimes[slot] = midlet.canvas.timeTaken;
        } else if (midlet.progress.bestTimes[slot] > midlet.canvas.timeTaken) {
            midlet.progress.bestTimes[slot] = midlet.canvas.timeTaken;
        }
        midlet.progress.totalTimes[slot] += midlet.canvas.timeTaken;
        // Total points are rebuilt from all five section scores each time, so they always match
        // progress.sectionScores.
        midlet.menuScreen.points = 0;
        for (int i = 0; i < 5; i++) {
            midlet.menuScreen.points += midlet.progress.sectionScores[i];
        }
        // a goodie is earned each time the section score passes the next threshold
        if (midlet.progress.sectionScores[midlet.menuScreen.selectedSlot] > midlet.canvas.goodieThreshold
                && midlet.menuScreen.goodieClaimed[midlet.menuScreen.selectedSlot] < 3) {
            goodieCollected = true;
            // The threshold steps 2500, 5000, 7500 and then stays at 7500. Example: threshold 2500
            // and section score 2600 give a goodie and move the threshold to 5000.
            if (midlet.canvas.goodieThreshold <= 2500) {
                midlet.canvas.goodieThreshold = 5000;
            } else if (midlet.canvas.goodieThreshold <= 5000) {
                midlet.canvas.goodieThreshold = 7500;
            }
            // Goodies are stored three per slot, so the new one goes to slot * 3 + (claimed - 1).
            // For slot 2 and a second goodie that is index 7.
            byte claimed = ++midlet.menuScreen.goodieClaimed[midlet.menuScreen.selectedSlot];
            midlet.menuScreen.goodieUnlocked[midlet.menuScreen.selectedSlot * 3 + (claimed - 1)] = true;
        }
    }

    /**
     * State 12 draws the menu background and the power-up banner chosen by pendingScreen. A
     * non-podium round does so only while showSecondPanel is set; otherwise nothing is painted.
     */
    private void paintCompletionOverlay(Graphics g) {
        if (podiumRound) {
            g.drawImage(midlet.menuScreen.menuBackground, 0, 0, 0);
            drawPowerupText(g, midlet.canvas.pendingScreen);
            return;
        }
        if (showSecondPanel) {
            g.drawImage(midlet.menuScreen.menuBackground, 0, 0, 0);
            drawPowerupText(g, midlet.canvas.pendingScreen);
        }
    }

    /**
     * Draws the black popup band and then the text row for textIndex in popupVariant's column,
     * using font 1.
     */
    private void paintPopupFrame(Graphics g) {
        drawBlackBand(g);
        drawSectionTitle(g, popupVariant, 1);
    }

    private static int nextRandom() {
        return random.nextInt();
    }

    /**
     * Random int from min to max inclusive. The remainder lies in -(span-1)..span-1, and abs folds
     * it into 0..span-1. Example: min 2, max 4 gives span 3, remainder -2..2, abs 0..2, result
     * 2..4.
     */
    private static int randomInRange(int min, int max) {
        return Math.abs(nextRandom() % (max + 1 - min)) + min;
    }

    /**
     * Starts the confetti shower: speeds, types and start positions are random, with positions
     * anywhere on the screen. It must run before updateConfetti or drawConfetti.
     */
    private void initConfetti() {
        confettiTicks = 0;
        confettiOriginX = 0;
        confettiOriginY = 0;
        confettiFallSpeeds = new int[confettiCount];
        confettiDriftSpeeds = new int[confettiCount];
        confettiTypes = new int[confettiCount];
        confettiX = new int[confettiCount];
        confettiY = new int[confettiCount];
        for (int i = 0; i < confettiCount; i++) {
            confettiFallSpeeds[i] = randomInRange(confettiMinFall, confettiMaxFall);
            confettiDriftSpeeds[i] = randomInRange(confettiMinDrift, confettiMaxDrift);
            confettiTypes[i] = randomInRange(0, confettiTypeCount - 1);
            confettiX[i] = randomInRange(confettiOriginX, confettiOriginX + GameCanvas.screenWidth);
            confettiY[i] = randomInRange(confettiOriginY, confettiOriginY + GameCanvas.screenHeight);
        }
    }

    /**
     * Each piece is drawn through a clip the size of its sprite cell. The sheet is offset by the
     * cell's source position so only that cell shows, and the clip is reset to the full screen
     * after each piece.
     */
    private void drawConfetti(Graphics g) {
        for (int i = confettiCount - 1; i >= 0; i--) {
            g.setClip(confettiX[i], confettiY[i], confettiFrameWidths[confettiTypes[i]], confettiFrameHeights[confettiTypes[i]]);
            g.drawImage(confettiImage, confettiX[i] - confettiFrameX[confettiTypes[i]], confettiY[i] - confettiFrameY[confettiTypes[i]], Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /**
     * Advances every piece by its drift and fall speeds. Pieces are pushed back from the side
     * edges and wrapped from the bottom to the top, and every tenth tick a block of pieces gets
     * new random drift.
     */
    public final void updateConfetti() {
        confettiTicks++;
        for (int i = 0; i < confettiCount; i++) {
            // A piece past the left edge is given the full rightward drift, and one past the right
            // edge the full leftward drift, so pieces turn around at the sides.
            if (confettiX[i] < 0) {
                confettiDriftSpeeds[i] = confettiMaxDrift;
            } else if (confettiX[i] + confettiFrameWidths[confettiTypes[i]] > GameCanvas.screenWidth) {
                confettiDriftSpeeds[i] = confettiMinDrift;
            }
            // A piece below the screen restarts one cell height above the top, so it falls back
            // into view.
            if (confettiY[i] > GameCanvas.screenHeight) {
                confettiY[i] = -confettiFrameHeights[confettiTypes[i]];
            }
            confettiX[i] += confettiDriftSpeeds[i];
            confettiY[i] += confettiFallSpeeds[i];
        }
        // Tick 10 reshuffles pieces from a random start in 0..30 up to a random end in 30..60. For
        // example, 12 and 41 re-roll pieces 12 to 40.
        if (confettiTicks == driftTickA) {
            int leftEnd = randomInRange(0, confettiCount / 2);
            int rightStart = randomInRange(confettiCount / 2, confettiCount);
            for (int i = leftEnd; i < rightStart; i++) {
                confettiDriftSpeeds[i] = randomInRange(confettiMinDrift, confettiMaxDrift);
            }
            return;
        }
        if (confettiTicks == driftTickB) {
            // Tick 20 uses a narrower block: start in 15..30 and end in 45..60.
            int leftEnd = randomInRange(confettiCount / 4, confettiCount / 2);
            int rightStart = randomInRange(confettiCount / 2 + confettiCount / 4, confettiCount);
            for (int i = leftEnd; i < rightStart; i++) {
                confettiDriftSpeeds[i] = randomInRange(confettiMinDrift, confettiMaxDrift);
            }
            return;
        }
        if (confettiTicks == driftTickC) {
            int leftEnd = randomInRange(0, confettiCount / 2);
            int rightStart = randomInRange(confettiCount / 2 + confettiCount / 4, confettiCount);
            for (int i = leftEnd; i < rightStart; i++) {
                confettiDriftSpeeds[i] = randomInRange(confettiMinDrift, confettiMaxDrift);
            }
            // After the third reshuffle the tick count starts again, so the cycle repeats every 30
            // frames.
            confettiTicks = 0;
        }
    }

    /**
     * Win screen: background, fifteen flash stars, confetti, then the total points centred near
     * the bottom. Confetti only moves when updateConfetti is called.
     */
    private void paintWinScreen(Graphics g) {
        sparkleFrame++;
        if (sparkleFrame > 2) {
            sparkleFrame = 0;
        }
        g.drawImage(winBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // All fifteen calls share one star position and phase, so together they advance the star
        // animation by fifteen steps per frame.
        for (int i = 0; i < 15; i++) {
            paintFlashStar(g);
        }
        drawConfetti(g);
        midlet.canvas.ensureCached(10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "YOUR SCORE - " + midlet.menuScreen.points,
                GameCanvas.centerX, GameCanvas.screenHeight - scoreTextOffset / 2, Graphics.HCENTER | Graphics.TOP, 10);
    }

    /**
     * Draws the flash star through a clip half the image wide. The phase shifts the image by half
     * its width, and passing phase 1 picks a new random spot no lower than y 190.
     */
    private void paintFlashStar(Graphics g) {
        // Size is read again on each call, so the image must be loaded (state 14 art) or this
        // throws and paint reloads images.
        flashHalfWidth = flashStarImage.getWidth() / 2;
        flashHeight = flashStarImage.getHeight();
        if (flashPhase > 1) {
            flashPhase = 0;
            flashX = midlet.canvas.randomInt(GameCanvas.screenWidth);
            flashY = midlet.canvas.randomInt(190);
        }
        if (flashPhase == 0) {
            flashOffset = 0;
        } else {
            flashOffset = flashHalfWidth;
        }
        g.setClip(flashX, flashY, flashHalfWidth, flashHeight);
        g.drawImage(flashStarImage, flashX - flashOffset, flashY, Graphics.HCENTER | Graphics.TOP);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (flashTick % 2 == 0) {
            flashPhase++;
        }
        flashTick++;
        if (flashTick > 10) {
            flashTick = 0;
        }
    }

    /**
     * Word-list screen: title with section name and puzzle number, the laid-out word list, a
     * scroll bar with arrows when the list is longer than the view, and the time left.
     */
    private void paintWordListScreen(Graphics g) {
        g.drawImage(listBackgroundImage, 0, 0, 0);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.otherFonts[1],
                midlet.canvas.sectionNames[midlet.menuScreen.selectedSlot].toUpperCase() + " > Puzzle "
                + (midlet.canvas.puzzleIndex + 1), titleX, titleY, Graphics.TOP | Graphics.LEFT, 8);
        midlet.canvas.textRenderer.drawList(g, 80, 60, midlet.canvas.imageCache.fonts[1], Graphics.TOP | Graphics.LEFT, 10);
        // The bar and arrows appear only when wordCount is above visibleLines. The last entry of
        // the clue arrays is not a word, which is why counts use wordCount - 1.
        if (midlet.canvas.wordCount - 1 > midlet.canvas.textRenderer.visibleLines - 1) {
            g.setColor(255, 0, 0);
            // The bar height covers all visible lines, each 10 pixels plus lineGap. For example, 8
            // lines with a gap of 2 give 96 pixels.
            g.fillRect(166, 60, 1, (10 + midlet.canvas.textRenderer.lineGap) * midlet.canvas.textRenderer.visibleLines);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The up arrow shows once the list has scrolled, and the down arrow while more lines
            // remain below the view.
            if (midlet.canvas.textRenderer.scrollPos > 0) {
                ArrowIcon.draw(g, 0, 164, 57);
            }
            if (midlet.canvas.textRenderer.scrollPos < midlet.canvas.textRenderer.totalLines - midlet.canvas.textRenderer.visibleLines - 1) {
                ArrowIcon.draw(g, 1, 164, 60 + (10 + midlet.canvas.textRenderer.lineGap) * midlet.canvas.textRenderer.visibleLines);
            }
        }
        int timeY = GameCanvas.screenHeight - 15;
        // Splits the seconds left into minutes and seconds. Example: 75 gives "01:" and "15", and
        // 65 gives "01:" and "05" because seconds under 10 get a leading zero.
        int minutes = midlet.canvas.timeLeft / 60;
        int seconds = midlet.canvas.timeLeft % 60;
        if (!tutorialActive) {
            // Under 10 seconds the time is drawn on even frames only, so it blinks.
            if (midlet.canvas.timeLeft < 10) {
                if (midlet.canvas.frameCounter % 2 == 0) {
                    drawDigitString(g, 10, timeY, "0" + minutes + ":", 1);
                    if (seconds < 10) {
                        drawDigitString(g, 42, timeY, "0" + seconds, 1);
                        return;
                    }
                    drawDigitString(g, 42, timeY, String.valueOf(seconds), 1);
                    return;
                }
            } else {
                drawDigitString(g, 10, timeY, "0" + minutes + ":", 1);
                if (seconds < 10) {
                    drawDigitString(g, 42, timeY, "0" + seconds, 1);
                    return;
                }
                drawDigitString(g, 42, timeY, String.valueOf(seconds), 1);
            }
        }
    }

    /**
     * Result screen after a solved puzzle: section band, section name, puzzle number, time taken,
     * round score and grand total. GOODIE COLLECTED blinks when recordPuzzleResult granted one.
     */
    private void paintGoalScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawSectionBar(g, midlet.menuScreen.selectedSlot);
        midlet.canvas.ensureCached(10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Goal!!", GameCanvas.centerX, 35, Graphics.HCENTER | Graphics.TOP, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.sectionNames[midlet.menuScreen.selectedSlot],
                GameCanvas.centerX, 75, Graphics.HCENTER | Graphics.TOP, 10);
        // Podium and bonus rounds have no puzzle number, so the line is skipped for them.
        if (midlet.canvas.sectionType != 5 && !midlet.canvas.bonusRound) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                    "Puzzle : " + (midlet.canvas.puzzleIndex + 1), GameCanvas.centerX, 90, Graphics.HCENTER | Graphics.TOP, 10);
        }
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Time Taken ", 30, 110, Graphics.TOP | Graphics.LEFT, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Score ", 30, 125, Graphics.TOP | Graphics.LEFT, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Grand Total ", 30, 140, Graphics.TOP | Graphics.LEFT, 10);
        // Formats the time taken as 0m:ss. Example: 83 seconds gives ": 01:23", and 65 gives ":
        // 01:05".
        int minutes = midlet.canvas.timeTaken / 60;
        int seconds = midlet.canvas.timeTaken % 60;
        if (seconds < 10) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                    ": 0" + minutes + ":0" + seconds, 115, 110, Graphics.TOP | Graphics.LEFT, 10);
        } else {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                    ": 0" + minutes + ":" + seconds, 115, 110, Graphics.TOP | Graphics.LEFT, 10);
        }
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + midlet.canvas.roundPoints, 115, 125,
                Graphics.TOP | Graphics.LEFT, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + midlet.menuScreen.points, 115, 140,
                Graphics.TOP | Graphics.LEFT, 10);
        // The counter wraps after 20, and the text is drawn on even counts only, so it blinks.
        goodieBlinkTick++;
        if (goodieBlinkTick > 20) {
            goodieBlinkTick = 0;
        }
        if (goodieBlinkTick % 2 == 0 && goodieCollected) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "GOODIE COLLECTED", GameCanvas.centerX, 155, Graphics.HCENTER | Graphics.TOP, 10);
        }
    }

    /**
     * Draws a string of timer characters left to right. Style 1 advances 9 pixels per character
     * using the small strip, style 2 advances 16 using the large strip, and other styles draw
     * nothing.
     */
    private void drawDigitString(Graphics g, int x, int y, String digits, int style) {
        for (int i = 0; i < digits.length(); i++) {
            switch (style) {
                case 1:
                    drawDigit(g, digits.charAt(i), x + i * 9, y, style);
                    break;
                case 2:
                    drawDigit(g, digits.charAt(i), x + i * 16, y, style);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps '0' to '9' to their value. Every other character maps to 10, the extra cell at the end
     * of both digit strips.
     */
    private static int parseDigit(char ch) {
        if (ch == '0') {
            return 0;
        }
        if (ch == '1') {
            return 1;
        }
        if (ch == '2') {
            return 2;
        }
        if (ch == '3') {
            return 3;
        }
        if (ch == '4') {
            return 4;
        }
        if (ch == '5') {
            return 5;
        }
        if (ch == '6') {
            return 6;
        }
        if (ch == '7') {
            return 7;
        }
        if (ch == '8') {
            return 8;
        }
        if (ch != '9') {
            return 10;
        }
        return 9;
    }

    /**
     * Draws one cell of a digit strip. The clip is set to the cell, and the strip is shifted left
     * by the cell's source x so only that cell lands at x, y. Example: '3' in style 1 clips 5 by 9
     * at x and draws the strip at x - 15.
     */
    private void drawDigit(Graphics g, char ch, int x, int y, int style) {
        switch (style) {
            case 1:
                digitIndex = parseDigit(ch);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                g.setClip(x, y, digitWidths[digitIndex], digitHeight);
                g.drawImage(digitImage, x - digitSourceX[digitIndex], y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                break;
            case 2:
                digitIndex = parseDigit(ch);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                g.setClip(x, y, freezeDigitWidths[digitIndex], freezeDigitHeight);
                g.drawImage(freezeDigitImage, x - freezeDigitSourceX[digitIndex], y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenWidth);
                break;
            default:
                break;
        }
    }

    /**
     * Drops every image this screen and the canvas hold, frees the menu images and the canvas
     * cache, then asks for a collection. After this call any painter that needs art must wait for
     * loadThemeImages.
     */
    public final void releaseImages() {
        midlet.canvas.flamingWordImage = null;
        midlet.canvas.glowingWordImage = null;
        midlet.canvas.freezeWordImage = null;
        midlet.canvas.goalWordImage = null;
        arrowImage = null;
        tutorialHudImage = null;
        backgroundImage = null;
        gridImage = null;
        tickerTapeImage = null;
        selectionBoxImage = null;
        midlet.canvas.footballSmallImage = null;
        midlet.canvas.greenLineImage = null;
        // Menu images are freed here as well, so callers that return to the menu call loadMenu
        // afterwards.
        midlet.menuScreen.freeImages();
        midlet.canvas.clearCache();
        digitImage = null;
        freezeDigitImage = null;
        hudImage = null;
        bonusHudImage = null;
        tutorialHudImage = null;
        podiumWatermarkImage = null;
        listBackgroundImage = null;
        backgroundImage = null;
        bonusImage = null;
        overlayImage = null;
        flamingTileImage = null;
        podiumSelectionImage = null;
        podiumTickerImage = null;
        podiumGridImage = null;
        confettiImage = null;
        winBackgroundImage = null;
        flashStarImage = null;
        System.gc();
    }

    /**
     * Loads the play HUD, digit strips, theme selection box and flaming tile, keeping any already
     * loaded, and drops the tutorial-only images. Failures are silently ignored, which leaves the
     * field null for paint's recovery path.
     */
    private void loadHudImages() {
        arrowImage = null;
        tutorialHudImage = null;
        try {
            if (hudImage == null) {
                hudImage = Image.createImage("/hud.png");
            }
            System.gc();
            if (digitImage == null) {
                digitImage = Image.createImage("/digital_number.png");
            }
            System.gc();
            if (selectionBoxImage == null) {
                selectionBoxImage = Image.createImage("/theme" + midlet.menuScreen.selectedSlot + "/selection_box"
                        + midlet.menuScreen.selectedSlot + ".png");
            }
            System.gc();
            // Cache entry 11 is loaded between the images, so it sits alongside them in memory.
            midlet.canvas.ensureCached(11);
            if (freezeDigitImage == null) {
                freezeDigitImage = Image.createImage("/digits_Freeze.png");
            }
            System.gc();
            if (flamingTileImage == null) {
                flamingTileImage = Image.createImage("/flaming_word_tile.png");
            }
            System.gc();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Frees all art and reloads only what the current state needs, using theme in the theme paths.
     * Loading is in sequence with a collection after each image to keep peak heap low. An
     * IOException stops loading and leaves the remaining images null.
     */
    public final void loadThemeImages(int theme) {
        // Everything is released first, so each null check below is true for the fields that
        // releaseImages clears, and the full set for the state is loaded again.
        releaseImages();
        try {
            switch (state) {
                case 0:
                case 1:
                case 11:
                    // Normal and bonus grids use theme art. Podium puzzles (section type 5) load
                    // their own grid further down.
                    if (midlet.canvas.sectionType != 5) {
                        if (gridImage == null) {
                            gridImage = Image.createImage("/theme" + theme + "/grid"
                                    + theme + ".png");
                        }
                        System.gc();
                        if (tickerTapeImage == null) {
                            tickerTapeImage = Image.createImage("/theme" + theme
                                    + "/ticker_tape" + theme + ".png");
                        }
                        System.gc();
                        if (selectionBoxImage == null) {
                            selectionBoxImage = Image.createImage("/theme" + theme
                                    + "/selection_box" + theme + ".png");
                        }
                        System.gc();
                    }
                    // The timer is hidden during the tutorial, so the digit strips are skipped
                    // then.
                    if (!tutorialActive) {
                        if (freezeDigitImage == null) {
                            freezeDigitImage = Image.createImage("/digits_Freeze.png");
                        }
                        System.gc();
                        if (digitImage == null) {
                            digitImage = Image.createImage("/digital_number.png");
                        }
                        System.gc();
                    }
                    if (midlet.canvas.footballSmallImage == null) {
                        midlet.canvas.footballSmallImage = Image.createImage("/football_small.png");
                    }
                    if (midlet.canvas.greenLineImage == null) {
                        midlet.canvas.greenLineImage = Image.createImage("/green_line.png");
                    }
                    System.gc();
                    // The tutorial loads its own arrow, HUD and background and returns, so the
                    // podium, bonus and normal branches below never run for it.
                    if (tutorialActive) {
                        if (midlet.canvas.footballSmallImage == null) {
                            midlet.canvas.footballSmallImage = Image.createImage("/football_small.png");
                        }
                        if (gridImage == null) {
                            gridImage = Image.createImage("/theme" + theme + "/grid"
                                    + theme + ".png");
                        }
                        System.gc();
                        if (tickerTapeImage == null) {
                            tickerTapeImage = Image.createImage("/theme" + theme
                                    + "/ticker_tape" + theme + ".png");
                        }
                        System.gc();
                        if (selectionBoxImage == null) {
                            selectionBoxImage = Image.createImage("/theme" + theme
                                    + "/selection_box" + theme + ".png");
                        }
                        System.gc();
                        midlet.canvas.ensureCached(10);
                        if (arrowImage == null) {
                            arrowImage = Image.createImage("/arrowTutorial.png");
                        }
                        System.gc();
                        if (tutorialHudImage == null) {
                            tutorialHudImage = Image.createImage("/tut_hud.png");
                        }
                        System.gc();
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg.png");
                        }
                        System.gc();
                        midlet.canvas.ensureCached(0);
                        midlet.canvas.ensureCached(12);
                        System.gc();
                        return;
                    }
                    // Podium puzzles use podium art and return before the bonus and normal
                    // branches.
                    if (midlet.canvas.sectionType == 5) {
                        if (hudImage == null) {
                            hudImage = Image.createImage("/hud.png");
                        }
                        System.gc();
                        if (podiumWatermarkImage == null) {
                            podiumWatermarkImage = Image.createImage("/podium_watermark.png");
                        }
                        System.gc();
                        if (podiumSelectionImage == null) {
                            podiumSelectionImage = Image.createImage("/podium_selection_box.png");
                        }
                        System.gc();
                        if (podiumTickerImage == null) {
                            podiumTickerImage = Image.createImage("/podium_ticker_tape.png");
                        }
                        System.gc();
                        if (podiumGridImage == null) {
                            podiumGridImage = Image.createImage("/grid_podium.png");
                        }
                        System.gc();
                        midlet.canvas.ensureCached(10);
                        midlet.canvas.ensureCached(0);
                        return;
                    }
                    // A bonus round loads the bonus HUD and the bonus image used by the flash
                    // animation. Otherwise the normal background, HUD, selection box and flaming
                    // tile are loaded.
                    if (midlet.canvas.bonusRound) {
                        if (bonusHudImage == null) {
                            bonusHudImage = Image.createImage("/bonus_hud.png");
                        }
                        System.gc();
                        if (bonusImage == null) {
                            bonusImage = Image.createImage("/bonus.png");
                        }
                        System.gc();
                        midlet.canvas.ensureCached(8);
                        midlet.canvas.ensureCached(10);
                        midlet.canvas.ensureCached(0);
                    } else {
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/bg.png");
                        }
                        System.gc();
                        if (hudImage == null) {
                            hudImage = Image.createImage("/hud.png");
                        }
                        System.gc();
                        if (selectionBoxImage == null) {
                            selectionBoxImage = Image.createImage("/theme" + theme
                                    + "/selection_box" + theme + ".png");
                        }
                        System.gc();
                        midlet.canvas.ensureCached(0);
                        midlet.canvas.ensureCached(12);
                        midlet.canvas.ensureCached(11);
                        midlet.canvas.ensureCached(10);
                        if (flamingTileImage == null) {
                            flamingTileImage = Image.createImage("/flaming_word_tile.png");
                        }
                        System.gc();
                    }
                    // Both normal and bonus rounds end by making sure cache entries 0 and 11 are
                    // present.
                    midlet.canvas.ensureCached(0);
                    midlet.canvas.ensureCached(11);
                    return;
                // The result screen needs only the background and cache entries 0 and 11.
                case 3:
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/bg.png");
                    }
                    System.gc();
                    midlet.canvas.ensureCached(0);
                    midlet.canvas.ensureCached(11);
                    break;
                // The word list shows the time with the small digit strip, so the strips are
                // loaded alongside the list background.
                case 6:
                    if (listBackgroundImage == null) {
                        listBackgroundImage = Image.createImage("/list_bg.png");
                    }
                    System.gc();
                    if (digitImage == null) {
                        digitImage = Image.createImage("/digital_number.png");
                    }
                    System.gc();
                    if (freezeDigitImage == null) {
                        freezeDigitImage = Image.createImage("/digits_Freeze.png");
                    }
                    System.gc();
                    midlet.canvas.ensureCached(8);
                    midlet.canvas.ensureCached(10);
                    if (midlet.canvas.footballSmallImage == null) {
                        midlet.canvas.footballSmallImage = Image.createImage("/football_small.png");
                    }
                    System.gc();
                    return;
                // The win screen needs confetti, background and flash star. Other states load
                // nothing after the release.
                case 14:
                    if (confettiImage == null) {
                        confettiImage = Image.createImage("/confetti.png");
                    }
                    System.gc();
                    if (winBackgroundImage == null) {
                        winBackgroundImage = Image.createImage("/youwin_bg.png");
                    }
                    System.gc();
                    if (flashStarImage == null) {
                        flashStarImage = Image.createImage("/c_flash.png");
                    }
                    System.gc();
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the section band for slot: the band image at its top and bottom y, then a solid fill
     * in the slot's colour from bandY, bandHeight tall. If the band image for the slot is missing,
     * ensureTheme is asked to load it first.
     */
    public final void drawSectionBar(Graphics g, int slot) {
        if (midlet.canvas.imageCache.bandImages[slot] == null) {
            midlet.canvas.ensureTheme(slot);
        }
        g.drawImage(midlet.canvas.imageCache.bandImages[slot], 0, bandTopY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midlet.canvas.imageCache.bandImages[slot], 0, bandBottomY, Graphics.TOP | Graphics.LEFT);
        // Each of slots 0 to 4 has its own fill colour. Any other slot keeps the current colour.
        switch (slot) {
            case 0:
                g.setColor(11141120);
                break;
            case 1:
                g.setColor(351141);
                break;
            case 2:
                g.setColor(6723840);
                break;
            case 3:
                g.setColor(4211009);
                break;
            case 4:
                g.setColor(13212416);
                break;
            default:
                break;
        }
        g.fillRect(0, bandY, GameCanvas.screenWidth, bandHeight);
    }

    /**
     * Black band 30 pixels tall starting 15 pixels above centerY, with band image 5 centred on its
     * top and bottom edges. Example: an image 10 pixels high is drawn 5 pixels above each edge.
     */
    public final void drawBlackBand(Graphics g) {
        int bandTop = GameCanvas.centerY - 5 - 10;
        int upperY = bandTop - (midlet.canvas.imageCache.bandImages[5].getHeight() >> 1);
        int lowerY = bandTop + 30 - (midlet.canvas.imageCache.bandImages[5].getHeight() >> 1);
        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, upperY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, lowerY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.fillRect(0, bandTop, GameCanvas.screenWidth, 30);
    }

    /**
     * Same as drawBlackBand but 50 pixels tall, leaving room for the word list banner.
     */
    private void drawLargeBlackBand(Graphics g) {
        int bandTop = GameCanvas.centerY - 5 - 10;
        int upperY = bandTop - (midlet.canvas.imageCache.bandImages[5].getHeight() >> 1);
        int lowerY = bandTop + 50 - (midlet.canvas.imageCache.bandImages[5].getHeight() >> 1);
        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, upperY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, lowerY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.fillRect(0, bandTop, GameCanvas.screenWidth, 50);
    }

    /**
     * White screen plus the current popup text. Used by the intro state before play starts.
     */
    private void drawPopupBackground(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawPopupText(g, popupVariant);
    }

    /**
     * Draws the overlay for the given tutorial step: arrows, frames around the part being
     * explained, a sample ticker line and the step's text banner. Step 9 instead leaves the
     * tutorial, either into the first puzzle or back to the menu.
     */
    private void drawTutorialStep(Graphics g, int step) {
        midlet.canvas.ensureCached(10);
        switch (step) {
            case 0:
                // Step 0 is the welcome banner at screen centre, with no arrows or frames.
                drawTutorialBanner(g, GameCanvas.centerY);
                break;
            case 1:
                // The tick wraps at 40, and every fourth tick switches the ticker outline to the
                // first colour, so the outline pulses.
                tutorialArrowTick++;
                if (tutorialArrowTick >= 40) {
                    tutorialArrowTick = 0;
                }
                if (tutorialArrowTick % 4 == 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16750848);
                }
                // Outlines the ticker tape with its own image height, so tickerTapeImage must be
                // loaded.
                g.drawRect(0, tickerY, GameCanvas.screenWidth, tickerTapeImage.getHeight());
                if (!tutPopupShown) {
                    drawTutorialBanner(g, GameCanvas.centerY + 40);
                }
                tutorialSprites[0].draw(g, tutorialArrowX1, tutorialArrowY1 + 12, arrowImage);
                break;
            case 2:
                // Step 2 frames the whole grid, 141 by 141 pixels from the grid's top-left, and
                // points the second arrow at it.
                this.tutorialFrameX = gridX;
                this.tutorialFrameY = gridY;
                this.tutorialFrameW = 141;
                this.tutorialFrameH = 141;
                tutorialSprites[0].draw(g, tutorialArrowX2, tutorialArrowY2, arrowImage);
                drawSelectorFrame(g, this.tutorialFrameX - 1, this.tutorialFrameY - 1, this.tutorialFrameW, this.tutorialFrameH);
                if (!tutPopupShown) {
                    drawTutorialBanner(g, GameCanvas.centerY + 40);
                }
                break;
            case 3:
                {
                    // Steps 3 and 4 frame four cells of row 3 starting at column 3, measured from
                    // the selector position. The sample ticker line is drawn with one word drawn
                    // over it in the highlight font at x 60.
                    this.tutorialFrameX = midlet.canvas.selectorX + midlet.canvas.cellSize * 3;
                    this.tutorialFrameY = midlet.canvas.selectorY + midlet.canvas.cellSize * 3;
                    this.tutorialFrameW = midlet.canvas.cellSize * 4;
                    this.tutorialFrameH = midlet.canvas.cellSize;
                    tutorialSprites[0].draw(g, 120, 58, arrowImage);
                    drawSelectorFrame(g, this.tutorialFrameX - 1, this.tutorialFrameY - 1, this.tutorialFrameW, this.tutorialFrameH);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                            "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 10, 198, Graphics.TOP | Graphics.LEFT, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                    if (!tutPopupShown) {
                        drawTutorialBanner(g, GameCanvas.centerY + 40);
                    }
                    break;
                }
            case 4:
                {
                    this.tutorialFrameX = midlet.canvas.selectorX + midlet.canvas.cellSize * 3;
                    this.tutorialFrameY = midlet.canvas.selectorY + midlet.canvas.cellSize * 3;
                    this.tutorialFrameW = midlet.canvas.cellSize * 4;
                    this.tutorialFrameH = midlet.canvas.cellSize;
                    // Besides the row frame, step 4 frames a tall column strip and the cells of a
                    // diagonal at 4, 5 and 6, showing the directions a word can run.
                    int tutorialMidStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 3;
                    int tutorialMidStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 3;
                    int tutorialMidWidth = midlet.canvas.cellSize;
                    int tutorialMidHeight = midlet.canvas.cellSize * 4;
                    int tutorialSecondStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 4;
                    int tutorialSecondStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 4;
                    int tutorialSecondWidth = midlet.canvas.cellSize;
                    int tutorialSecondHeight = midlet.canvas.cellSize;
                    int tutorialThirdStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 5;
                    int tutorialThirdStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 5;
                    int tutorialThirdWidth = midlet.canvas.cellSize;
                    int tutorialThirdHeight = midlet.canvas.cellSize;
                    int tutorialFourthStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 6;
                    int tutorialFourthStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 6;
                    int tutorialFourthWidth = midlet.canvas.cellSize;
                    int tutorialFourthHeight = midlet.canvas.cellSize;
                    tutorialSprites[0].draw(g, 120, 58, arrowImage);
                    tutorialSprites[1].draw(g, 120, 115, arrowImage);
                    tutorialSprites[2].draw(g, 78, 115, arrowImage);
                    drawSelectorFrame(g, this.tutorialFrameX, this.tutorialFrameY - 1, this.tutorialFrameW, this.tutorialFrameH);
                    drawSelectorFrame(g, tutorialMidStartX, tutorialMidStartY - 1, tutorialMidWidth, tutorialMidHeight);
                    drawSelectorFrame(g, tutorialSecondStartX, tutorialSecondStartY - 1, tutorialSecondWidth, tutorialSecondHeight);
                    drawSelectorFrame(g, tutorialThirdStartX, tutorialThirdStartY - 1, tutorialThirdWidth, tutorialThirdHeight);
                    drawSelectorFrame(g, tutorialFourthStartX, tutorialFourthStartY - 1, tutorialFourthWidth, tutorialFourthHeight);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                            "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 10, 198, Graphics.TOP | Graphics.LEFT, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                    if (!tutPopupShown) {
                        // With more framed cells on screen, the banner sits 10 pixels lower than
                        // in steps 1 to 3.
                        drawTutorialBanner(g, GameCanvas.centerY + 50);
                    }
                    break;
                }
            case 5:
                {
                    // Step 5 frames four cells of a diagonal running back up and left from 3,3 to
                    // the selector's own cell.
                    int firstMidStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 3;
                    int firstMidStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 3;
                    int firstMidWidth = midlet.canvas.cellSize;
                    int firstMidHeight = midlet.canvas.cellSize;
                    int midStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 2;
                    int midStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 2;
                    int midWidth = midlet.canvas.cellSize;
                    int midHeight = midlet.canvas.cellSize;
                    int secondMidStartX = midlet.canvas.selectorX + midlet.canvas.cellSize * 1;
                    int secondMidStartY = midlet.canvas.selectorY + midlet.canvas.cellSize * 1;
                    int secondMidWidth = midlet.canvas.cellSize;
                    int secondMidHeight = midlet.canvas.cellSize;
                    int secondEndX = midlet.canvas.selectorX;
                    int secondEndY = midlet.canvas.selectorY;
                    int secondEndWidth = midlet.canvas.cellSize;
                    int secondEndHeight = midlet.canvas.cellSize;
                    tutorialSprites[0].draw(g, 35, 20, arrowImage);
                    drawSelectorFrame(g, firstMidStartX, firstMidStartY - 1, firstMidWidth, firstMidHeight);
                    drawSelectorFrame(g, midStartX, midStartY - 1, midWidth, midHeight);
                    drawSelectorFrame(g, secondMidStartX, secondMidStartY - 1, secondMidWidth, secondMidHeight);
                    drawSelectorFrame(g, secondEndX, secondEndY - 1, secondEndWidth, secondEndHeight);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                            "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 10, 198, Graphics.TOP | Graphics.LEFT, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                    if (!tutPopupShown) {
                        drawTutorialBanner(g, GameCanvas.centerY + 50);
                    }
                    break;
                }
            case 6:
                {
                    // Step 6 marks the target cell 3 cells right and down of the grid origin at
                    // 17,32. The player must move the cursor there before updateState moves on.
                    this.tutorialFrameX = 17 + midlet.canvas.cellSize * 3;
                    this.tutorialFrameY = 32 + midlet.canvas.cellSize * 3;
                    this.tutorialFrameW = midlet.canvas.cellSize;
                    this.tutorialFrameH = midlet.canvas.cellSize;
                    g.setColor(255, 255, 255);
                    int flamingX = this.tutorialFrameX;
                    int flamingY = this.tutorialFrameY;
                    int flamingWidth = this.tutorialFrameW;
                    int flamingHeight = this.tutorialFrameH;
                    g.drawRect(flamingX - 1, flamingY - 1, flamingWidth, flamingHeight);
                    g.drawRect(flamingX, flamingY, flamingWidth, flamingHeight);
                    // Always true inside this case; the blinking selector is drawn so the player
                    // can see the cursor moving.
                    if (step >= 6) {
                        blinkCounter++;
                        if (blinkCounter > 40) {
                            blinkCounter = 0;
                        }
                        if (blinkCounter % 2 == 0) {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 0);
                        } else {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 1);
                        }
                    }
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                            "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 10, 198, Graphics.TOP | Graphics.LEFT, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                    if (!tutPopupShown) {
                        drawTutorialBanner(g, GameCanvas.centerY + 50 + 12);
                    }
                    break;
                }
            case 7:
                {
                    // Step 7 frames the four-cell word, marks its first and last cells, and draws
                    // a line from the first cell's centre to the cursor's centre to show a
                    // selection being dragged.
                    this.tutorialFrameX = 17 + midlet.canvas.cellSize * 3;
                    this.tutorialFrameY = 32 + midlet.canvas.cellSize * 3;
                    this.tutorialFrameW = midlet.canvas.cellSize * 4;
                    this.tutorialFrameH = midlet.canvas.cellSize;
                    g.drawRect(this.tutorialFrameX, this.tutorialFrameY, this.tutorialFrameW, this.tutorialFrameH);
                    g.drawRect(this.tutorialFrameX + 1, this.tutorialFrameY + 1, this.tutorialFrameW, this.tutorialFrameH);
                    int goalPostStartX = this.tutorialFrameX;
                    int goalPostStartY = this.tutorialFrameY;
                    int goalPostWidth = midlet.canvas.cellSize;
                    int goalPostHeight = this.tutorialFrameH;
                    g.drawRect(goalPostStartX - 1, goalPostStartY - 1, goalPostWidth, goalPostHeight);
                    g.drawRect(goalPostStartX, goalPostStartY, goalPostWidth, goalPostHeight);
                    // The end post is three cells after the start, covering a four-letter word.
                    int goalPostEndX = this.tutorialFrameX + midlet.canvas.cellSize * 3;
                    g.drawRect(goalPostEndX - 1, goalPostStartY - 1, goalPostWidth, goalPostHeight);
                    g.drawRect(goalPostEndX, goalPostStartY, goalPostWidth, goalPostHeight);
                    g.drawLine(this.tutorialFrameX + midlet.canvas.cellSize / 2, this.tutorialFrameY + midlet.canvas.cellSize / 2, midlet.canvas.selectorX + midlet.canvas.cellSize / 2,
                            midlet.canvas.selectorY + midlet.canvas.cellSize / 2);
                    if (step >= 6) {
                        blinkCounter++;
                        if (blinkCounter > 40) {
                            blinkCounter = 0;
                        }
                        if (blinkCounter % 2 == 0) {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 0);
                        } else {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 1);
                        }
                    }
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                            "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ", 10, 198, Graphics.TOP | Graphics.LEFT, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                    if (!tutPopupShown) {
                        drawTutorialBanner(g, GameCanvas.centerY + 50 + 12);
                    }
                    tutorialSprites[0].draw(g, 120, 58, arrowImage);
                    break;
                }
            case 8:
                // Step 8 only updates the frame fields and shows the sample ticker. The four
                // selection boxes for this step are drawn by paintGameScreen.
                this.tutorialFrameX = midlet.canvas.selectorX + midlet.canvas.cellSize * 3;
                this.tutorialFrameY = midlet.canvas.selectorY + midlet.canvas.cellSize * 3;
                this.tutorialFrameW = midlet.canvas.cellSize * 3;
                this.tutorialFrameH = midlet.canvas.cellSize;
                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "SYLVAN         CHRISTIANO GOAL LOUIS GOAL SYLVAN GOAL TOMASZ",
                        10, 198, Graphics.TOP | Graphics.LEFT, 10);
                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], "GOAL", 60, 198, Graphics.TOP | Graphics.LEFT, 10);
                if (!tutPopupShown) {
                    drawTutorialBanner(g, GameCanvas.centerY + 50 + 12);
                }
                break;
            case 9:
                // tutorial finished: start the game, or go back to the menu it was opened from
                if (tutorialActive && !tutorialFromMenu) {
                    // Starting the real game: the tutorial flag is cleared before loadHudImages so
                    // its images are not reloaded. The level, reward flags and intro popup for
                    // puzzle 0 are set up, and state 0 takes over.
                    midlet.canvas.inTransition = false;
                    midlet.canvas.puzzleIndex = 0;
                    tutorialActive = false;
                    loadHudImages();
                    GameCanvas.currentScreen = 4;
                    resetLevelFlags();
                    setRewardFlags(midlet.menuScreen.selectedSlot);
                    midlet.canvas.resetLevel(false);
                    midlet.canvas.pendingScreen = 0;
                    midlet.canvas.fillRow(midlet.menuScreen.selectedSlot);
                    midlet.canvas.resetFade();
                    state = 0;
                    textIndex = 0;
                    popupVariant = selectPopupIndex(textIndex);
                    midlet.canvas.actionQueue.clear();
                    break;
                }
                if (tutorialActive && tutorialFromMenu) {
                    // Returning to the menu: the flag is cleared so the next tutorial defaults to
                    // starting a game. Menu 1 is opened on its third item, and the cursor saved
                    // before the tutorial is restored.
                    tutorialFromMenu = false;
                    GameCanvas.currentScreen = 3;
                    midlet.menuScreen.screenState = 0;
                    midlet.menuScreen.currentMenu = 1;
                    releaseImages();
                    midlet.menuScreen.loadMenu();
                    midlet.menuScreen.selectedIndex[midlet.menuScreen.currentMenu] = 2;
                    midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
                    // Queues action 0 only when sound is on and the menu was not opened from
                    // pause.
                    if (midlet.canvas.soundOn && !midlet.menuScreen.fromPause) {
                        midlet.canvas.actionQueue.add(0);
                    }
                    midlet.canvas.selectorX = midlet.canvas.savedCursorX;
                    midlet.canvas.selectorY = midlet.canvas.savedCursorY;
                    midlet.canvas.selectorCol = midlet.canvas.savedCursorCol;
                    midlet.canvas.selectorRow = midlet.canvas.savedCursorRow;
                    tutorialActive = false;
                }
                break;
            default:
                break;
        }
        // The skip prompt banner is drawn after the step overlay, lower on screen, so it sits on
        // top.
        if (tutPopupShown) {
            drawTutorialBanner(g, GameCanvas.centerY + 80);
        }
    }

    /**
     * Fills a black strip 40 pixels tall centred on y, writes TUTORIAL at the top of the screen,
     * then draws the text laid out in textRenderer centred on y.
     */
    private void drawTutorialBanner(Graphics g, int y) {
        midlet.canvas.ensureCached(10);
        g.setColor(0);
        g.fillRect(0, y - 20, GameCanvas.screenWidth, 40);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "TUTORIAL", GameCanvas.centerX, 10, Graphics.HCENTER | Graphics.TOP, 10);
        midlet.canvas.textRenderer.drawPanelCentredOn(g, midlet.canvas.imageCache.fonts[1], y, Graphics.HCENTER | Graphics.TOP, 10);
    }

    /**
     * Thick white frame built from four rectangles each shifted one pixel further right and down,
     * from -1 to +2. The frame is drawn about 3 pixels wider and taller than w by h.
     */
    private static void drawSelectorFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(255, 255, 255);
        g.drawRect(x - 1, y - 1, w, h);
        g.drawRect(x, y, w, h);
        g.drawRect(x + 1, y + 1, w, h);
        g.drawRect(x + 2, y + 2, w, h);
    }

    /**
     * Bonus round HUD: the bonus HUD image, a timer bar for slots 1 and 3, and the score and
     * words-found text.
     */
    private void drawScoreBar(Graphics g) {
        g.drawImage(bonusHudImage, GameCanvas.centerX, 0, Graphics.HCENTER | Graphics.TOP);
        if (midlet.menuScreen.selectedSlot == 1 || midlet.menuScreen.selectedSlot == 3) {
            // The bar latches full after 20 ticks in slot 1 and 60 in slot 3. barFull stays set
            // until something outside this method clears it.
            if (midlet.menuScreen.selectedSlot == 1 && midlet.canvas.bonusTicks > 20 || midlet.menuScreen.selectedSlot == 3 && midlet.canvas.bonusTicks > 60) {
                barFull = true;
            }
            // The bar is built from nested fills: a black strip, a wider outer track, a black
            // inner line and then the track again, giving a bevelled slot two pixels narrower per
            // layer.
            g.setColor(0);
            g.fillRect(0, barY - 1, GameCanvas.screenWidth, barHeight + 2);
            g.setColor(3355443);
            g.fillRect(barX - 2, barY, barWidth + 4, barHeight);
            g.setColor(0);
            g.fillRect(barX - 1, barY + 1, barWidth + 2, barHeight - 2);
            g.setColor(3355443);
            g.fillRect(barX, barY + 2, barWidth, barHeight - 4);
            // A full bar alternates between white and the fill colour on each frame.
            if (barFull) {
                if (midlet.canvas.frameCounter % 2 == 0) {
                    g.setColor(255, 255, 255);
                } else {
                    g.setColor(16763955);
                }
            } else {
                g.setColor(16763955);
            }
            // Fill length is bonusTicks times barUnitWidth. Example: 10 ticks at 3 pixels fill 30
            // pixels.
            g.fillRect(barX, barY + 2, midlet.canvas.bonusTicks * barUnitWidth, barHeight - 4);
        }
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.otherFonts[1], "SCORE : " + midlet.canvas.roundPoints, 107,
                3, Graphics.TOP | Graphics.LEFT, 8);
        // A negative found count is printed with a leading "0" and sits two pixels lower than the
        // normal line.
        if (midlet.canvas.foundCount < 0) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.otherFonts[1],
                    "WORDS : 0" + midlet.canvas.foundCount + "/" + (midlet.canvas.wordCount - 1),
                    107, 16, Graphics.TOP | Graphics.LEFT, 8);
            return;
        }
        // Shows found words against wordCount - 1. Example: wordCount 9 shows "/8".
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.otherFonts[1],
                "WORDS : " + midlet.canvas.foundCount + "/" + (midlet.canvas.wordCount - 1), 107,
                14, Graphics.TOP | Graphics.LEFT, 8);
    }

    /**
     * Paints the play screen in layers: background and HUD, section band and grid, timer, letters
     * with their marks, random highlight, ticker, selector and aim line, then flame streaks, flash
     * popup and border overlay. Last come the word banner and bonus intro, which draw even when
     * the grid is hidden.
     */
    private void paintGameScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        try {
            // Cell drawing starts one pixel left of the grid's home position. letterY starts at 34
            // and letterX at 18 for each row, matching gridX 17 and gridY 32 plus the glyph inset.
            int startX = midlet.canvas.homeX - 1;
            int startY = midlet.canvas.homeY;
            int letterY = 34;
            // Nothing of the grid is drawn while the canvas reports it was hidden or is waiting to
            // show. It is also skipped while it is both interrupted and input-locked; the counters
            // and banners below still run.
            if (!midlet.canvas.wasHidden && !midlet.canvas.pendingShow) {
                if (!midlet.canvas.interrupted || !midlet.canvas.inputLocked) {
                    // Background: podium puzzles get a black panel with a thin outline from
                    // podiumPanelY, bonus rounds a black screen, and others the background image.
                    if (midlet.canvas.sectionType == 5 && !tutorialActive) {
                        g.setColor(0);
                        g.fillRect(0, podiumPanelY, GameCanvas.screenWidth, 235);
                        g.setColor(38, 38, 38);
                        g.drawRect(1, podiumPanelY + 1, GameCanvas.screenWidth - 2, 233);
                    } else if (midlet.canvas.bonusRound) {
                        g.setColor(0);
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    } else {
                        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    // HUD: the tutorial HUD, the bonus score bar, or the normal HUD with "Puzzle"
                    // and either "Podium" or the puzzle number out of 15.
                    if (tutorialActive) {
                        g.drawImage(tutorialHudImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
                    } else if (midlet.canvas.bonusRound) {
                        drawScoreBar(g);
                    } else {
                        g.drawImage(hudImage, hudX, hudY, Graphics.TOP | Graphics.LEFT);
                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Puzzle", 44, 2, Graphics.HCENTER | Graphics.TOP, 10);
                        if (midlet.canvas.sectionType == 5) {
                            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Podium", 44, 14, Graphics.HCENTER | Graphics.TOP, 10);
                        } else {
                            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1],
                                    (midlet.canvas.puzzleIndex + 1) + " / 15", 44, 12, Graphics.HCENTER | Graphics.TOP, 10);
                        }
                    }
                    // While the flame runs, a black strip 62 pixels tall covers the area below the
                    // grid for the streaks.
                    if (flameActive) {
                        g.setColor(0);
                        g.fillRect(0, gridY + gridImage.getHeight() + 1, GameCanvas.screenWidth, 62);
                    }
                    // Grid and ticker art: podium art for podium puzzles, theme art otherwise. The
                    // normal path draws the selected section's band and the tutorial always draws
                    // band 0.
                    if (midlet.canvas.sectionType == 5 && !tutorialActive) {
                        g.drawImage(podiumWatermarkImage, GameCanvas.centerX, GameCanvas.centerY - podiumWatermarkImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                        g.drawImage(podiumGridImage, gridX, gridY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(podiumTickerImage, 0, tickerY, Graphics.TOP | Graphics.LEFT);
                    } else if (midlet.canvas.bonusRound && !tutorialActive) {
                        g.drawImage(gridImage, gridX, gridY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(tickerTapeImage, 0, tickerY, Graphics.TOP | Graphics.LEFT);
                    } else if (tutorialActive) {
                        drawSectionBar(g, 0);
                        g.drawImage(gridImage, gridX, gridY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(tickerTapeImage, 0, tickerY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawSectionBar(g, midlet.menuScreen.selectedSlot);
                        g.drawImage(gridImage, gridX, gridY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(tickerTapeImage, 0, tickerY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (!tutorialActive) {
                        // Same layout as the word list timer but at timerX, with the seconds 25
                        // pixels to the right, and the same blink under 10 seconds.
                        int minutes = midlet.canvas.timeLeft / 60;
                        int seconds = midlet.canvas.timeLeft % 60;
                        if (midlet.canvas.timeLeft < 10) {
                            if (midlet.canvas.frameCounter % 2 == 0) {
                                drawDigitString(g, timerX, timerY, "0" + minutes + ":", 1);
                                if (seconds < 10) {
                                    drawDigitString(g, timerX + 25, timerY, "0" + seconds, 1);
                                } else {
                                    drawDigitString(g, timerX + 25, timerY, String.valueOf(seconds), 1);
                                }
                            }
                        } else {
                            drawDigitString(g, timerX, timerY, "0" + minutes + ":", 1);
                            if (seconds < 10) {
                                drawDigitString(g, timerX + 25, timerY, "0" + seconds, 1);
                            } else {
                                drawDigitString(g, timerX + 25, timerY, String.valueOf(seconds), 1);
                            }
                        }
                    } else if (tutorialActive && tutorialStep >= 8 && !tutPopupShown) {
                        for (int i = 0; i < 4; i++) {
                            g.drawImage(selectionBoxImage, 17 + midlet.canvas.cellSize * 3 + i * midlet.canvas.cellSize, 32 + midlet.canvas.cellSize * 3, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Per cell, marks are drawn under the letter: found boxes, then the current
                    // path, then flaming tiles, then flash outlines. The letter is drawn last so
                    // it stays readable.
                    for (int row = 0; row < midlet.canvas.gridRows; row++) {
                        int letterX = 18;
                        for (int col = 0; col < midlet.canvas.gridCols; col++) {
                            // foundMarks of 1 marks a cell of a found word. Podium puzzles use the
                            // podium box, others the theme box drawn 2 pixels higher.
                            if (midlet.canvas.foundMarks[row][col] == 1 && !tutorialActive) {
                                if (midlet.canvas.sectionType == 5) {
                                    g.drawImage(podiumSelectionImage, startX + 2 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(selectionBoxImage, startX + 2 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize - 2, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            // Cells on the current path are filled with a 14 by 14 square in the
                            // section colour once a match has been held for more than one tick;
                            // unmatched paths show the selection box.
                            if (midlet.canvas.pathMarks[row][col] && !tutorialActive) {
                                if (midlet.canvas.selectionMatched) {
                                    if (midlet.canvas.matchTicks > 1) {
                                        if (midlet.menuScreen.selectedSlot == 5) {
                                            g.setColor(0);
                                        } else if (midlet.menuScreen.selectedSlot == 0) {
                                            g.setColor(11141120);
                                        } else if (midlet.menuScreen.selectedSlot == 1) {
                                            g.setColor(351141);
                                        } else if (midlet.menuScreen.selectedSlot == 2) {
                                            g.setColor(6723840);
                                        } else if (midlet.menuScreen.selectedSlot == 3) {
                                            g.setColor(4211009);
                                        } else if (midlet.menuScreen.selectedSlot == 4) {
                                            g.setColor(13212416);
                                        }
                                        g.fillRect(startX + 3 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize, 14, 14);
                                    }
                                } else if (midlet.canvas.sectionType == 5) {
                                    g.drawImage(podiumSelectionImage, startX + 2 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(selectionBoxImage, startX + 2 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize - 2, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            // Tiles marked 2 are drawn flaming only once the flame word is solved
                            // and the flame effect has ended.
                            if (midlet.canvas.flameMarks[row][col] == 2 && !flameActive && midlet.canvas.wordSolved[flameWordIndex]) {
                                g.drawImage(flamingTileImage, startX + 2 + col * midlet.canvas.cellSize, startY + 2 + row * midlet.canvas.cellSize, Graphics.TOP | Graphics.LEFT);
                            }
                            // On every third flash tick an outline is drawn. With flashActive it
                            // goes on every cell; otherwise only on cells in pathCells, which is
                            // indexed column first, unlike the row-first mark arrays.
                            if (midlet.canvas.flashPending && midlet.canvas.flashTicks % 3 == 0) {
                                if (midlet.canvas.flashActive) {
                                    g.setColor(255, 255, 255);
                                    g.drawRect(startX + 1 + col * midlet.canvas.cellSize, startY + 1 + row * midlet.canvas.cellSize, midlet.canvas.cellSize - 2,
                                            midlet.canvas.cellSize - 2);
                                } else if (midlet.canvas.pathCells[col][row]) {
                                    g.setColor(255, 255, 255);
                                    g.drawRect(startX + 1 + col * midlet.canvas.cellSize, startY + 1 + row * midlet.canvas.cellSize, midlet.canvas.cellSize - 2,
                                            midlet.canvas.cellSize - 2);
                                }
                            }
                            // Draws the first character of the cell's string at the running letter
                            // position, then resets the clip and colour that drawChar may have
                            // changed.
                            midlet.canvas.textRenderer.drawChar(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.cellLetters[row][col].charAt(0), letterX, letterY, 10);
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            g.setColor(255, 255, 255);
                            letterX += midlet.canvas.cellSize;
                        }
                        letterY += midlet.canvas.cellSize;
                    }
                    // While armed, the highlight cell is re-picked at random every frame.
                    if (highlightActive) {
                        highlightRow = midlet.canvas.randomByte(10);
                        highlightCol = midlet.canvas.randomByte(10);
                    }
                    // On even cycle ticks over an unfound cell, one outline is drawn and the
                    // highlight disarms. Every sixth outline drawn re-arms it at once.
                    if (midlet.canvas.cycleTicks % 2 == 0 && midlet.canvas.foundMarks[highlightRow][highlightCol] == 0 && highlightActive) {
                        highlightActive = false;
                        g.setColor(255, 255, 255);
                        g.drawRect(startX + 1 + highlightCol * midlet.canvas.cellSize, startY + 1 + highlightRow * midlet.canvas.cellSize, midlet.canvas.cellSize - 1, midlet.canvas.cellSize - 1);
                        highlightTicks++;
                        if (highlightTicks > 5) {
                            highlightTicks = 0;
                            highlightActive = true;
                        }
                    }
                    // scrolling word ticker
                    midlet.canvas.visibleWords = 7;
                    // clueX moves 2 pixels left per frame and is copied into scrollTextX, which
                    // the loop below then advances word by word. Example: clueX 40 becomes 38, and
                    // the first word is drawn at x 38.
                    midlet.canvas.scrollTextX = midlet.canvas.clueX -= 2;
                    // Words are drawn starting from clueIndex, so the ticker begins at the first
                    // word still in view.
                    midlet.canvas.wordCursor = midlet.canvas.clueIndex;
                    // Bonus rounds in slots 0 and 1 show a single centred word: slot 0 the current
                    // bonus word, slot 1 the unsolved word under unsolvedCursor.
                    if (midlet.canvas.bonusRound && midlet.menuScreen.selectedSlot == 0 && !tutorialActive) {
                        if (midlet.canvas.bonusWordIndex < midlet.canvas.wordCount - 1) {
                            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], midlet.canvas.clueWords[midlet.canvas.bonusWordIndex], GameCanvas.centerX, 198, Graphics.HCENTER | Graphics.TOP, 10);
                        }
                    } else if (midlet.canvas.bonusRound && midlet.menuScreen.selectedSlot == 1 && !tutorialActive) {
                        if (midlet.canvas.unsolvedIndices != null) {
                            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], midlet.canvas.clueWords[midlet.canvas.unsolvedIndices[midlet.canvas.unsolvedCursor]], GameCanvas.centerX, 198, Graphics.HCENTER | Graphics.TOP, 10);
                        }
                    } else if (!hideWordList) {
                        // Draws seven words in a row. Each word is followed by the small icon, and
                        // the x position advances by the word's width plus clueGap.
                        for (int i = 0; i < midlet.canvas.visibleWords; i++) {
                            if (!tutorialActive) {
                                // The cursor wraps at the last entry of the word array, so the row
                                // repeats from the first word.
                                if (midlet.canvas.wordCursor >= midlet.canvas.clueWords.length - 1) {
                                    midlet.canvas.wordCursor = 0;
                                }
                            } else if (midlet.canvas.wordCursor >= midlet.canvas.tutorialWords.length - 1) {
                                midlet.canvas.wordCursor = 0;
                            }
                            // The entry at wordCount - 1 is skipped and takes no space in the row.
                            if (midlet.canvas.wordCursor != midlet.canvas.wordCount - 1) {
                                if (tutorialActive) {
                                    if (tutorialStep <= 2) {
                                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.tutorialWords[midlet.canvas.wordCursor], midlet.canvas.scrollTextX, 198, Graphics.TOP | Graphics.LEFT,
                                                10);
                                    }
                                } else if (!midlet.canvas.wordSolved[midlet.canvas.wordCursor]) {
                                    // An unsolved flame word is drawn in font 2. Slot 2 in section
                                    // type 6 shows roster names in place of clue words.
                                    if (flameActive && midlet.canvas.wordCursor == flameWordIndex) {
                                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], midlet.canvas.clueWords[flameWordIndex], midlet.canvas.scrollTextX, 198, Graphics.TOP | Graphics.LEFT, 10);
                                    } else if (midlet.canvas.sectionType == 6 && midlet.menuScreen.selectedSlot == 2) {
                                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.rosterNames[midlet.canvas.wordCursor], midlet.canvas.scrollTextX, 198, Graphics.TOP | Graphics.LEFT,
                                                10);
                                    } else {
                                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.clueWords[midlet.canvas.wordCursor], midlet.canvas.scrollTextX, 198, Graphics.TOP | Graphics.LEFT,
                                                10);
                                    }
                                } else if (midlet.canvas.sectionType == 6 && midlet.menuScreen.selectedSlot == 2) {
                                    // Solved words use the section's own font, fonts[slot + 3], so
                                    // they stand out from unsolved ones.
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[midlet.menuScreen.selectedSlot + 3], midlet.canvas.rosterNames[midlet.canvas.wordCursor], midlet.canvas.scrollTextX,
                                            198, Graphics.TOP | Graphics.LEFT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[midlet.menuScreen.selectedSlot + 3], midlet.canvas.clueWords[midlet.canvas.wordCursor], midlet.canvas.scrollTextX,
                                            198, Graphics.TOP | Graphics.LEFT, 10);
                                }
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                // The tutorial shows the ticker only in steps 0 to 2 and loads the
                                // icon on demand. Play always draws it, so it relies on
                                // loadThemeImages having loaded it.
                                if (tutorialActive) {
                                    if (tutorialStep <= 2) {
                                        if (midlet.canvas.footballSmallImage == null) {
                                            midlet.canvas.footballSmallImage = Image.createImage("/football_small.png");
                                        }
                                        g.drawImage(midlet.canvas.footballSmallImage, midlet.canvas.scrollTextX - midlet.canvas.iconOffset, 196, Graphics.TOP | Graphics.LEFT);
                                    }
                                } else {
                                    g.drawImage(midlet.canvas.footballSmallImage, midlet.canvas.scrollTextX - midlet.canvas.iconOffset, 196, Graphics.TOP | Graphics.LEFT);
                                }
                                // The advance uses the width of the same array the word was drawn
                                // from, so spacing matches the text shown.
                                if (tutorialActive) {
                                    midlet.canvas.scrollTextX = midlet.canvas.scrollTextX + midlet.canvas.textRenderer.stringWidth(midlet.canvas.tutorialWords[midlet.canvas.wordCursor], 10) + midlet.canvas.clueGap;
                                } else if (midlet.canvas.sectionType == 6 && midlet.menuScreen.selectedSlot == 2) {
                                    midlet.canvas.scrollTextX = midlet.canvas.scrollTextX + midlet.canvas.textRenderer.stringWidth(midlet.canvas.rosterNames[midlet.canvas.wordCursor], 10) + midlet.canvas.clueGap;
                                } else {
                                    midlet.canvas.scrollTextX = midlet.canvas.scrollTextX + midlet.canvas.textRenderer.stringWidth(midlet.canvas.clueWords[midlet.canvas.wordCursor], 10) + midlet.canvas.clueGap;
                                }
                            }
                            midlet.canvas.wordCursor++;
                        }
                    }
                    // The selector is drawn first as frame 0, then the selection start cell as
                    // frame 1 while a selection is in progress. Finally the selector is drawn
                    // again with frame 0 or 1 depending on blinkCounter, so it blinks.
                    if (!tutorialActive) {
                        GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 0);
                        if (midlet.canvas.selecting) {
                            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, startX + (midlet.canvas.selStartCol - 1) * midlet.canvas.cellSize,
                                    startY - 1 + (midlet.canvas.selStartRow - 1) * midlet.canvas.cellSize, 1);
                        }
                        blinkCounter++;
                        if (blinkCounter % 2 == 0) {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 0);
                        } else {
                            GameCanvas.drawClipped(g, midlet.canvas.greenLineImage, 17, 17, midlet.canvas.selectorX - 1, midlet.canvas.selectorY - 1, 1);
                        }
                    }
                    // The aim line runs from the pointer to the selector's centre and is drawn
                    // twice, one pixel apart, to make it 2 pixels thick.
                    if (!tutorialActive && midlet.canvas.selecting && midlet.canvas.selectionStarted) {
                        g.setColor(225, 204, 51);
                        g.drawLine(midlet.canvas.pointerX, midlet.canvas.pointerY, midlet.canvas.selectorX + midlet.canvas.cellSize / 2, midlet.canvas.selectorY + midlet.canvas.cellSize / 2);
                        g.drawLine(midlet.canvas.pointerX, midlet.canvas.pointerY + 1, midlet.canvas.selectorX + midlet.canvas.cellSize / 2, midlet.canvas.selectorY + midlet.canvas.cellSize / 2);
                    }
                    // Streaks run on a 30 budget in updateStreaks, which ends the flame after 230
                    // frames. Each bar gets a random streak slot, so the flames flicker.
                    if (flameActive && !tutorialActive) {
                        updateStreaks((byte) 30);
                        for (int i = 0; i < GameCanvas.screenWidth - 4; i++) {
                            randomSlot = midlet.canvas.randomByte(7);
                            drawStreakBar(g, i * 5, randomSlot);
                        }
                    }
                    if (flashPopupActive && !tutorialActive) {
                        drawFlashPopup(g);
                    }
                    if (showBorderOverlay && !tutorialActive) {
                        drawBorderOverlay(g);
                    }
                }
                // Counts 0 to 9 and wraps.
                timerTick++;
                if (timerTick == 10) {
                    timerTick = 0;
                }
                // The word banner only runs with no pending screen, no bonus intro and no
                // tutorial. It closes after 40 frames, but is still drawn on the frame it closes.
                if (midlet.canvas.pendingScreen == -1 && wordBannerShown && !midlet.canvas.bonusStarting && !tutorialActive) {
                    wordBannerTick++;
                    if (wordBannerTick > 40) {
                        wordBannerShown = false;
                        wordBannerTick = 0;
                    }
                    drawWordBanner(g);
                }
                // During the bonus intro the popup text is row 16. selectPopupIndex(16) gives 0,
                // but the title is drawn from the selected slot's column.
                if (midlet.canvas.bonusStarting && midlet.canvas.pendingScreen == -1 && !tutorialActive) {
                    textIndex = 16;
                    popupVariant = selectPopupIndex(textIndex);
                    drawBlackBand(g);
                    drawSectionTitle(g, midlet.menuScreen.selectedSlot, 1);
                }
            }
            return;
        } catch (Exception e) {
            // Errors are logged and the art for the current theme is reloaded, which covers images
            // freed by releaseImages. The frame is not drawn again.
            System.out.println("exception in ingame e " + e);
            loadThemeImages(midlet.menuScreen.selectedSlot);
            return;
        }
    }

    /**
     * Word banner: the tall black band with the word list drawn at popupY.
     */
    private void drawWordBanner(Graphics g) {
        drawLargeBlackBand(g);
        midlet.canvas.textRenderer.drawList(g, GameCanvas.centerX, popupY, midlet.canvas.imageCache.fonts[1], Graphics.TOP | Graphics.LEFT, 10);
    }

    /**
     * Resets the wave: waiting phase, zero count, bands alternating dark and light starting with
     * dark, and all values 0.
     */
    public final void initWave() {
        waveState = 0;
        waveTick = 0;
        for (byte i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                bandColors[i] = darkColor;
            } else {
                bandColors[i] = lightColor;
            }
            bandValues[i] = 0;
        }
    }

    /**
     * Advances the band wave one step per call. Phase 0 waits five calls, phase 1 pushes values in
     * from the left, phase 2 pushes them in mirrored from both ends, and phase 4 counts down and
     * then clears pendingScreen.
     */
    public final void updateWaveState() {
        switch (waveState) {
            case 0:
                if (waveTick < 5) {
                    waveTick++;
                    return;
                }
                waveState = 1;
                return;
            // Each call shifts the values one band to the right and raises the lead band by 34,
            // stopping at 136. Example: the lead goes 0, 34, 68, 102, 136.
            case 1:
                bandValues = shiftWave(bandValues, 0, bandValues.length);
                return;
            // Only the first half is shifted and lowered. It is copied back and mirrored into the
            // second half, so the bands stay symmetric: band 9 copies band 0, band 8 copies band
            // 1, and so on.
            case 2:
                try {
                    int[] temp = shiftWave(bandValues, 0, bandValues.length >> 1);
                    System.arraycopy(temp, 0, bandValues, 0, temp.length);
                    for (int i = 0; i < temp.length; i++) {
                        bandValues[bandValues.length - 1 - i] = temp[i];
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            // Holds for waveTick calls; when it reaches 0 the pending screen is cleared so input
            // resumes.
            case 4:
                if (waveTick > 0) {
                    waveTick--;
                    return;
                }
                midlet.canvas.pendingScreen = -1;
                return;
            default:
                break;
        }
    }

    /**
     * Copies length values from prev starting at offset, shifts them one place right (the last is
     * dropped) and then changes the new lead value according to the phase. prev is not modified.
     */
    private int[] shiftWave(int[] prev, int offset, int length) {
        int[] result = new int[length];
        System.arraycopy(prev, offset, result, 0, result.length);
        for (int i = length - 1; i > 0; i--) {
            result[i] = result[i - 1];
        }
        if (waveState == 1) {
            // In phase 1 the lead value grows by 34 while it is at most 102, so it tops out at
            // 136.
            if (result[0] <= 102) {
                result[0] += 34;
            }
        } else if (waveState == 2 && result[0] > 0) {
            // In phase 2 the lead value shrinks by half of waveOffset while it is above zero, so
            // it can end below zero.
            result[0] -= waveOffset >> 1;
        }
        return result;
    }

    /**
     * Draws the power-up slide banner: five white bars, the caption in font 0 and the icon. Each
     * part is shifted by slideOffset so the whole banner can slide out together.
     */
    private void drawSlideBanner(Graphics g, String caption, Image icon) {
        g.setColor(255, 255, 255);
        g.fillRect(slideBarX1 + slideOffset, slideBarY1, slideBarWidth, slideBarHeight1);
        g.fillRect(slideBarX2 + slideOffset, slideBarY2, slideBarWidth, slideBarHeight2);
        g.fillRect(slideBarX3 + slideOffset, slideBarY3, slideBarWidth, slideBarHeight3);
        g.fillRect(slideBarX4 + slideOffset, slideBarY4, slideBarWidth, slideBarHeight4);
        g.fillRect(slideBarX5 + slideOffset, slideBarY5, slideBarWidth, slideBarHeight5);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], caption, slideTextX + slideOffset, slideTextY, Graphics.TOP | Graphics.LEFT, 10);
        // The icon is anchored at its bottom edge at slideImageY plus its height, which puts its
        // top at slideImageY.
        g.drawImage(icon, slideImageX + slideOffset, slideImageY + icon.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Steps the slide banner through fixed keyframes, one per call, then holds it, slides it out
     * and resets. Clearing pendingScreen at the end lets play input resume.
     */
    public final void updateSlideAnimation() {
        switch (slideState) {
            // Frame 0 moves the bars 140 pixels inward from their start. Example: slideBarX1 goes
            // from -150 to -10, and slideBarX3 from 150 to 10.
            case 0:
                slideBarX1 += 140;
                slideBarX2 += 140;
                slideBarX3 -= 140;
                slideBarX4 -= 140;
                slideBarX5 -= 140;
                slideState++;
                return;
            // Frame 1 lines all bars up at x 0 and parks the caption off-screen to the left.
            // Frames 2 to 5 then bounce caption and icon into place at x 9 and 11.
            case 1:
                slideBarX1 = 0;
                slideBarX2 = 0;
                slideBarX3 = 0;
                slideBarX4 = 0;
                slideBarX5 = 0;
                slideTextX = -240;
                slideState++;
                return;
            case 2:
                slideTextX = 182;
                slideState++;
                return;
            case 3:
                slideTextX = -62;
                slideImageX = 120;
                slideState++;
                return;
            case 4:
                slideTextX = 12;
                slideImageX = 2;
                slideState++;
                return;
            case 5:
                slideTextX = 9;
                slideImageX = 11;
                slideState++;
                return;
            // From frame 6 the count rises each call, so the banner holds still until frame 40.
            default:
                slideState++;
                // Frames 41 to 51 each add 20 pixels, sliding the banner out to the right.
                if (slideState > 40) {
                    slideOffset += 20;
                }
                // Once the count passes 50, the banner resets to frame 0 with no offset, ready for
                // the next power-up.
                if (slideState > 50) {
                    slideOffset = 0;
                    slideState = 0;
                    midlet.canvas.pendingScreen = -1;
                }
                return;
        }
    }

    /**
     * Draws the banner chosen by id: 1 flaming, 2 freeze, 3 goal and 4 glowing. Each icon is
     * loaded the first time it is needed, and only in play (state 1 with screen 4). Id 7 shows the
     * popup text on white, and other ids draw nothing.
     */
    private void drawPowerupText(Graphics g, int id) {
        try {
            switch (id) {
                case 1:
                    // Outside play the banner is skipped, so the overlay shows only the menu
                    // background.
                    if (state == 1 && GameCanvas.currentScreen == 4) {
                        if (midlet.canvas.flamingWordImage == null) {
                            midlet.canvas.flamingWordImage = Image.createImage("/flaming_word.png");
                        }
                        drawSlideBanner(g, "FIRE UP WITH FLAMING WORD", midlet.canvas.flamingWordImage);
                        break;
                    }
                    return;
                case 2:
                    if (state == 1 && GameCanvas.currentScreen == 4) {
                        if (midlet.canvas.freezeWordImage == null) {
                            midlet.canvas.freezeWordImage = Image.createImage("/freeze_word.png");
                        }
                        drawSlideBanner(g, "FREEZING BONUS TIME", midlet.canvas.freezeWordImage);
                        break;
                    }
                    return;
                case 3:
                    if (state == 1 && GameCanvas.currentScreen == 4) {
                        if (midlet.canvas.goalWordImage == null) {
                            midlet.canvas.goalWordImage = Image.createImage("/goal_word.png");
                        }
                        drawSlideBanner(g, "SPOT THE GOAL POWERUP", midlet.canvas.goalWordImage);
                        break;
                    }
                    return;
                case 4:
                    if (state == 1 && GameCanvas.currentScreen == 4) {
                        if (midlet.canvas.glowingWordImage == null) {
                            midlet.canvas.glowingWordImage = Image.createImage("/glowing_word.png");
                        }
                        drawSlideBanner(g, "USE THE GLOWING POWERUP", midlet.canvas.glowingWordImage);
                        break;
                    }
                    return;
                case 7:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    drawPopupText(g, popupVariant);
                    return;
                default:
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which column of the popup text row to show for a popup type, stores it in
     * popupTextIndex and returns it. Most types use column 0.
     */
    public final int selectPopupIndex(int type) {
        switch (type) {
            case 0:
                // New-puzzle popups use the puzzle number as the column, so each of the 15 puzzles
                // can have its own line.
                popupTextIndex = midlet.canvas.puzzleIndex;
                break;
            case 1:
            case 2:
                // Compares the time taken with fifths of timeLeft, largest first. Example:
                // timeLeft 100 and timeTaken 45 fail 100, 80 and 60 but pass 40, giving column 1.
                // A time under 20 picks a random column from 0 to 4.
                if (midlet.canvas.timeLeft / 5 * 5 <= midlet.canvas.timeTaken) {
                    popupTextIndex = 4;
                    break;
                }
                if (midlet.canvas.timeLeft / 5 * 4 <= midlet.canvas.timeTaken) {
                    popupTextIndex = 3;
                    break;
                }
                if (midlet.canvas.timeLeft / 5 * 3 <= midlet.canvas.timeTaken) {
                    popupTextIndex = 2;
                    break;
                }
                if (midlet.canvas.timeLeft / 5 * 2 <= midlet.canvas.timeTaken) {
                    popupTextIndex = 1;
                    break;
                }
                if (midlet.canvas.timeLeft / 5 <= midlet.canvas.timeTaken) {
                    popupTextIndex = 0;
                    break;
                }
                popupTextIndex = randomInRange(0, 4);
                break;
            case 3:
                popupTextIndex = 0;
                break;
            case 4:
                popupTextIndex = 0;
                break;
            case 5:
                popupTextIndex = 0;
                break;
            case 6:
                popupTextIndex = 0;
                break;
            case 7:
                popupTextIndex = 0;
                break;
            case 8:
                popupTextIndex = 0;
                break;
            case 9:
                // Type 9 chooses a random column from randomByte(3).
                popupTextIndex = midlet.canvas.randomByte(3);
                break;
            case 10:
                popupTextIndex = 0;
                break;
            case 12:
            case 13:
                popupTextIndex = 0;
                break;
            case 14:
            case 15:
                // Podium and bonus start popups use the selected section as the column.
                popupTextIndex = midlet.menuScreen.selectedSlot;
                break;
            default:
                popupTextIndex = 0;
                break;
        }
        return popupTextIndex;
    }

    /**
     * Paints the soft-key labels for the current state as pairs of label indices passed to
     * paintSoftKeys. Cases that break out of the switch fall through to the pair 6, 6 at the end.
     */
    public final void drawSoftKeys(Graphics g) {
        switch (state) {
            case 1:
                // Tutorial labels: step 0 falls through to the default pair. The skip prompt,
                // steps 8 and up, steps 6 and 7, and the remaining steps each get their own pair.
                if (tutorialActive) {
                    if (tutorialStep == 0) {
                        break;
                    }
                    if (tutPopupShown) {
                        midlet.canvas.paintSoftKeys(g, 1, 3);
                        return;
                    }
                    if (tutorialStep >= 8) {
                        midlet.canvas.paintSoftKeys(g, 6, 5);
                        return;
                    }
                    if (tutorialStep != 6 && tutorialStep != 7) {
                        midlet.canvas.paintSoftKeys(g, 3, 5);
                        return;
                    }
                    midlet.canvas.paintSoftKeys(g, 3, 6);
                    return;
                }
                // In play, labels show only with no pending screen. During the bonus intro, or
                // once all words are found, the default pair is used instead.
                if (midlet.canvas.pendingScreen == -1) {
                    if (midlet.canvas.sectionType == 6) {
                        if (midlet.canvas.bonusStarting) {
                            break;
                        }
                        if (midlet.menuScreen.selectedSlot == 2) {
                            midlet.canvas.paintSoftKeys(g, 4, 2);
                            return;
                        }
                        midlet.canvas.paintSoftKeys(g, 4, 2);
                        return;
                    }
                    if (midlet.canvas.allWordsFound) {
                        break;
                    }
                    midlet.canvas.paintSoftKeys(g, 4, 2);
                    return;
                }
                return;
            // The result screen shows its pair only when nothing is pending; otherwise no labels
            // are painted.
            case 3:
                if (midlet.canvas.pendingScreen == -1) {
                    midlet.canvas.paintSoftKeys(g, 4, 5);
                    return;
                }
                return;
            case 6:
                midlet.canvas.paintSoftKeys(g, 6, 0);
                return;
            case 11:
                break;
            default:
                return;
        }
        midlet.canvas.paintSoftKeys(g, 6, 6);
    }

    /**
     * Left soft key. In play it dismisses a time-up popup, opens or confirms the tutorial skip
     * prompt, or opens the pause menu. On the result screen it opens the pause menu. It does
     * nothing while another popup is pending or the wave is still running in.
     */
    public final void handleLeftSoftKey() {
        if (midlet.canvas.pendingScreen == -1 || midlet.canvas.pendingScreen == 6) {
            // With the wave screen pending, input waits until phase 3, or phase 1 with the
            // second-to-last band at 136. Pressing earlier would cut the wave short.
            if (midlet.canvas.pendingScreen == 6 && (waveState == 0 || waveState == 4 || waveState == 2 || waveState == 1 && bandValues[bandValues.length - 2] < 136)) {
                return;
            }
            switch (state) {
                case 1:
                    // Play keys are ignored during the bonus intro or while the word banner is up,
                    // except in the tutorial.
                    if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                        // Time up: the wave is set to run out, the cache is reloaded with fonts,
                        // and the puzzle restarts with a fresh timer for the section. A bonus
                        // round instead awards its points and ends the section.
                        if (timeUp) {
                            waveState = 2;
                            for (int i = 0; i < bandValues.length; i++) {
                                bandValues[i] = waveOffset;
                            }
                            midlet.canvas.fadeOut = true;
                            timeUp = false;
                            midlet.canvas.pendingScreen = -1;
                            midlet.canvas.clearCache();
                            midlet.canvas.ensureCached(0);
                            midlet.canvas.ensureCached(10);
                            // A bonus round ends the section straight away, and finishSection
                            // moves to the next section or the win screen.
                            if (midlet.canvas.bonusRound) {
                                midlet.canvas.bonusRound = false;
                                midlet.canvas.awardPoints();
                                finishSection();
                                return;
                            }
                            // firePressed is cleared before and after resetLevel, so a press
                            // handled during the reset is not carried into the new puzzle.
                            midlet.canvas.firePressed = false;
                            midlet.canvas.fourWordPopupShown = false;
                            midlet.canvas.resetLevel(false);
                            midlet.canvas.inputLocked = false;
                            midlet.canvas.selectionMatched = false;
                            midlet.canvas.firePressed = false;
                            midlet.canvas.setTimer(midlet.menuScreen.selectedSlot);
                            midlet.canvas.actionQueue.clear();
                            return;
                        }
                        // During tutorial steps 1 to 7 the first left press opens the skip prompt
                        // and saves the step, so the right key can return to it.
                        if (tutorialActive && tutorialStep > 0 && tutorialStep < 8 && !tutPopupShown) {
                            tutPopupShown = true;
                            savedTutorialStep = tutorialStep;
                            midlet.canvas.textRenderer.text = tutPopUpText[10][0];
                            midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                            return;
                        }
                        // A second left press while the prompt is open jumps to step 9, which ends
                        // the tutorial on the next paint.
                        if (tutorialActive && tutPopupShown) {
                            tutorialStep = 9;
                            return;
                        }
                        // Pause menu: menu 4 is opened on its first item, the game art is freed
                        // and menu art loaded, Continue is enabled, and progress is saved. A save
                        // error is ignored.
                        if (!tutorialActive && !midlet.canvas.allWordsFound) {
                            if (midlet.canvas.pendingScreen != -1) {
                                return;
                            }
                            // open the pause menu
                            GameCanvas.currentScreen = 3;
                            midlet.menuScreen.screenState = 0;
                            midlet.menuScreen.currentMenu = 4;
                            midlet.menuScreen.selectedIndex[midlet.menuScreen.currentMenu] = 0;
                            midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
                            midlet.canvas.actionQueue.clear();
                            releaseImages();
                            midlet.menuScreen.loadMenu();
                            midlet.menuScreen.canContinue = true;
                            midlet.menuScreen.textWidth = midlet.menuScreen.measureText(0, 10);
                            midlet.menuScreen.textX = (short) (midlet.menuScreen.listX + 2 + midlet.menuScreen.textWidth);
                            midlet.menuScreen.currentFacts = midlet.menuScreen.facts[midlet.menuScreen.currentMenu];
                            midlet.menuScreen.updateContinueEntry();
                            try {
                                midlet.progress.save();
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        break;
                    }
                    return;
                // From the result screen the left key opens the pause menu with Continue enabled
                // and saves progress.
                case 3:
                    GameCanvas.currentScreen = 3;
                    midlet.menuScreen.screenState = 0;
                    midlet.menuScreen.currentMenu = 4;
                    midlet.menuScreen.selectedIndex[midlet.menuScreen.currentMenu] = 0;
                    releaseImages();
                    midlet.menuScreen.loadMenu();
                    midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
                    midlet.menuScreen.currentFacts = midlet.menuScreen.facts[midlet.menuScreen.currentMenu];
                    midlet.menuScreen.canContinue = true;
                    midlet.menuScreen.updateContinueEntry();
                    try {
                        midlet.progress.save();
                        return;
                    } catch (Exception e) {
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Ends a bonus round and moves on to the next section or the win screen.
     */
    private void finishSection() {
        midlet.canvas.bonusRound = false;
        startNextSection();
    }

    /**
     * Clears the power-up and flame state between puzzles, including the streak counters. Unlike
     * resetLevelFlags it also clears freezeBannerShown and leaves panels, podium intro, pending
     * screen and highlight alone.
     */
    public final void resetFlags() {
        flameBannerShown = false;
        flameBannerPending = false;
        flameWordPending = false;
        flameActive = false;
        randomSlot = 0;
        streakTick = 0;
        showStreakHigh = true;
        showStreakMid = true;
        showStreakLow = true;
        for (int i = 0; i < streakCounts.length; i++) {
            streakCounts[i] = 0;
        }
        midlet.canvas.goalPowerup = false;
        goalBannerShown = false;
        glowPending = false;
        freezeBannerShown = false;
        freezeBannerPending = false;
        glowBannerPending = false;
    }

    /**
     * Full reset before a new puzzle: all power-up and flame flags, the aim line, podium state,
     * pending screen and highlight. Call setRewardFlags after it, or any rewards it grants would
     * be wiped.
     */
    public final void resetLevelFlags() {
        flameBannerShown = false;
        flameBannerPending = false;
        flameWordPending = false;
        flameActive = false;
        randomSlot = 0;
        streakTick = 0;
        showStreakHigh = true;
        showStreakMid = true;
        showStreakLow = true;
        for (int i = 0; i < streakCounts.length; i++) {
            streakCounts[i] = 0;
        }
        midlet.canvas.goalPowerup = false;
        goalBannerShown = false;
        freezeBannerPending = false;
        glowBannerPending = false;
        glowPending = false;
        aimLineActive = false;
        showSecondPanel = false;
        podiumRound = false;
        podiumIntroShown = false;
        midlet.canvas.pendingScreen = -1;
        highlightActive = false;
    }

    /**
     * Raises the power-up flags for the upcoming puzzle of a section. Fixed puzzle numbers
     * (puzzleIndex + 1) get set rewards; other puzzles use the counters, which grant a reward when
     * they reach 2 and then reset.
     */
    public final void setRewardFlags(int slot) {
        switch (slot) {
            case 0:
                switch (midlet.canvas.puzzleIndex + 1) {
                    // Puzzle 13 falls through into 14 and 15, so it sets both the flame banner and
                    // the flame word.
                    case 13:
                        flameBannerPending = true;
                    case 14:
                    case 15:
                        flameWordPending = true;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                // Slot 1: flame word on puzzles 1, 5 and 9, goal power-up on 11 to 13 (11 also
                // shows the freeze banner), and the goal on 14 only after three goals.
                switch (midlet.canvas.puzzleIndex + 1) {
                    case 1:
                    case 5:
                    case 9:
                        flameWordPending = true;
                        return;
                    case 11:
                        midlet.canvas.goalPowerup = true;
                        freezeBannerPending = true;
                        return;
                    case 12:
                    case 13:
                        midlet.canvas.goalPowerup = true;
                        return;
                    case 14:
                        if (goalsFound == 3) {
                            midlet.canvas.goalPowerup = true;
                            return;
                        }
                        break;
                    default:
                        // A counter under 2 grants nothing; it is not raised here.
                        if (flameWordCounter >= 2) {
                            flameWordCounter = 0;
                            flameWordPending = true;
                            return;
                        }
                        break;
                }
                break;
            case 2:
                // Slot 2: glow banner and glow on puzzle 1, goal on 2 and 7, glow on 5, 9 and 13,
                // and goal on 15 after two goals. Other puzzles can get both flame and glow from
                // the counters.
                switch (midlet.canvas.puzzleIndex + 1) {
                    case 1:
                        glowBannerPending = true;
                        glowPending = true;
                        return;
                    case 2:
                    case 7:
                        midlet.canvas.goalPowerup = true;
                        return;
                    case 5:
                    case 9:
                    case 13:
                        glowPending = true;
                        return;
                    case 15:
                        if (goalsFound == 2) {
                            midlet.canvas.goalPowerup = true;
                            return;
                        }
                        break;
                    default:
                        if (flameWordCounter >= 2) {
                            flameWordCounter = 0;
                            flameWordPending = true;
                        }
                        if (glowCounter >= 2) {
                            glowCounter = 0;
                            glowPending = true;
                            return;
                        }
                        break;
                }
                break;
            case 3:
                // Slot 3: flame word on 1, 5, 9 and 13; nothing on 2 and 7; goal on 3 and 8.
                // Puzzle 15 always gets glow and also the goal after two goals.
                switch (midlet.canvas.puzzleIndex + 1) {
                    case 1:
                    case 5:
                    case 9:
                    case 13:
                        flameWordPending = true;
                        return;
                    case 2:
                    case 7:
                        return;
                    case 3:
                    case 8:
                        midlet.canvas.goalPowerup = true;
                        return;
                    case 15:
                        glowPending = true;
                        if (goalsFound == 2) {
                            midlet.canvas.goalPowerup = true;
                            return;
                        }
                        break;
                    default:
                        if (flameWordCounter >= 2) {
                            flameWordCounter = 0;
                            flameWordPending = true;
                        }
                        if (glowCounter >= 2) {
                            glowCounter = 0;
                            glowPending = true;
                            return;
                        }
                        break;
                }
                break;
            case 4:
                // Slot 4: goal on 1, 5, 9 and 13, flame word on 2, 6 and 10, glow on 3, 8 and 15.
                // Other puzzles use the flame and goal counters.
                switch (midlet.canvas.puzzleIndex + 1) {
                    case 1:
                    case 5:
                    case 9:
                    case 13:
                        midlet.canvas.goalPowerup = true;
                        return;
                    case 2:
                    case 6:
                    case 10:
                        flameWordPending = true;
                        return;
                    case 3:
                    case 8:
                    case 15:
                        glowPending = true;
                        return;
                    default:
                        if (flameWordCounter >= 2) {
                            flameWordCounter = 0;
                            flameWordPending = true;
                        }
                        if (goalCounter >= 2) {
                            goalCounter = 0;
                            midlet.canvas.goalPowerup = true;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Right soft key. In play it steps the tutorial, leaves a time-up popup to the main menu, or
     * opens the word list. On the result screen it claims a goodie or starts the next puzzle,
     * podium or bonus round. It closes the word list and leaves a podium overlay. It does nothing
     * while a popup is pending.
     */
    public final void handleRightSoftKey() {
        if (midlet.canvas.pendingScreen == -1) {
            switch (state) {
                case 1:
                    if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                        try {
                            if (tutorialActive) {
                                // Closing the skip prompt restores the saved step. Steps 1 to 5
                                // and 8 move one step on; steps 6 and 7 wait for the cursor. The
                                // step's text is then laid out again.
                                if (tutPopupShown) {
                                    tutPopupShown = false;
                                    tutorialStep = savedTutorialStep;
                                    midlet.canvas.textRenderer.text = tutPopUpText[tutorialStep][0];
                                    midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                                } else if (tutorialStep < 6 && tutorialStep > 0) {
                                    tutorialStep++;
                                } else if (tutorialStep == 8) {
                                    tutorialStep++;
                                }
                                midlet.canvas.textRenderer.text = tutPopUpText[tutorialStep][0];
                                midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                                return;
                            }
                            // Time up here goes to the main menu with Continue disabled. A bonus
                            // round instead awards its points and ends the section.
                            if (timeUp) {
                                waveState = 2;
                                for (int i = 0; i < bandValues.length; i++) {
                                    bandValues[i] = waveOffset;
                                }
                                midlet.canvas.fadeOut = true;
                                timeUp = false;
                                midlet.canvas.pendingScreen = -1;
                                midlet.canvas.clearCache();
                                midlet.canvas.ensureCached(0);
                                midlet.canvas.ensureCached(10);
                                if (midlet.canvas.bonusRound) {
                                    midlet.canvas.bonusRound = false;
                                    midlet.canvas.awardPoints();
                                    finishSection();
                                    break;
                                }
                                GameCanvas.currentScreen = 3;
                                midlet.menuScreen.screenState = 0;
                                midlet.menuScreen.currentMenu = 0;
                                releaseImages();
                                midlet.menuScreen.loadMenu();
                                midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
                                midlet.menuScreen.canContinue = false;
                                midlet.menuScreen.updateContinueEntry();
                                midlet.canvas.fadeOut = true;
                                break;
                            }
                            // No word list during bonus rounds except in slots 2 and 4, and none
                            // once every word is found.
                            if (midlet.canvas.bonusRound && midlet.menuScreen.selectedSlot != 2 && midlet.menuScreen.selectedSlot != 4 || midlet.canvas.allWordsFound) {
                                return;
                            }
                            // Opens the word list: the clue text is laid out from the top, solved
                            // words are marked from wordSolved, and state 6 loads the list art.
                            if (midlet.canvas.pendingScreen == -1) {
                                // show the list of words of this puzzle
                                midlet.canvas.textRenderer.text = midlet.canvas.clueText;
                                midlet.canvas.textRenderer.displayItems = midlet.canvas.clueText;
                                midlet.canvas.textRenderer.scrollPos = 0;
                                midlet.canvas.textRenderer.solvedItems = midlet.canvas.wordSolved;
                                midlet.canvas.textRenderer.layoutList(180, 100, null, 10);
                                state = 6;
                                loadThemeImages(midlet.menuScreen.selectedSlot);
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                case 3:
                    // With a goodie waiting, the goodie menu is opened at slot * 3 plus the number
                    // of goodies claimed in this slot.
                    if (goodieCollected) {
                        GameCanvas.currentScreen = 3;
                        midlet.menuScreen.screenState = 6;
                        midlet.menuScreen.currentMenu = 6;
                        releaseImages();
                        midlet.menuScreen.loadMenu();
                        midlet.menuScreen.goodieIndex = midlet.menuScreen.selectedSlot * 3 + midlet.menuScreen.goodieClaimed[midlet.menuScreen.selectedSlot];
                    } else {
                        // Normal puzzles move to the next number, up to 15. Podium and bonus
                        // puzzles keep their index.
                        if (midlet.canvas.sectionType != 5 && midlet.canvas.sectionType != 6 && midlet.canvas.puzzleIndex < 15) {
                            midlet.canvas.puzzleIndex = midlet.canvas.puzzleIndex + 1;
                        }
                        resetLevelFlags();
                        // After a bonus round, menu art is loaded and pending screen 7 is set with
                        // popup row 9. updateState then finishes the section when the animation
                        // reaches phase 1.
                        if (midlet.canvas.bonusRound) {
                            midlet.canvas.resetSlide();
                            midlet.canvas.pendingScreen = 7;
                            textIndex = 9;
                            releaseImages();
                            midlet.menuScreen.loadMenu();
                            midlet.canvas.ensureCached(18);
                            popupVariant = selectPopupIndex(textIndex);
                            System.out.println("   level  set .....1");
                        } else if (midlet.canvas.puzzleIndex >= 15 && podiumReached[midlet.menuScreen.selectedSlot]) {
                            // After puzzle 15 in a slot whose podium flag is set, the bonus round
                            // starts: section type 6, a reset level, the bonus start popup (row
                            // 15) and intro state 0.
                            midlet.canvas.bonusRound = true;
                            midlet.canvas.bonusStarting = true;
                            midlet.canvas.pendingScreen = 0;
                            midlet.canvas.firePressed = false;
                            midlet.canvas.fourWordPopupShown = false;
                            midlet.canvas.sectionType = 6;
                            midlet.canvas.resetLevel(false);
                            midlet.canvas.inputLocked = false;
                            midlet.canvas.selectionMatched = false;
                            midlet.canvas.firePressed = false;
                            midlet.canvas.fillRow(midlet.menuScreen.selectedSlot);
                            midlet.canvas.resetFade();
                            state = 0;
                            textIndex = 15;
                            popupVariant = selectPopupIndex(textIndex);
                            if (midlet.canvas.soundOn) {
                                midlet.canvas.actionQueue.add(6);
                            }
                            loadThemeImages(midlet.menuScreen.selectedSlot);
                        } else {
                            // Otherwise the next puzzle starts: rewards are granted for it, the
                            // level is reset and refilled, and the intro popup is row 14 for
                            // podium puzzles or row 0 otherwise.
                            tutPopupShown = false;
                            midlet.canvas.pendingScreen = 0;
                            midlet.canvas.firePressed = false;
                            midlet.canvas.fourWordPopupShown = false;
                            setRewardFlags(midlet.menuScreen.selectedSlot);
                            midlet.canvas.resetLevel(false);
                            midlet.canvas.inputLocked = false;
                            midlet.canvas.selectionMatched = false;
                            midlet.canvas.firePressed = false;
                            midlet.canvas.fillRow(midlet.menuScreen.selectedSlot);
                            midlet.canvas.resetFade();
                            if (midlet.canvas.sectionType == 5) {
                                state = 0;
                                textIndex = 14;
                            } else {
                                state = 0;
                                textIndex = 0;
                            }
                            popupVariant = selectPopupIndex(textIndex);
                            if (midlet.canvas.soundOn) {
                                midlet.canvas.actionQueue.add(6);
                            }
                        }
                        // Runs for every non-goodie path, reloading art for whatever state was
                        // just set.
                        loadThemeImages(midlet.menuScreen.selectedSlot);
                    }
                    System.out.println("  midlet.game.showpopupScreen   " + textIndex);
                    return;
                // Leaving the word list returns to play and reloads the play art that
                // releaseImages dropped.
                case 6:
                    state = 1;
                    loadThemeImages(midlet.menuScreen.selectedSlot);
                    break;
                // After a podium round the right key opens menu 2 and fades out.
                case 12:
                    if (podiumRound) {
                        GameCanvas.currentScreen = 3;
                        midlet.menuScreen.currentMenu = 2;
                        midlet.canvas.fadeOut = true;
                        midlet.menuScreen.screenState = 0;
                        releaseImages();
                        midlet.menuScreen.loadMenu();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the cursor up one row in play, wrapping from row 1 to row 10. In the word list it
     * scrolls the list. It is blocked by pending popups, the bonus intro and early tutorial steps.
     */
    private void scrollUp() {
        switch (state) {
            case 1:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (midlet.canvas.selectorRow > 1) {
                        midlet.canvas.selectorRow--;
                        midlet.canvas.selectorY = midlet.canvas.selectorY - midlet.canvas.cellSize;
                        return;
                    }
                    // Wrapping adds nine rows to y. Example: with 14-pixel cells, y grows by 126.
                    midlet.canvas.selectorRow = 10;
                    midlet.canvas.selectorY = 10 * midlet.canvas.cellSize + midlet.canvas.selectorY - midlet.canvas.cellSize;
                    return;
                }
                return;
            case 6:
                midlet.canvas.textRenderer.scroll(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor down one row in play, wrapping from row 10 back to row 1 at homeY. In the
     * word list it scrolls the list, under the same blocks as scrollUp.
     */
    private void scrollDown() {
        switch (state) {
            case 1:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (midlet.canvas.selectorRow < 10) {
                        midlet.canvas.selectorRow++;
                        midlet.canvas.selectorY = midlet.canvas.selectorY + midlet.canvas.cellSize;
                        return;
                    }
                    midlet.canvas.selectorRow = 1;
                    midlet.canvas.selectorY = midlet.canvas.homeY;
                    return;
                }
                return;
            case 6:
                midlet.canvas.textRenderer.scroll(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor left one column in play, wrapping from column 1 to column 10. It uses the
     * same blocks as the other cursor moves.
     */
    private void moveLeft() {
        switch (state) {
            case 1:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (midlet.canvas.selectorCol > 1) {
                        midlet.canvas.selectorCol--;
                        midlet.canvas.selectorX = midlet.canvas.selectorX - midlet.canvas.cellSize;
                        return;
                    }
                    // On wrapping, x is set from the cell size alone rather than homeX. Example:
                    // with 14-pixel cells it becomes 143.
                    midlet.canvas.selectorCol = 10;
                    midlet.canvas.selectorX = 10 * midlet.canvas.cellSize + 3;
                    break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Moves the cursor right one column in play, wrapping from column 10 back to column 1 at
     * homeX.
     */
    private void moveRight() {
        switch (state) {
            case 1:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (midlet.canvas.selectorCol < 10) {
                        midlet.canvas.selectorCol++;
                        midlet.canvas.selectorX = midlet.canvas.selectorX + midlet.canvas.cellSize;
                        return;
                    }
                    midlet.canvas.selectorCol = 1;
                    midlet.canvas.selectorX = midlet.canvas.homeX;
                    break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Ends the current section. It resets puzzle, time bonus and goodie threshold, then opens the
     * section menu on the next section, or shows the win screen after the last. Progress is saved
     * and the reward counters cleared.
     */
    private void startNextSection() {
        midlet.canvas.puzzleIndex = 1;
        midlet.canvas.timeBonus = 0;
        midlet.canvas.goodieThreshold = 2500;
        midlet.canvas.bonusRound = false;
        System.out.println("midlet.menu.puzzleSection " + midlet.menuScreen.selectedSlot);
        // Slots 0 to 3 open section menu 2 with the next slot selected, unlock it in maxChoice if
        // needed, and make it the current section type.
        if (midlet.menuScreen.selectedSlot < 4) {
            GameCanvas.currentScreen = 3;
            midlet.menuScreen.currentMenu = 2;
            midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
            midlet.menuScreen.screenState = 0;
            releaseImages();
            midlet.menuScreen.loadMenu();
            // The slot is raised after releaseImages and loadMenu, so the menu art loaded is for
            // the finished section, while every field set after this uses the new slot.
            midlet.menuScreen.selectedSlot++;
            midlet.menuScreen.currentFacts = midlet.menuScreen.facts[midlet.menuScreen.currentMenu];
            if (midlet.menuScreen.maxChoice[midlet.menuScreen.currentMenu] < midlet.menuScreen.selectedSlot) {
                midlet.menuScreen.maxChoice[midlet.menuScreen.currentMenu] = midlet.menuScreen.selectedSlot;
            }
            midlet.menuScreen.selectedIndex[2] = midlet.menuScreen.selectedSlot;
            midlet.menuScreen.canContinue = false;
            midlet.canvas.sectionType = midlet.menuScreen.selectedSlot;
            midlet.menuScreen.textWidth = midlet.menuScreen.measureText(0, 10);
            midlet.menuScreen.textX = (short) (midlet.menuScreen.listX + 2 + midlet.menuScreen.textWidth);
            if (midlet.canvas.soundOn) {
                midlet.canvas.actionQueue.add(0);
            }
        } else {
            // After slot 4 the win screen starts with fresh confetti and its own art.
            midlet.menuScreen.canContinue = false;
            initConfetti();
            midlet.canvas.pendingScreen = -1;
            state = 14;
            loadThemeImages(midlet.menuScreen.selectedSlot);
            if (midlet.canvas.soundOn) {
                midlet.canvas.actionQueue.add(4);
            }
        }
        midlet.menuScreen.updateContinueEntry();
        // Save errors are only printed, so the game carries on with unsaved progress.
        try {
            midlet.progress.save();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        flameWordCounter = 0;
        glowCounter = 0;
        goalCounter = 0;
    }

    /**
     * Fire key handler, also called from the result screen. It finishes the intro, advances the
     * tutorial, dismisses banners one per press, handles time-up and puzzle completion, and
     * otherwise marks the fire press for the canvas. It does nothing while a fade strip, a running
     * wave or a power-up banner (pending 1 to 4) is active.
     */
    public final void updateState() {
        // While the intro strip is in phase 0 or 2, the press is ignored until the strip has
        // settled.
        if (midlet.canvas.pendingScreen == 0 && (midlet.canvas.stripPhase == 0 || midlet.canvas.stripPhase == 2)) {
            return;
        }
        if (midlet.canvas.pendingScreen == 6 && (waveState == 0 || waveState == 4 || waveState == 2 || waveState == 1 && bandValues[bandValues.length - 2] < 136)) {
            return;
        }
        if (midlet.canvas.pendingScreen != 1 && midlet.canvas.pendingScreen != 2 && midlet.canvas.pendingScreen != 3 && midlet.canvas.pendingScreen != 4) {
            switch (state) {
                case 0:
                    // The intro ends only once strip phase 1 has faded fully. A bonus round then
                    // starts its intro with popup row 16.
                    if (midlet.canvas.stripPhase == 1 && midlet.canvas.fadeStep >= midlet.canvas.fadeLimit) {
                        midlet.canvas.fadeOut = true;
                        state = 1;
                        if (midlet.canvas.bonusRound) {
                            midlet.canvas.bonusStarting = true;
                            textIndex = 16;
                            return;
                        }
                    }
                    break;
                case 1:
                    // Steps 0 to 5 advance on any press. Step 6 waits for the cursor at x 59, y 74
                    // and step 7 at x 101. With 14-pixel cells those are 3 and 6 cells right and 3
                    // down from the grid origin at 17,32, the ends of the sample word.
                    if (tutorialActive) {
                        if (!tutPopupShown) {
                            if (tutorialStep < 6) {
                                tutorialStep++;
                            } else if (tutorialStep == 6) {
                                if (midlet.canvas.selectorX == 59 && midlet.canvas.selectorY == 74) {
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 7) {
                                if (midlet.canvas.selectorX == 101 && midlet.canvas.selectorY == 74) {
                                    tutorialStep++;
                                }
                            } else if (tutorialStep == 8) {
                                tutorialStep++;
                            }
                            // The step's text is laid out again on every press, even when the step
                            // did not change.
                            midlet.canvas.textRenderer.text = tutPopUpText[tutorialStep][0];
                            midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                            return;
                        }
                        break;
                    }
                    // The first press after a bonus intro ends it; slot 3 then shows the word
                    // banner.
                    if (midlet.canvas.bonusStarting) {
                        midlet.canvas.bonusStarting = false;
                        if (midlet.menuScreen.selectedSlot == 3) {
                            wordBannerShown = true;
                            return;
                        }
                        break;
                    }
                    if (!podiumIntroShown && midlet.canvas.sectionType == 5) {
                        podiumIntroShown = true;
                        return;
                    }
                    // Each pending or shown banner is cleared by its own press, in this order:
                    // goal shown, goal pending, flame, glow. Each sets the canvas banner and panel
                    // phases to 2.
                    if (goalBannerShown) {
                        goalBannerShown = false;
                        midlet.canvas.bannerPhase = 2;
                        midlet.canvas.panelPhase = 2;
                        return;
                    }
                    if (goalBannerPending) {
                        goalBannerPending = false;
                        midlet.canvas.bannerPhase = 2;
                        midlet.canvas.panelPhase = 2;
                        return;
                    }
                    if (flameBannerShown) {
                        flameBannerShown = false;
                        midlet.canvas.bannerPhase = 2;
                        midlet.canvas.panelPhase = 2;
                        return;
                    }
                    if (glowBannerShown) {
                        glowBannerShown = false;
                        midlet.canvas.bannerPhase = 2;
                        midlet.canvas.panelPhase = 2;
                        return;
                    }
                    // Time up restarts the puzzle the same way as the left key, or ends the
                    // section in a bonus round.
                    if (timeUp) {
                        waveState = 2;
                        for (int i = 0; i < bandValues.length; i++) {
                            bandValues[i] = waveOffset;
                        }
                        midlet.canvas.fadeOut = true;
                        timeUp = false;
                        midlet.canvas.pendingScreen = -1;
                        midlet.canvas.clearCache();
                        midlet.canvas.ensureCached(0);
                        midlet.canvas.ensureCached(10);
                        if (midlet.canvas.bonusRound) {
                            midlet.canvas.bonusRound = false;
                            midlet.canvas.awardPoints();
                            finishSection();
                            return;
                        }
                        midlet.canvas.firePressed = false;
                        midlet.canvas.fourWordPopupShown = false;
                        midlet.canvas.resetLevel(false);
                        midlet.canvas.inputLocked = false;
                        midlet.canvas.selectionMatched = false;
                        midlet.canvas.firePressed = false;
                        midlet.canvas.setTimer(midlet.menuScreen.selectedSlot);
                        return;
                    }
                    // A solved grid is recorded once, then state 3 shows the result with only the
                    // background and cache entries 0 and 11 loaded. Load errors are ignored.
                    if (puzzleCompleted) {
                        recordPuzzleResult();
                        midlet.canvas.fadeOut = true;
                        state = 3;
                        try {
                            midlet.canvas.clearCache();
                            if (backgroundImage == null) {
                                backgroundImage = Image.createImage("/bg.png");
                            }
                            System.gc();
                            midlet.canvas.ensureCached(0);
                            midlet.canvas.ensureCached(11);
                        } catch (Exception e) {}
                        puzzleCompleted = false;
                        return;
                    }
                    // With a popup pending the press is not passed on to the canvas.
                    if (midlet.canvas.pendingScreen != -1) {
                        return;
                    }
                    // Signals the canvas that fire was pressed. A waiting hint reward absorbs this
                    // press and is cleared.
                    midlet.canvas.firePressed = true;
                    if (midlet.canvas.hintReward) {
                        midlet.canvas.hintReward = false;
                        return;
                    }
                    break;
                case 3:
                    // On the result screen after a bonus round, once the animation reaches phase 1
                    // the section is finished. Otherwise the press acts like the right soft key.
                    if (midlet.canvas.pendingScreen == 7 && midlet.canvas.animPhase == 1) {
                        midlet.canvas.animPhase = 2;
                        startNextSection();
                        midlet.canvas.fadeOut = true;
                        midlet.canvas.pendingScreen = -1;
                        return;
                    }
                    handleRightSoftKey();
                    break;
                // Dismisses the popup over the grid and reloads play art.
                case 11:
                    state = 1;
                    loadThemeImages(midlet.menuScreen.selectedSlot);
                    return;
                // From the win screen any fire press opens the main menu and queues action 0 when
                // sound is on.
                case 14:
                    GameCanvas.currentScreen = 3;
                    midlet.menuScreen.screenState = 0;
                    midlet.menuScreen.currentMenu = 0;
                    releaseImages();
                    midlet.menuScreen.loadMenu();
                    midlet.menuScreen.currentItems = midlet.menuScreen.menuItems[midlet.menuScreen.currentMenu];
                    midlet.menuScreen.currentFacts = midlet.menuScreen.facts[midlet.menuScreen.currentMenu];
                    midlet.menuScreen.updateContinueEntry();
                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(0);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Lays out and draws the text at row textIndex, column type, centred in the large other font
     * at size 18. Call it with textIndex already set.
     */
    public final void drawPopupText(Graphics g, int type) {
        try {
            midlet.canvas.clearCaches();
            midlet.canvas.textRenderer.text = inGameText[textIndex][type];
            midlet.canvas.textRenderer.layout(GameCanvas.screenWidth, GameCanvas.screenHeight, null, 18);
            midlet.canvas.textRenderer.drawPanelCentred(g, midlet.canvas.imageCache.otherFonts[0], Graphics.HCENTER | Graphics.TOP, 18);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Like drawPopupText but at size 10 with fonts[fontIndex], and without clearing caches first.
     * Any error is only logged.
     */
    private void drawSectionTitle(Graphics g, int type, int fontIndex) {
        try {
            midlet.canvas.textRenderer.text = inGameText[textIndex][type];
            midlet.canvas.textRenderer.layout(GameCanvas.screenWidth, GameCanvas.screenHeight, null, 10);
            midlet.canvas.textRenderer.drawPanelCentred(g, midlet.canvas.imageCache.fonts[fontIndex], Graphics.HCENTER | Graphics.TOP, 10);
            return;
        } catch (Exception e) {
            System.out.println(" in draw pop up e " + e);
            return;
        }
    }

    /**
     * Routes a key code to the matching handler. All keys are ignored while the word banner is up
     * or once every word is found.
     */
    public final void handleKey(int keyCode) {
        if (wordBannerShown) {
            return;
        }
        if (midlet.canvas.allWordsFound) {
            return;
        }
        // number keys 1, 3, 7 and 9 move the cursor diagonally
        switch (keyCode) {
            // Each direction takes a negative device code or the matching number key: 53 is '5'
            // for fire, 54 '6' right, 52 '4' left, 56 '8' down and 50 '2' up.
            case -5:
            case 53:
                updateState();
                return;
            case -4:
            case 54:
                moveRight();
                return;
            case -3:
            case 52:
                moveLeft();
                return;
            case -2:
            case 56:
                scrollDown();
                return;
            case -1:
            case 50:
                scrollUp();
                return;
            // Diagonal moves use the same blocks as the straight moves but do not wrap. A move
            // that would leave the grid is ignored.
            case 49:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (state == 1 && midlet.canvas.selectorRow > 1 && midlet.canvas.selectorCol > 1) {
                        midlet.canvas.selectorRow--;
                        midlet.canvas.selectorCol--;
                        midlet.canvas.selectorY = midlet.canvas.selectorY - midlet.canvas.cellSize;
                        midlet.canvas.selectorX = midlet.canvas.selectorX - midlet.canvas.cellSize;
                        return;
                    }
                    break;
                }
                return;
            case 51:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (state == 1 && midlet.canvas.selectorRow > 1 && midlet.canvas.selectorCol < 10) {
                        midlet.canvas.selectorRow--;
                        midlet.canvas.selectorCol++;
                        midlet.canvas.selectorY = midlet.canvas.selectorY - midlet.canvas.cellSize;
                        midlet.canvas.selectorX = midlet.canvas.selectorX + midlet.canvas.cellSize;
                        return;
                    }
                    break;
                }
                return;
            case 55:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (state == 1 && midlet.canvas.selectorRow < 10 && midlet.canvas.selectorCol > 1) {
                        midlet.canvas.selectorRow++;
                        midlet.canvas.selectorCol--;
                        midlet.canvas.selectorY = midlet.canvas.selectorY + midlet.canvas.cellSize;
                        midlet.canvas.selectorX = midlet.canvas.selectorX - midlet.canvas.cellSize;
                        return;
                    }
                    break;
                }
                return;
            case 57:
                if (midlet.canvas.pendingScreen != -1) {
                    return;
                }
                if (tutorialActive && tutorialStep < 6) {
                    return;
                }
                if (midlet.canvas.bonusStarting) {
                    return;
                }
                if (!midlet.canvas.bonusStarting && !wordBannerShown || tutorialActive) {
                    if (state == 1 && midlet.canvas.selectorRow < 10 && midlet.canvas.selectorCol < 10) {
                        midlet.canvas.selectorRow++;
                        midlet.canvas.selectorCol++;
                        midlet.canvas.selectorY = midlet.canvas.selectorY + midlet.canvas.cellSize;
                        midlet.canvas.selectorX = midlet.canvas.selectorX + midlet.canvas.cellSize;
                    }
                    break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Picks a random unsolved word index from randomByte over wordSolved.length - 1. It loops
     * until it draws an unsolved word, so at least one unsolved word must be in range.
     */
    public final byte pickRandomIndex() {
        byte index;
        do {
            index = midlet.canvas.randomByte(midlet.canvas.wordSolved.length - 1);
        } while (midlet.canvas.wordSolved[index]);
        return index;
    }

    /**
     * Turns off the flame rows as streakTick grows. With 30, the top row goes after 180 frames and
     * the middle after 210. The low row and the flame itself end after 230, and the tick stops
     * counting at 234.
     */
    private void updateStreaks(byte activeCount) {
        if (streakTick > activeCount * 6) {
            showStreakHigh = false;
        }
        if (streakTick > activeCount * 7) {
            showStreakMid = false;
        }
        if (streakTick > activeCount * 7 + 20) {
            showStreakLow = false;
            flameActive = false;
        }
        if (streakTick < activeCount * 7 + 24) {
            streakTick++;
        }
    }

    /**
     * Grows one flame column at x over the ticker. The slot's counter rises each call, so the low
     * bar appears from count 2, the middle bar 4 pixels higher from 3, and the top bar 8 pixels
     * higher from 4. After count 7 it restarts from 0.
     */
    private void drawStreakBar(Graphics g, int x, int index) {
        int barTop = tickerY - 1;
        streakCounts[index]++;
        if (streakCounts[index] > 1) {
            g.setColor(16711680);
            if (showStreakLow) {
                g.fillRect(1 + x, barTop, 4, 2);
            }
        }
        if (streakCounts[index] > 2) {
            g.setColor(16711680);
            if (showStreakMid) {
                g.fillRect(1 + x, barTop - 4, 4, 2);
            }
        }
        if (streakCounts[index] > 3) {
            g.setColor(16737792);
            if (showStreakHigh) {
                g.fillRect(1 + x, barTop - 8, 4, 2);
            }
        }
        if (streakCounts[index] > 4) {
            g.setColor(16750848);
        }
        if (streakCounts[index] > 5) {
            g.setColor(16763904);
        }
        if (streakCounts[index] > 6) {
            g.setColor(16776960);
        }
        if (streakCounts[index] > 7) {
            g.setColor(16776960);
            streakCounts[index] = 0;
        }
    }

    /**
     * Plays the bonus flash over eleven frames, showing one or two cells of the bonus image around
     * screen centre in each. After the last frame it resets and clears flashPopupActive.
     */
    private void drawFlashPopup(Graphics g) {
        try {
            if (bonusImage == null) {
                bonusImage = Image.createImage("/bonus.png");
            }
        } catch (IOException e) {}
        System.gc();
        // All frames are positioned around the centre of the rectMid cell. Example: its width 46
        // places the base x at half the screen width minus 23.
        int rectX = GameCanvas.screenWidth / 2 - popupRects[rectMid][2] / 2;
        int rectY = GameCanvas.screenHeight / 2 - popupRects[rectMid][3] / 2;
        // Frame 0 shows the centre cell, 1 two left cells, 2 the top-right and middle cells, and 3
        // the right side cell. Frames 4 to 6 show the bottom cell low, and 7 to 9 walk cells
        // upwards; frame 10 shows nothing.
        if (flashStep == 0) {
            g.setClip(rectX, rectY, popupRects[rectCenter][2], popupRects[rectCenter][3]);
            g.drawImage(bonusImage, rectX - popupRects[rectCenter][0], rectY - popupRects[rectCenter][1], Graphics.TOP | Graphics.LEFT);
        } else if (flashStep == 1) {
            g.setClip(rectX - 13, rectY + 3, popupRects[rectSmallLeft][2], popupRects[rectSmallLeft][3]);
            g.drawImage(bonusImage, rectX - 13 - popupRects[rectSmallLeft][0], rectY + 3 - popupRects[rectSmallLeft][1], Graphics.TOP | Graphics.LEFT);
            g.setClip(rectX - 5, rectY + 19, popupRects[rectMidLeft][2], popupRects[rectMidLeft][3]);
            g.drawImage(bonusImage, rectX - 5 - popupRects[rectMidLeft][0], rectY + 19 - popupRects[rectMidLeft][1], Graphics.TOP | Graphics.LEFT);
        } else if (flashStep == 2) {
            g.setClip(rectX - 4, rectY + 7, popupRects[rectTopRight][2], popupRects[rectTopRight][3]);
            g.drawImage(bonusImage, rectX - 4 - popupRects[rectTopRight][0], rectY + 7 - popupRects[rectTopRight][1], Graphics.TOP | Graphics.LEFT);
            g.setClip(rectX - 12, rectY + 11, popupRects[rectMid][2], popupRects[rectMid][3]);
            g.drawImage(bonusImage, rectX - 12 - popupRects[rectMid][0], rectY + 11 - popupRects[rectMid][1], Graphics.TOP | Graphics.LEFT);
        } else if (flashStep == 3) {
            g.setClip(rectX - 18, rectY + 13, popupRects[rectSideRight][2], popupRects[rectSideRight][3]);
            g.drawImage(bonusImage, rectX - 18 - popupRects[rectSideRight][0], rectY + 13 - popupRects[rectSideRight][1], Graphics.TOP | Graphics.LEFT);
        } else if (flashStep != 4 && flashStep != 5 && flashStep != 6) {
            if (flashStep == 7) {
                g.setClip(rectX - 23, rectY - 11, popupRects[rectBottom][2], popupRects[rectBottom][3]);
                g.drawImage(bonusImage, rectX - 23 - popupRects[rectBottom][0], rectY - 11 - popupRects[rectBottom][1], Graphics.TOP | Graphics.LEFT);
            } else if (flashStep == 8) {
                g.setClip(rectX - 18, rectY - 27, popupRects[rectSideRight][2], popupRects[rectSideRight][3]);
                g.drawImage(bonusImage, rectX - 18 - popupRects[rectSideRight][0], rectY - 27 - popupRects[rectSideRight][1], Graphics.TOP | Graphics.LEFT);
            } else if (flashStep == 9) {
                g.setClip(rectX - 4, rectY - 31, popupRects[rectMidLeft][2], popupRects[rectMidLeft][3]);
                g.drawImage(bonusImage, rectX - 4 - popupRects[rectMidLeft][0], rectY - 31 - popupRects[rectMidLeft][1], Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setClip(rectX - 23, rectY + 9, popupRects[rectBottom][2], popupRects[rectBottom][3]);
            g.drawImage(bonusImage, rectX - 23 - popupRects[rectBottom][0], rectY + 9 - popupRects[rectBottom][1], Graphics.TOP | Graphics.LEFT);
        }
        // The step is raised up to 10; the call after that resets it and ends the flash.
        if (flashStep <= 9) {
            flashStep++;
            return;
        }
        flashStep = 0;
        flashPopupActive = false;
    }

    /**
     * Draws the four border pieces from the overlay image through clips, then a black box at 78,5
     * with the countdown in it. In the last ten steps after zero it covers the screen with a
     * translucent layer.
     */
    private void drawBorderOverlay(Graphics g) {
        g.setClip(0, 0, pitchRects[pitchTop][2], pitchRects[pitchTop][3]);
        g.drawImage(overlayImage, 0 - pitchRects[pitchTop][0], 0 - pitchRects[pitchTop][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(0, GameCanvas.screenHeight - pitchRects[pitchBottom][3], pitchRects[pitchBottom][2], pitchRects[pitchBottom][3]);
        g.drawImage(overlayImage, 0 - pitchRects[pitchBottom][0], GameCanvas.screenHeight - pitchRects[pitchBottom][3] - pitchRects[pitchBottom][1], Graphics.TOP | Graphics.LEFT);
        // The side pieces start 36 pixels down, the left one partly off-screen at x -18 and the
        // right one at 162.
        g.setClip(-18, 36, pitchRects[pitchLeft][2], pitchRects[pitchLeft][3]);
        g.drawImage(overlayImage, 0 - pitchRects[pitchLeft][0], 36 - pitchRects[pitchLeft][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(162, 36, pitchRects[pitchRight][2], pitchRects[pitchRight][3]);
        g.drawImage(overlayImage, 144 - pitchRects[pitchRight][0], 36 - pitchRects[pitchRight][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(78, 5, 20, 20);
        // Shows the whole part of countdownValue / 10. At exactly 0 neither the number nor the
        // layer is drawn.
        if (countdownValue > 0) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], String.valueOf(countdownValue / 10), GameCanvas.centerX, 10,
                    Graphics.HCENTER | Graphics.TOP, 10);
        }
        // From -1 to -10 the buffer is filled with one ARGB value and drawn with alpha processing
        // on, so it blends over the screen.
        if (countdownValue < 0 && countdownValue >= -10) {
            if (rgbBuffer == null) {
                rgbBuffer = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
            }
            // The buffer is refilled each frame even though the value is the same every time.
            for (int i = 0; i < rgbBuffer.length; i++) {
                rgbBuffer[i] = 2130745082;
            }
            g.drawRGB(rgbBuffer, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
        }
    }
}
