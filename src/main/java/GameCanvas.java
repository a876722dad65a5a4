/*
 * Runs a word-search game on a MIDP canvas. A single thread, started in the constructor, loops
 * forever: it advances whichever screen currentScreen names, then repaints, and paint dispatches
 * on the same value. Key events go to the soft-key handlers or are forwarded to the menu and game
 * screen objects. For a level, resetLevel reads a 10x10 letter grid and a list of word segments
 * from text resources, then builds each clue word by walking its segment across the grid.
 * handleSwipe and checkMatch compare the player's start and end cells with those segments.
 * Transitions (colour strip, banners and panel, fade, slide) are chosen through pendingScreen and
 * stepped by updateTransition, while timer, score and bonus state sit in fields shared with
 * gameScreen and menuScreen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  public int screenState;
  /**
   * Many literal coordinates elsewhere in the class fit a 176 by 220 screen without reading these
   * fields, such as 8 strip slots of 22 pixels and the soft-key row at y 210.
   */
  public static int screenWidth = 176;
  public static int screenHeight = 220;
  /**
   * The constructor overwrites these with half of screenWidth and screenHeight, which gives the
   * same 88 and 110.
   */
  public static int centerX = 88;
  public static int centerY = 110;
  public byte splashTicks = 0;
  /**
   * Counts run-loop iterations and goes back to 0 on reaching 100, so it stays in 0..99.
   */
  public int frameCounter = 0;
  public Image clubLogo;
  public Image gameLogo;
  public Image splashImage;
  public Image footballSmallImage;
  public Image greenLineImage;
  /**
   * Pixels the strip's leading slot moves per tick in updateStrip: downward in phase 0 and upward
   * in phase 2.
   */
  public short scrollStep = 40;
  public byte stepIndex;
  /**
   * Phase of the colour-strip transition. 0 lowers the slots one by one, 1 holds them at the
   * bottom edge and 2 raises them. -10 is both the start value and the value after phase 2 ends;
   * it matches no branch, so updateStrip then does nothing.
   */
  public int stripPhase = -10;
  /**
   * Position and tile value for each of the 8 strip slots. fillRow sets slotX to 22 * i, so the
   * slots span exactly 176 pixels.
   */
  public int[] slotX = new int[8];
  public int[] slotY = new int[8];
  public int[] slotTile = new int[8];
  /**
   * Direction flag for the back-and-forth walk in fillRow. It is a field, so the direction carries
   * over from one fillRow call to the next.
   */
  public boolean tileReversing;
  /**
   * Copy of slotY[0] after each strip update; updateStrip ends phase 2 once it reaches
   * -screenHeight.
   */
  public int headY;
  /**
   * One row of four values per menu slot. fillRow copies the row of the selected slot into
   * slotTile, in a back-and-forth order.
   */
  public int[][] tileColors = {
      { 0x6F0000, 0x990000, 0xCC0000, 0xFF0000 }, { 0x000033, 0x000066, 0x000099, 0x0000CC },
      { 0x003300, 0x006600, 0x009900, 0x00CC00 }, { 0x000000, 0x333333, 0x666666, 0x999999 },
      { 0xC19200, 0xE8AE00, 0xFFC109, 0xFFD75E } };
  /**
   * While true, paint draws only the popup text on white, and run calls updateFade on each tick
   * outside the menu. updateStrip and animateSlide set it; updateFade clears it.
   */
  public boolean inTransition;
  /**
   * fadeOut picks the direction for updateFade. While fading in, fadeStep grows by 16 and fadeY
   * drops by 8; while fading out, both move back.
   */
  public boolean fadeOut;
  public short fadeY;
  public short fadeStep;
  public short fadeLimit;
  /**
   * Left edge of the scrolling clue ticker. When the current word has fully left the screen,
   * updateGame adds that word's width plus clueGap back onto it.
   */
  public int clueX = 40;
  public int scrollTextX;
  public int visibleWords;
  public int wordCursor;
  public int clueIndex = 0;
  public int clueGap = 30;
  public int iconOffset = 20;
  /**
   * One clue word per segment, indexed by clueSegments position / 4. The final entry is the
   * segment that extractGoal moved to the end.
   */
  public String[] clueWords;
  /**
   * Solved flag for each clue word, parallel to clueWords. resetLevel reallocates it only when not
   * continuing, so a continued level keeps its earlier solves.
   */
  public boolean[] wordSolved;
  public boolean soundOn;
  public static int currentScreen;
  public ArrowIcon textRenderer;
  public Thread gameThread;
  public MainMidlet midlet;
  public ImageCache imageCache;
  /**
   * Receives integer requests only while soundOn is true: 0 on entering the menu, 1 after a
   * matched word, 5 when a level finishes. hideNotify, showNotify and several state changes clear
   * it.
   */
  public ActionQueue actionQueue;
  public Image buttonImage;
  public int menuOffset;
  public Image flamingWordImage;
  public Image glowingWordImage;
  public Image freezeWordImage;
  public Image goalWordImage;
  /**
   * Offsets of the 11 banner stripes. Even stripes start at 220 and move by -26 per tick; odd ones
   * start at 0 and move by +26, so the two sets cross.
   */
  public short[] bannerOffsets;
  public boolean panelShown;
  /**
   * panelY starts at 212 and rises panelSpeed pixels per tick until it parks at 88 - panelHeight /
   * 2. panelPhase 1 marks it as parked, and phase 2 lets it keep moving until it is off the top.
   */
  public short panelY;
  public short panelHeight;
  public byte panelPhase;
  public short panelSpeed;
  /**
   * Stage of updateBanner: 0 brings the stripes in, 1 moves the banner by (-6, +13) per tick and
   * reveals the panel, 2 sends stripes and banner back out.
   */
  public byte bannerPhase;
  public short bannerX;
  public short bannerY;
  /**
   * State for animateSlide: animStep and animTimer build up the slide, animIndex counts 16-pixel
   * columns, animTrail and animX drive the exit, and animPhase selects the stage.
   */
  public byte animPhase;
  public byte animStep;
  public byte animIndex;
  public byte animTrail;
  public short animTimer;
  public short animX;
  public boolean animReady;
  public boolean animFinished;
  public boolean animCancel;
  public int sectionType;
  /**
   * Active transition, passed to updateTransition: -1 none, 0 colour strip, 1 to 4 banner and
   * panel, 6 wave, 7 slide. While it is not -1, in-game timers stop and idleTicks counts up.
   */
  public int pendingScreen;
  /**
   * True while paint runs. run checks it so it does not request another repaint in the middle of a
   * frame.
   */
  public boolean painting;
  public Font font;
  /**
   * Loading-bar geometry: an outline 146 wide at (15,130), and a red fill at (17,133) that starts
   * 1 pixel wide and grows toward loadFillMax.
   */
  public int loadBarX;
  public int loadBarY;
  public int loadBarWidth;
  public int loadBarHeight;
  public int loadFillX;
  public int loadFillY;
  public int loadFillWidth;
  public int loadFillHeight;
  public int loadFillMax;
  /**
   * Frame tables for the ballImage sprite sheet, indexed by frame type minus one. iconOffsets
   * gives each frame's x inside the image; iconWidths and iconHeights give its clip size.
   */
  public int[] iconOffsets;
  public int[] iconWidths;
  public int[] iconHeights;
  /**
   * Screen position of the intro ball for each intro tick. There are 40 entries, matching
   * iconSequence, read at iconIndex 0 to 39.
   */
  public int[] iconX;
  public int[] iconY;
  /**
   * Four positions for trademarkImage, drawn during intro ticks 36 to 39 through logoIndex =
   * iconIndex - 36.
   */
  public int[] logoXs;
  public int[] logoYs;
  public int logoWidth;
  public int logoHeight;
  public int brandX;
  public int brandY;
  /**
   * Counts paints held on the final intro frame; introPlayed becomes true when it reaches 35.
   */
  public int introHoldTicks;
  /**
   * Frame type for each intro tick. 0 draws no ball; 1 to 7 select entry type - 1 of the frame
   * tables.
   */
  public int[] iconSequence;
  public int iconIndex;
  public boolean introPlayed;
  public Image ballImage;
  public Image trademarkImage;
  public boolean promptShown;
  /**
   * Remaining level time. It drops by one every 5 game ticks through tickDelay, and reaching 0
   * triggers the time-up wave.
   */
  public int timeLeft;
  /**
   * Ticks left before the next timeLeft decrement. It is reset to 5 after each decrement, and
   * setTimer and resetLevel set it to 0 so the first decrement comes on the very next tick.
   */
  public int tickDelay;
  /**
   * Starting time for each menu slot 0 to 4. resetLevel uses the matching limit both for the new
   * timeLeft and to add the unused part of the last level to timeBonus.
   */
  public int timeLimit0;
  public int timeLimit1;
  public int timeLimit2;
  public int timeLimit3;
  public int timeLimit4;
  /**
   * Written by the system through hideNotify and showNotify and read by the game thread, hence
   * volatile. While wasHidden is true, run skips updates and painting.
   */
  public volatile boolean wasHidden;
  public volatile boolean pendingShow;
  public int splashTimer;
  /**
   * flashTicks counts every in-play tick. After 25, flashActive turns false; after 80, the counter
   * restarts and flashPending clears.
   */
  public int flashTicks;
  public boolean flashPending;
  public boolean flashActive;
  /**
   * Counts from 0 to 20 and wraps, one step per in-play tick.
   */
  public int cycleTicks;
  /**
   * After a matched selection, matchTicks counts ticks, and each time it passes 2, matchBlinks
   * goes up. At 3 blinks roundDone is set, so the highlight lasts about 9 ticks.
   */
  public int matchTicks;
  public int matchBlinks;
  public boolean roundDone;
  /**
   * Consecutive ticks with a transition pending. When it passes 10, updateGame calls
   * gameScreen.updateState and restarts the count.
   */
  public int idleTicks;
  public boolean clueLocked;
  public boolean selectionMatched;
  /**
   * Set to 2 when sound is accepted on the prompt and 0 when it is refused.
   */
  public int soundChoice;
  public boolean firePressed;
  public boolean selectionDone;
  /**
   * Selection endpoints as 1-based column and row, copied from selectorCol and selectorRow on the
   * first and second fire press. checkMatch compares them with clueSegments in either direction.
   */
  public int selStartCol;
  public int selEndCol;
  public int selStartRow;
  public int selEndRow;
  /**
   * selecting is true between the two fire presses; while it is, updateGame redraws the preview
   * line to the selector each tick.
   */
  public boolean selecting;
  public boolean selectionStarted;
  /**
   * Words found in this level. A goal selection made with the power-up (goalCrossed) does not
   * count. The level ends once this reaches wordCount - 1.
   */
  public int foundCount;
  public int pointerX;
  public int pointerY;
  /**
   * Per-cell markers indexed [row][col] from 0: foundMarks holds 1 on cells of found words, and
   * flameMarks holds 2 on the flaming word.
   */
  public byte[][] foundMarks;
  public byte[][] flameMarks;
  /**
   * Number of segments loaded by resetLevel, including the goal entry placed last; this is why
   * completion is tested against wordCount - 1.
   */
  public int wordCount;
  /**
   * Selector pixel position. homeX and homeY are its position on cell (1,1), and each cell is
   * cellSize pixels square.
   */
  public int selectorX;
  public int selectorY;
  public int homeX;
  public int homeY;
  public int gridCols;
  public int gridRows;
  public int selectorCol;
  public int selectorRow;
  public int cellSize;
  /**
   * Chooses which puzzle of the section file to load and which line of the clue file to read. It
   * is compared with the level limits, and a value of 0 resets totalPoints in resetLevel.
   */
  public int puzzleIndex;
  /**
   * Highest puzzleIndex that still loads, for each section; sections 5 and 6 both use levelLimit5.
   */
  public int levelLimit0;
  public int levelLimit1;
  public int levelLimit2;
  public int levelLimit3;
  public int levelLimit4;
  public int levelLimit5;
  public boolean bonusReady;
  /**
   * Grid letters in [row][col] order, copied row by row from gridLetters in resetLevel.
   */
  public String[][] cellLetters;
  /**
   * Four 1-based ints per word: start column, start row, end column, end row. After extractGoal
   * the GOAL segment occupies the last four.
   */
  public int[] clueSegments;
  /**
   * clueRaw holds '<B>word|' for every word; clueText is the same markup with its last entry cut
   * off.
   */
  public String clueText;
  public String clueRaw;
  /**
   * Scratch copy of the segment being processed. readWord callers, extractGoal and checkMatch all
   * overwrite it as they loop.
   */
  public int segStartCol;
  public int segStartRow;
  public int segEndCol;
  public int segEndRow;
  public boolean bonusStarting;
  public boolean rewardWaiting;
  public boolean hintReward;
  /**
   * Display names indexed by sectionType 0 to 4.
   */
  public String[] sectionNames;
  /**
   * Set when a podium round is reached on points. It raises the per-word rate that awardPoints
   * uses for section 5.
   */
  public boolean freezeReward;
  public byte randomTier;
  /**
   * Ticker words used while the tutorial is active. The ticker wraps before reaching the last
   * entry.
   */
  public String[] tutorialWords;
  /**
   * Ticker words for section 6 on menu slot 2; they are also written into clueText as that bonus
   * round's word list.
   */
  public String[] rosterNames;
  public int savedCursorX;
  public int savedCursorY;
  public int savedCursorCol;
  public int savedCursorRow;
  /**
   * Holds at most 20 words. resetLevel stores one per segment, so a puzzle's clue line must have
   * 20 segments or fewer.
   */
  public String[] loadedWords;
  /**
   * Reused by fillRowsOfBonus; it is emptied before each new page of markup is built.
   */
  public StringBuffer markupBuffer;
  public int loadedWordCount;
  /**
   * Toggles between 0 and 1 each time updateBonusEvent shows a new page.
   */
  public byte toggleTier;
  public int pickCount;
  /**
   * Page state for the menu-slot-3 bonus. bonusListOffset is the first clueWords index of the next
   * sequential page; bonusListSlots holds the clue indices of the words on the page now shown.
   */
  public int bonusListOffset;
  public int[] bonusListSlots;
  public int hiddenCount;
  /**
   * Output of extractGoal: the segments with the GOAL entry moved last, plus a separate copy of
   * that entry.
   */
  public int[] reorderedClues;
  public int[] goalSegment;
  /**
   * When false, fillGoalLine overwrites the goal cells and checkMatch rejects selecting them. When
   * true, the goal word can be found and pays a bonus.
   */
  public boolean goalPowerup;
  /**
   * Four strings that fillGoalLine writes over the goal segment's cells, so the goal segment must
   * span exactly four cells.
   */
  public String[] goalLetters;
  /**
   * Time units since the level clock was reset. Banner events fire when it equals 4, 10 or 16.
   */
  public int timeTaken;
  /**
   * Time units counted in a bonus round while no word banner is shown. updateBonusEvent acts on
   * multiples of 26 or 61.
   */
  public int bonusTicks;
  public int scoreMultiplier;
  /**
   * Unused time carried between levels. For sections 0 to 5, resetLevel adds limit minus timeTaken
   * after each puzzle except the first; section 6 turns it into extra starting time.
   */
  public int timeBonus;
  public boolean fourWordPopupShown;
  /**
   * Ticks since all words were found; finishLevel runs once it passes 15.
   */
  public byte endCounter;
  public boolean allWordsFound;
  /**
   * pathCells marks every cell covered by a clue word other than the last. pathMarks holds the
   * live selection preview and is cleared whenever the preview is redrawn or dropped.
   */
  public boolean[][] pathCells;
  public int clueBonus;
  public int startScore;
  public boolean[][] pathMarks;
  public int totalPoints;
  public int roundPoints;
  public boolean bonusRound;
  public boolean inputLocked;
  /**
   * Sequential bonus (menu slot 0): clueSegOffset is the clueSegments index of the one segment
   * checkMatch accepts next, and it moves on by 4 after each hit.
   */
  public int bonusWordIndex;
  public int clueSegOffset;
  /**
   * Clue indices still unsolved, excluding the last entry, for the menu-slot-1 bonus.
   * unsolvedCursor picks the one word currently accepted.
   */
  public int[] unsolvedIndices;
  public int unsolvedCursor;
  public boolean bonusSkipped;
  public boolean goalCrossed;
  public boolean goalMarked;
  public boolean endOfRecord;
  /**
   * All 100 grid cells in row-major order; cell (col,row) is at index (row - 1) * 10 + col - 1.
   */
  public String[] gridLetters;
  public Random rng;
  /**
   * Layout of six soft-key labels inside buttonImage: x offset, width and height for each. Index 6
   * means no label.
   */
  public int[] iconBaseX;
  public int[] tabWidths;
  public int[] tabHeights;
  public boolean interrupted;
  public int goodieThreshold = 2500;

  /**
   * Sets every layout table and default, then starts the game thread last so run sees a fully
   * built object. imageCache is not created here; nothing may use it before loadImages(5) runs on
   * the first loading tick.
   */
  public GameCanvas(MainMidlet midlet) {
    this.menuOffset = 43;
    this.bannerOffsets = new short[11];
    this.sectionType = 0;
    this.pendingScreen = -1;
    this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    this.loadBarX = 15;
    this.loadBarY = 130;
    this.loadBarWidth = 146;
    this.loadBarHeight = 5;
    this.loadFillX = this.loadBarX + 2;
    this.loadFillY = 133;
    this.loadFillWidth = 1;
    this.loadFillHeight = 1;
    this.loadFillMax = 142;
    this.iconOffsets = new int[] { 0, 8, 19, 31, 45, 61, 79 };
    this.iconWidths = new int[] { 8, 11, 12, 14, 16, 18, 18 };
    this.iconHeights = new int[] { 9, 12, 13, 15, 17, 19, 17 };
    this.iconX = new int[] { 0, 13, 33, 54, 70, 94, 114, 133, 150, 162, 168, 161, 156, 150, 145, 139, 134, 128,
            125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125, 125,
            125, 125 };
    this.iconY = new int[] { 42, 53, 66, 85, 100, 91, 81, 71, 65, 63, 75, 80, 87, 85, 82, 85, 89, 98, 104,
            99, 94, 91, 89, 94, 104, 98, 96, 99, 104, 101, 99, 104, 100, 99, 104, 101, 102, 102, 102, 102 };
    this.logoXs = new int[] { 143, 143, 143, 143 };
    this.logoYs = new int[] { 110, 106, 99, 91 };
    this.logoWidth = 9;
    this.logoHeight = 3;
    this.brandX = 26;
    this.brandY = 85;
    this.iconSequence = new int[] { 0, 6, 6, 6, 6, 6, 5, 5, 4, 3, 2, 1, 2, 2, 3, 4, 5, 5, 6, 7, 6, 6, 6, 6,
            6, 7, 6, 6, 6, 7, 6, 6, 7, 6, 6, 7, 6, 6, 6, 6 };
    this.iconIndex = 0;
    this.promptShown = false;
    this.tickDelay = 20;
    this.timeLimit0 = 180;
    this.timeLimit1 = 180;
    this.timeLimit2 = 180;
    this.timeLimit3 = 180;
    this.timeLimit4 = 180;
    this.wasHidden = false;
    this.pendingShow = false;
    this.splashTimer = 0;
    this.flashTicks = 0;
    this.flashPending = false;
    this.flashActive = true;
    this.roundDone = false;
    this.idleTicks = 0;
    this.clueLocked = false;
    this.selectionMatched = false;
    this.soundChoice = 2;
    this.firePressed = false;
    this.selectionDone = false;
    this.selecting = false;
    this.selectionStarted = false;
    this.foundCount = 0;
    this.foundMarks = new byte[10][10];
    this.flameMarks = new byte[10][10];
    this.wordCount = 0;
    this.selectorX = 17;
    this.selectorY = 32;
    this.homeX = 17;
    this.homeY = 32;
    this.gridCols = 10;
    this.gridRows = 10;
    this.selectorCol = 1;
    this.selectorRow = 1;
    this.cellSize = 14;
    this.puzzleIndex = 0;
    this.levelLimit0 = 15;
    this.levelLimit1 = 15;
    this.levelLimit2 = 15;
    this.levelLimit3 = 15;
    this.levelLimit4 = 15;
    this.levelLimit5 = 15;
    this.bonusReady = false;
    this.cellLetters = new String[10][10];
    this.segStartCol = 0;
    this.segStartRow = 0;
    this.segEndCol = 0;
    this.segEndRow = 0;
    this.bonusStarting = false;
    this.rewardWaiting = false;
    this.hintReward = false;
    this.sectionNames = new String[] { "Training Ground", "Player's Lounge", "Changing Room", "Player's Tunnel",
            "The Pitch" };
    this.freezeReward = false;
    this.randomTier = 0;
    this.tutorialWords = new String[] { "SYLVAN", "GOAL", "CRISTIANO", "GOAL", "LOUIS", "GOAL", "SYLVAN", "GOAL",
            "TOMASZ" };
    this.rosterNames = new String[] { "DAVID", "SYLVAN", "RYAN", "RIO", "TOMASZ", "KIERAN", "CRISTIANO",
            "WAYNE", "LOUIS" };
    this.savedCursorX = 0;
    this.savedCursorY = 0;
    this.savedCursorCol = 0;
    this.savedCursorRow = 0;
    this.loadedWords = new String[20];
    this.markupBuffer = new StringBuffer();
    this.loadedWordCount = 0;
    this.toggleTier = 0;
    this.pickCount = 0;
    this.bonusListOffset = 0;
    this.bonusListSlots = null;
    this.hiddenCount = 0;
    this.goalPowerup = false;
    this.goalLetters = new String[] { "Z", "X", "Z", "X" };
    this.bonusTicks = 1;
    this.timeBonus = 0;
    this.fourWordPopupShown = false;
    this.endCounter = 0;
    this.allWordsFound = false;
    this.pathCells = new boolean[10][10];
    this.startScore = 1000;
    this.pathMarks = new boolean[10][10];
    this.bonusRound = false;
    this.inputLocked = false;
    this.bonusWordIndex = 0;
    this.clueSegOffset = 0;
    this.unsolvedIndices = null;
    this.unsolvedCursor = 0;
    this.goalCrossed = false;
    this.goalMarked = false;
    this.endOfRecord = false;
    this.gridLetters = new String[100];
    this.rng = new Random();
    this.iconBaseX = new int[] { 0, 11, 23, 34, 45, 54 };
    this.tabWidths = new int[] { 11, 12, 11, 11, 9, 9 };
    this.tabHeights = new int[] { 10, 10, 10, 10, 8, 9 };

    setFullScreenMode(true);

    centerX = screenWidth / 2;
    centerY = screenHeight / 2;

    this.midlet = midlet;
    this.textRenderer = new ArrowIcon(midlet);

    // Start on the loading screen. On the first tick, updateGame's case 5 creates the other game
    // objects and the image cache before moving to a screen that draws with them.
    currentScreen = 5;
    this.actionQueue = new ActionQueue(this);
    this.pendingScreen = -1;
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }

  /**
   * Puts the fade back at its start: fadeY 110, no progress, fading in. finishLevel calls it
   * before starting the strip transition.
   */
  public final void resetFade() {
    this.fadeY = 110;
    this.fadeStep = 0;
    this.fadeLimit = 0;
    this.fadeOut = false;
  }

  /**
   * Steps one frame of the transition that pendingScreen names. Cases 1 to 4 share the banner and
   * panel; the text shown differs through gameScreen.textIndex.
   */
  private void updateTransition(int state) throws IOException {
    switch (state) {
    case 0:
      // In the menu the strip stands still while menuScreen.currentMenu is 4; once the game screen
      // is shown it always advances.
      if (midlet.menuScreen.currentMenu == 4 && currentScreen != 4) {
        break;
      }
      updateStrip();
      return;
    case 1:
    case 2:
    case 3:
    case 4:
      // After the panel parks (panelPhase 1), updateBanner is no longer called, so banner and
      // panel stay frozen until the phase changes.
      if (panelPhase != 1) {
        updateBanner();
        return;
      }
      break;
    case 6:
      midlet.gameScreen.updateWaveState();
      return;
    case 7:
      animateSlide();
      break;
    default:
      break;
    }
  }

  public final void resetSlide() {
    this.animPhase = 0;
    this.animStep = 0;
    this.animIndex = 0;
    this.animReady = false;
    this.animCancel = false;
  }

  /**
   * Phase 0 grows the slide in two parts. First, animStep rises and animTimer becomes 4 + 4 *
   * animStep until it reaches 12. Then animIndex counts columns until the two edges meet. Phase 2
   * runs it back out; phase 1 does no work here.
   */
  private void animateSlide() {
    if (animPhase == 0) {
      // animTimer is not reset by resetSlide. Starting from 0 it goes 8, then 12, and on the
      // following call animReady turns true.
      if (animTimer < 12) {
        animStep++;
        animTimer = (short) (4 + animStep * 4);
      } else if (!animReady && animTimer >= 12) {
        animReady = true;
        animIndex = 0;
      }
      // pos grows 16 per column while limit = 208 - pos shrinks by the same step, so they meet
      // near the middle. At animIndex 6, pos 96 against 112 is still 16 apart, so the index moves
      // to 7; at 7, 112 >= 96 and phase 1 begins.
      int pos = animIndex * 16;
      int limit = 208 - pos;

      if (animReady && pos < limit && Math.abs(pos - limit) >= 16) {
        animIndex++;
        animTrail = animStep;
      } else if (pos >= limit || Math.abs(pos - limit) < 16) {
        animPhase = 1;
        inTransition = true;
      }
    }

    else if (animPhase == 2) {
      // animStep and animIndex fall together until animStep is 0, which sets animFinished. After
      // that, animX moves 16 pixels per tick while animTrail is non-negative, and animTrail only
      // counts down when animReady is false.
      if (animStep > 0) {
        animStep--;
        animIndex--;
      } else if (animStep <= 0 && !animFinished) {
        animFinished = true;
      }

      if (animFinished && animTrail >= 0) {
        if (!animReady) {
          animTrail--;
        }
        animX += 16;
      }

      // animCancel ends the slide by moving to phase -1, which neither branch handles.
      if (animCancel) {
        animPhase = -1;
      }
    }

  }

  /**
   * Puts stripes, banner and panel at their start positions for a banner transition: stripes off
   * to alternate sides, banner at (100,13), panel hidden below at 212 with height 160.
   */
  private void resetBanner(int index) {
    this.bannerX = 100;
    this.bannerY = 13;
    for (int i = 0; i < 11; i++) {
      this.bannerOffsets[i] = (short) (i % 2 == 0 ? 220 : 0);
    }
    this.bannerPhase = 0;
    this.panelShown = false;
    this.panelPhase = 0;
    this.panelY = 212;
    this.panelHeight = 160;
    this.panelSpeed = 26;
  }

  private void updateBanner() {
    int i;
    if (this.bannerPhase == 0) {
      // From 220 in steps of 26, stripe 0 reaches -14 on the ninth call, ending phase 0. Phase 1
      // then starts in that same call because the stages are separate if statements.
      for (i = 0; i < 11; i++) {
        this.bannerOffsets[i] += i % 2 == 0 ? -26 : 26;
      }
      if (this.bannerOffsets[0] <= 0) {
        this.bannerPhase = 1;
      }
    }
    if (this.bannerPhase == 1) {
      // bannerY goes 26, 39, 52, 65, 78, 91, so the panel is revealed on the sixth phase-1 call
      // and starts moving in that same call.
      this.bannerX = (short) (this.bannerX - 6);
      this.bannerY = (short) (this.bannerY + 13);
      if (this.bannerY >= 84) {
        this.panelShown = true;
      }
    }
    if (this.bannerPhase == 2) {
      // Phase 2 lifts the banner until bannerY is no longer positive, while the stripes keep
      // moving apart. When stripe 0 passes -220, pendingScreen returns to -1, which ends the
      // transition.
      if (this.bannerY > 0) {
        this.bannerX += 13;
        this.bannerY -= 26;
      }
      for (i = 0; i < 11; i++) {
        this.bannerOffsets[i] += i % 2 == 0 ? -26 : 26;
      }
      if (this.bannerOffsets[0] <= -220) {
        this.pendingScreen = -1;
      }
    }
    if (!this.panelShown) {
      return;
    }
    // With height 160, the target is 88 - 80 = 8. From 212 in steps of 26 the panel passes 186,
    // 160, 134, 108, 82, 56, 30 and 4, so it is clamped to 8 on the eighth call.
    this.panelY = (short) (this.panelY - this.panelSpeed);
    i = 88 - this.panelHeight / 2;
    if (this.panelY <= i && this.panelPhase == 0) {
      this.panelPhase = 1;
      this.panelY = (short) i;
    }
    // In phase 2 the panel stays visible until its bottom edge, panelY + panelHeight, is above the
    // screen.
    if (this.panelPhase == 2 && this.panelY + this.panelHeight < 0) {
      this.panelShown = false;
    }
  }

  /**
   * Fills the 8 slots with the values of tileColors[index], walking forward and back. With four
   * values and tileReversing false on entry, the slots get entries 0, 1, 2, 3, 2, 1, 0, 1, and the
   * walk ends going forward again.
   */
  public final void fillRow(int index) {
    int length = this.tileColors[index].length;
    this.stripPhase = 0;
    int colorIdx = 0;
    // headY keeps the previous head position before the slots are cleared.
    this.headY = this.slotY[0];
    this.stepIndex = 0;

    for (int i = 0; i < 8; i++) {
      this.slotY[i] = 0;
      this.slotX[i] = 22 * i;
      this.slotTile[i] = this.tileColors[index][colorIdx];

      if (!this.tileReversing) {
        if (colorIdx < length) {
          colorIdx++;
        }
        // At the top end the walk turns, and the reversing block below also runs in the same
        // iteration. Without that step the top value would repeat: 3 is followed directly by 2.
        if (colorIdx >= length) {
          colorIdx = length - 1;
          this.tileReversing = true;
        }
      }

      if (this.tileReversing) {
        if (colorIdx > 0) {
          colorIdx--;
        }
        if (colorIdx <= 0) {
          colorIdx = 0;
          this.tileReversing = false;
        }
      }
    }

    // Only the head starts lowered, one scrollStep down; updateStrip then pulls the other slots
    // after it.
    this.slotY[0] = this.scrollStep;
  }

  /**
   * Steps the colour strip one tick. Phase 0 unrolls it downward, phase 1 pins it at the bottom
   * and hands over to the fade, and phase 2, set by updateFade, lifts it away and clears
   * pendingScreen. Every phase also rotates slotTile one place, so the values cycle along the
   * strip.
   */
  private void updateStrip() throws IOException {
    int i;
    if (this.stripPhase == 0) {
      // Each slot copies the y of the slot ahead of it, walking from the back so no value is
      // overwritten before it is copied. Only slots up to stepIndex + 1 follow, so one more slot
      // joins per tick.
      for (i = this.stepIndex; i >= 0; i--) {
        if (i + 1 < 8) {
          this.slotY[i + 1] = this.slotY[i];
        }
      }
      // From fillRow's 40 the head goes 80, 120, 160, 200, 240 and then stops, since 240 is no
      // longer below 220.
      if (this.slotY[0] < GameCanvas.screenHeight) {
        this.slotY[0] += this.scrollStep;
      }

      this.stepIndex++;
      this.slotTile = GameCanvas.rotateArray(this.slotTile, true);
      this.headY = this.slotY[0];
      // After 8 ticks phase 1 begins, and it runs in this same call because the phases are
      // separate if statements.
      if (this.stepIndex >= 8) {
        this.stripPhase = 1;
        this.stepIndex = 0;
      }
    }
    if (this.stripPhase == 1) {
      for (i = 7; i >= 0; i--) {
        if (i + 1 < 8) {
          this.slotY[i + 1] = this.slotY[i];
        }
      }
      // In phase 1 the head is pinned at the bottom edge and the other slots follow it there one
      // tick at a time.
      this.slotY[0] = GameCanvas.screenHeight;
      this.stepIndex++;
      // Once slot 7 reaches the bottom edge the screen is covered: the popup text takes over
      // painting and the caches are dropped. The check repeats on each tick until updateFade moves
      // the strip to phase 2.
      if (this.slotY[7] >= GameCanvas.screenHeight) {
        this.inTransition = true;
        this.clearCaches();
      }

      this.slotTile = GameCanvas.rotateArray(this.slotTile, true);
      this.headY = this.slotY[0];
    }
    if (this.stripPhase == 2) {
      for (i = this.stepIndex; i >= 0; i--) {
        if (i + 1 < 8) {
          this.slotY[i + 1] = this.slotY[i];
        }
      }
      // The head rises 40 per tick from the bottom edge. Starting at 220 it reaches -220 after 11
      // ticks, which ends the transition below.
      this.slotY[0] -= this.scrollStep;
      if (this.stepIndex < 7) {
        this.stepIndex++;
      }

      this.slotTile = GameCanvas.rotateArray(this.slotTile, true);
      this.headY = this.slotY[0];
    }

    if (this.headY <= -GameCanvas.screenHeight && this.stripPhase == 2) {
      this.stripPhase = -10;
      this.pendingScreen = -1;
    }
  }

  /**
   * Rotates values one place to the right in place and returns the same array, so [a, b, c]
   * becomes [c, a, b]. With rotate false the array is returned untouched.
   */
  private static int[] rotateArray(int[] values, boolean rotate) {
    int length = values.length;
    if (rotate) {
      int last = values[length - 1];
      for (int i = length - 1; i > 0; i--)
        values[i] = values[i - 1];
      values[0] = last;
    }
    return values;
  }

  /**
   * Drops the font tables, the theme band images and the four word images; unlike clearCache it
   * keeps cachedImages. It then loads the 18 px font again through ensureCached(18).
   */
  public final void clearCaches() throws IOException {
    int i;
    for (i = 0; i < this.imageCache.otherFonts.length; i++) {
      this.imageCache.otherFonts[i] = null;
    }

    for (i = 0; i < this.imageCache.fonts.length; i++) {
      this.imageCache.fonts[i] = null;
    }

    for (i = 0; i < this.imageCache.bandImages.length; i++) {
      this.imageCache.bandImages[i] = null;
    }

    this.flamingWordImage = null;
    this.freezeWordImage = null;
    this.glowingWordImage = null;
    this.goalWordImage = null;

    this.ensureCached(18);
  }

  /**
   * Drops the image references for one screen and requests a garbage collection: 0 intro art, 2
   * splash, 3 menu images, 4 game images, 5 every image field this class holds. Any other kind
   * does nothing.
   */
  private void releaseImages(int kind) {
    switch (kind) {
    case 0:
      this.clubLogo = null;
      this.gameLogo = null;
      this.ballImage = null;
      this.trademarkImage = null;
      System.gc();
      return;
    case 2:
      splashImage = null;
      System.gc();
      return;
    case 3:
      midlet.menuScreen.freeImages();
      System.gc();
      return;
    case 4:
      midlet.gameScreen.releaseImages();
      System.gc();
      break;
    case 5:
      this.flamingWordImage = null;
      this.glowingWordImage = null;
      this.freezeWordImage = null;
      this.goalWordImage = null;
      this.greenLineImage = null;
      this.clubLogo = null;
      this.gameLogo = null;
      this.buttonImage = null;
      this.footballSmallImage = null;
      this.ballImage = null;
      this.trademarkImage = null;
      this.splashImage = null;
      System.gc();
      return;
    default:
      break;
    }
  }

  /**
   * Loads the images for one screen: 0 intro, 2 splash, 3 menu, 5 start-up; any other kind does
   * nothing. Kinds 0 and 2 clear the cache first, so only the fonts that screen asks for stay
   * loaded.
   */
  private void loadImages(int kind) {
    try {
      switch (kind) {
      case 0:
        this.clearCache();
        this.ensureCached(10);
        this.clubLogo = Image.createImage("/manULogo.png");
        this.gameLogo = Image.createImage("/logo.png");
        this.ballImage = Image.createImage("/logo_ball.png");
        this.trademarkImage = Image.createImage("/tm.png");
        return;
      case 1:
        return;
      case 2:
        this.clearCache();
        this.splashImage = Image.createImage("/splashscreen.png");
        this.ensureCached(10);
        this.ensureCached(11);
        this.ensureCached(18);
        return;
      case 3:
        this.midlet.menuScreen.loadMenu();
        break;
      case 5:
        // Kind 5 runs once at start-up. It creates imageCache, which every other kind and every
        // ensureCached call depend on, and moves the loading bar at each step.
        this.advanceLoad();
        this.imageCache = new ImageCache();
        this.clearCache();
        this.ensureCached(11);
        this.advanceLoad();

        if (this.buttonImage == null) {
          this.buttonImage = Image.createImage("/button.png");
        }
        this.advanceLoad();
        this.advanceLoad();
        this.advanceLoad();
        this.advanceLoad();
        return;
      default:
        break;
      }
      return;
    } catch (IOException ex) {
      ex.printStackTrace();
      return;
    }
  }

  /**
   * Draws a frame. The fade popup replaces everything while inTransition is true; otherwise the
   * current screen is drawn, then its soft keys.
   */
  public final void paint(Graphics graphics) {
    if (this.inTransition) {
      this.paintTransitionText(graphics);
    } else {
      this.painting = true;

      switch (currentScreen) {
      case 0:
        this.paintIntro(graphics);
        break;
      case 1:
        this.paintSoundPrompt(graphics);
        break;
      case 2:
        this.paintSplashImage(graphics);
        break;
      case 3:
        this.midlet.menuScreen.paint(graphics);
        break;
      case 4:
        this.midlet.gameScreen.paint(graphics);
        break;
      case 5:
        this.paintLoading(graphics);
        break;
      case 6:
        this.paintCopyright(graphics);
        break;
      default:
        break;
      }
      // The intro draws no soft keys. Exceptions from the soft-key drawing are logged so they
      // cannot abort the frame.
      if (currentScreen != 0) {
        try {
          paintHud(graphics);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    // Cleared on both paths, so run may request the next repaint.
    this.painting = false;
    graphics.setColor(255, 255, 0);
  }

  private void paintCopyright(Graphics graphics) {
    graphics.translate(0, -6);
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    textRenderer.drawPanelCentredOn(graphics, this.imageCache.fonts[0], GameCanvas.centerY, Graphics.HCENTER | Graphics.TOP, 10);

    graphics.translate(0, 6);
  }

  private void paintTransitionText(Graphics graphics) {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);
    this.midlet.gameScreen.drawPopupText(graphics, this.midlet.gameScreen.popupVariant);
  }

  /**
   * Widens the bar fill by 25 and repaints, stopping once within 25 of loadFillMax. From 1 it goes
   * 26, 51, 76, 101, 126 and then stays, since 126 is not below 117; updateGame finally sets the
   * full 142.
   */
  public final void advanceLoad() {
    if (this.loadFillWidth < this.loadFillMax - 25) {
      this.loadFillWidth += 25;
    }
    this.repaint();
  }

  private void paintLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(0x666666);
    graphics.setFont(this.font);
    graphics.drawString("Loading....", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
    graphics.setColor(0x666666);
    graphics.drawRect(this.loadBarX, this.loadBarY, this.loadBarWidth, this.loadBarHeight);
    graphics.setColor(0xFF0000);
    graphics.fillRect(this.loadFillX, this.loadFillY, this.loadFillWidth, this.loadFillHeight);

  }

  /**
   * Advances the intro while drawing it: iconIndex is incremented here rather than in updateGame,
   * so the ball animation runs at the paint rate. The first 39 paints walk the tables, the next
   * paints hold the last frame until introHoldTicks reaches 35, and after that the clubLogo image
   * is shown.
   */
  private void paintIntro(Graphics graphics) {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    if (!this.introPlayed) {
      int iconType = this.iconSequence[this.iconIndex];

      int logoIndex;
      // The clip cuts one frame out of the ball sheet. The sheet is drawn shifted left by that
      // frame's offset, so only the chosen frame falls inside the clip.
      if (iconType > 0) {
        graphics.setClip(this.iconX[this.iconIndex], this.iconY[this.iconIndex],
            this.iconWidths[iconType - 1], this.iconHeights[iconType - 1]);

        graphics.drawImage(this.ballImage,
            this.iconX[this.iconIndex] - this.iconOffsets[iconType - 1],
            this.iconY[this.iconIndex], Graphics.TOP | Graphics.LEFT);
      }

      // logoIndex is negative until tick 36, so trademarkImage only appears on the last four
      // positions.
      logoIndex = this.iconIndex - 36;
      if (logoIndex >= 0) {
        graphics.setClip(this.logoXs[logoIndex], this.logoYs[logoIndex],
            this.logoWidth, this.logoHeight);
        graphics.drawImage(this.trademarkImage, this.logoXs[logoIndex],
            this.logoYs[logoIndex], Graphics.TOP | Graphics.LEFT);
      }

      this.iconIndex++;

      // iconIndex is clamped at 39, the last table entry, while the hold counter runs.
      if (this.iconIndex >= 39) {
        this.iconIndex = 39;
        this.introHoldTicks++;

        if (this.introHoldTicks >= 35) {
          this.introPlayed = true;
        }
      }

      // The clip is reset before drawing gameLogo; a clip left over from the frames above would
      // cut it off.
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.drawImage(this.gameLogo, this.brandX, this.brandY, Graphics.TOP | Graphics.LEFT);
    } else {
      // After the hold, updateGame counts iconIndex back down to -1, one step per tick, while this
      // image is shown.
      graphics.drawImage(this.clubLogo, GameCanvas.centerX,
          GameCanvas.centerY - this.clubLogo.getHeight() / 2,
          Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Empties all four image tables of the cache, including cachedImages, which clearCaches keeps.
   * Nothing is reloaded, so ensureCached must follow before drawing text.
   */
  public final void clearCache() {
    for (int i = 0; i < this.imageCache.otherFonts.length; i++) {
      this.imageCache.otherFonts[i] = null;
    }

    for (int i = 0; i < this.imageCache.fonts.length; i++) {
      this.imageCache.fonts[i] = null;
    }

    for (int i = 0; i < this.imageCache.cachedImages.length; i++) {
      this.imageCache.cachedImages[i] = null;
    }

    for (int i = 0; i < this.imageCache.bandImages.length; i++) {
      this.imageCache.bandImages[i] = null;
    }
  }

  /**
   * Loads only the missing entries for a key: 0 theme bands, 8 the 8 px font, 10 to 12 the 10 px
   * fonts, 18 the 18 px font. Other keys load nothing. Repeated calls are cheap apart from the
   * garbage collection at the end.
   */
  public final void ensureCached(int key) {
    switch (key) {
    case 0:
      // Besides the selected slot's band, the band at index 5 is always loaded as well.
      if (this.imageCache.bandImages[this.midlet.menuScreen.selectedSlot] == null) {
        this.imageCache.loadImage("theme", this.midlet.menuScreen.selectedSlot, 0);
      }

      if (this.midlet.menuScreen.selectedSlot != 5 && this.imageCache.bandImages[5] == null) {
        this.imageCache.loadImage("theme", 5, 0);
      }
      break;
    case 8:
      if (this.imageCache.otherFonts[1] == null) {
        this.imageCache.loadImage("8px", 1, 8);
      }
      break;
    case 10:
    case 11:
    case 12:
      if (this.imageCache.fonts[0] == null) {
        this.imageCache.loadImage("10px", 0, 10);
      }
      if (this.imageCache.fonts[1] == null) {
        this.imageCache.loadImage("10px", 1, 10);
      }
      if (this.imageCache.fonts[2] == null) {
        this.imageCache.loadImage("10px", 2, 10);
      }
      // The slot-specific 10 px font lives at selectedSlot + 3, after the three shared ones; slot
      // 2, for example, uses index 5.
      if (this.imageCache.fonts[this.midlet.menuScreen.selectedSlot + 3] == null) {
        this.imageCache.loadImage("10px", this.midlet.menuScreen.selectedSlot + 3, 10);
      }
      break;
    case 18:
      if (this.imageCache.otherFonts[0] == null) {
        this.imageCache.loadImage("18px", 0, 18);
      }
      break;
    default:
      break;
    }

    System.gc();
  }

  /**
   * Loads the theme band for any slot, not only the selected one, if it is not cached yet.
   */
  public final void ensureTheme(int slot) {
    if (this.imageCache.bandImages[slot] == null) {
      this.imageCache.loadImage("theme", slot, 0);
    }
  }

  /**
   * fonts[0] comes from loadImages(5) through ensureCached(11), which runs just before the prompt
   * is shown.
   */
  private void paintSoundPrompt(Graphics graphics) {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    textRenderer.drawText(graphics, this.imageCache.fonts[0],
        "Activate Sound?",
        GameCanvas.centerX, GameCanvas.centerY,
        Graphics.HCENTER | Graphics.TOP, 10);

  }

  private void paintSplashImage(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * With resetFade's values, fading in is a single step: fadeStep goes 0 to 16 and fadeY 110 to
   * 102, after which 16 > 0 stops it. When fadeOut is set, one step brings them back to 0 and 110.
   * The next call then ends the transition.
   */
  private void updateFade() {
    if (this.fadeStep <= this.fadeLimit && !this.fadeOut) {
      this.fadeY = (short) (this.fadeY - 8);
      this.fadeStep = (short) (this.fadeStep + 16);
    }

    if (this.fadeOut && this.fadeStep > 0) {
      this.fadeY = (short) (this.fadeY + 8);
      this.fadeStep = (short) (this.fadeStep - 16);
    } else if (this.fadeStep <= 0 && this.fadeOut) {
      this.inTransition = false;
      this.clearCache();
      this.midlet.gameScreen.loadThemeImages(this.midlet.menuScreen.selectedSlot);
      this.stripPhase = 2;
      this.stepIndex = 0;
    }
  }

  /**
   * Called when the canvas becomes visible again. It hands the resume work to the game thread
   * through pendingShow and cancels any popup, banner or flame effect that was running, so none of
   * them resumes half-finished.
   */
  public final void showNotify() {
    if (this.wasHidden) {
      this.pendingShow = true;
      System.out.println(" i m in show notify if loop ");

      if (this.midlet.gameScreen.flashPopupActive || this.midlet.gameScreen.showBorderOverlay
          || this.midlet.gameScreen.freezeBannerPending
          || this.midlet.gameScreen.goalBannerPending
          || this.midlet.gameScreen.flameBannerPending
          || this.midlet.gameScreen.flameWordPending) {
        this.midlet.gameScreen.flashStep = 0;
        this.midlet.gameScreen.countdownValue = 0;
        this.midlet.gameScreen.flashPopupActive = false;
        this.midlet.gameScreen.showBorderOverlay = false;
        this.pendingScreen = -1;
        this.midlet.gameScreen.freezeBannerPending = false;
        this.midlet.gameScreen.freezeBannerShown = false;

        this.midlet.gameScreen.goalBannerPending = false;
        this.midlet.gameScreen.goalBannerShown = false;
        this.midlet.gameScreen.flameBannerPending = false;
        this.midlet.gameScreen.flameBannerShown = false;
        this.midlet.gameScreen.flameWordPending = false;
        this.midlet.gameScreen.flameActive = false;
      }
    }

    // In the menu, outside currentMenu 4, showing the canvas always pauses the menu and drops
    // queued requests.
    if (currentScreen == 3 && this.midlet.menuScreen.currentMenu != 4) {
      this.midlet.menuScreen.paused = true;
      this.actionQueue.clear();
    }
  }

  /**
   * Stops run from updating and painting until showNotify and the next loop iteration clear
   * wasHidden.
   */
  public final void hideNotify() {
    this.wasHidden = true;
    this.actionQueue.clear();
    System.out.println("i m in hide notify ");
  }

  /**
   * Game loop: it handles a pending resume, then one update, any fade step, a sleep and a repaint.
   * Exceptions are logged per iteration, so one failed frame does not stop the thread.
   */
  public final void run() {
    while (true) {
      try {
        // On resume, the request 0 is queued again only when sound is on and the menu is active,
        // not paused and not on menu 4, with no goodie collected.
        if (this.pendingShow) {
          if (this.soundOn && currentScreen == 3
              && this.midlet.menuScreen.currentMenu != 4
              && !this.midlet.gameScreen.goodieCollected
              && !this.midlet.menuScreen.paused) {
            this.actionQueue.add(0);
          }

          this.pendingShow = false;
          this.wasHidden = false;
          this.repaint();
        }

        if (!this.wasHidden) {
          this.updateGame();
          if (this.inTransition && currentScreen != 3
              && !this.midlet.gameScreen.tutorialActive) {
            this.updateFade();
          }

          // The intro and in-game transitions run on an 80 ms sleep, everything else on 150 ms.
          if (currentScreen == 0) {
            Thread.sleep(80L);
          } else if (currentScreen == 4 && this.pendingScreen != -1) {
            Thread.sleep(80L);
          } else {
            Thread.sleep(150L);
          }

          if (!this.painting) {
            this.repaint();
            // serviceRepaints waits until the frame is painted, so the next update does not
            // overlap it.
            this.serviceRepaints();
          }
        }

        ++this.frameCounter;
        if (this.frameCounter == 100) {
          this.frameCounter = 0;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Advances the current screen by one tick, then counts how long a transition has been pending.
   */
  private void updateGame() throws IOException {
    int i;
    int j;
    switch (currentScreen) {
    case 0:
      if (this.introPlayed) {
        --this.iconIndex;
      }

      if (this.iconIndex <= -1) {
        currentScreen = 6;
        this.textRenderer.text = "This game and its content are copyright material of Redfield Athletic - \u00a9 2008 Redfield Athletic Holdings";
        this.textRenderer.layout(GameCanvas.screenWidth - 20, GameCanvas.screenHeight,
            null, 10);
        this.actionQueue.clear();
      }
      break;
    case 2:
      // Grows by 800 per tick while the splash shows; the splash is left only through keyPressed.
      this.splashTimer += 800;
      break;
    case 3:
      // The menu's slide and balls only move in menu state 0, and the balls only after the menu
      // has painted once.
      if (this.midlet.menuScreen.screenState == 0) {
        this.midlet.menuScreen.updateSlide();
        if (this.midlet.menuScreen.painted) {
          this.midlet.menuScreen.updateBalls();
        }
      }
      this.updateTransition(this.pendingScreen);
      break;
    case 4:
      // Play states 0, 2 and 3 only step transitions; state 1 is the puzzle itself, state 6 runs
      // only the clock, and state 14 the confetti.
      switch (InGameScreen.state) {
      case 0:
      case 2:
      case 3:
        this.updateTransition(this.pendingScreen);
        break;
      case 1:
        // Banner transitions also move the game screen's slide animation.
        if (this.pendingScreen == 1 || this.pendingScreen == 2 || this.pendingScreen == 3
            || this.pendingScreen == 4) {
          this.midlet.gameScreen.updateSlideAnimation();
        }
        // The preview is rebuilt from scratch each tick: clear pathMarks, then draw the line from
        // the start cell to the selector, shifted to 0-based indices.
        if (this.selecting) {
          for (i = 0; i < this.gridRows; ++i) {
            for (j = 0; j < this.gridCols; ++j) {
              this.pathMarks[i][j] = false;
            }
          }
          this.markLine(this.selStartRow - 1, this.selStartCol - 1, this.selectorRow - 1, this.selectorCol - 1,
              (byte) 3);
        }
        // matchTicks only counts while the last selection matched. An unmatched one leaves it at
        // 0, and matchBlinks then stays below 3.
        if (this.selectionMatched) {
          ++this.matchTicks;
        }
        if (this.matchBlinks < 3) {
          if (this.matchTicks > 2) {
            this.matchTicks = 0;
            ++this.matchBlinks;
          }
        } else {
          this.roundDone = true;
        }
        // After the blinks finish, the highlight is cleared again on every tick.
        if (this.roundDone) {
          for (i = 0; i < this.gridRows; ++i) {
            for (j = 0; j < this.gridCols; ++j) {
              this.pathMarks[i][j] = false;
            }
          }
        }
        // A fire press is handled here, not in the key handler. While a hint reward or a bonus
        // start is in progress it is held back, because firePressed stays true.
        if (this.firePressed && !this.hintReward && !this.bonusStarting) {
          this.handleSwipe();
        }
        // scroll the clue ticker to the next word once the current one has left the screen
        if (this.midlet.gameScreen.tutorialActive) {
          if (this.tutorialWords != null) {
            // For a word 50 wide with clueGap 30, the word is gone once clueX < -80. clueX is then
            // moved right by 80 so the next word starts where this one was.
            if (this.clueX < -this.textRenderer.stringWidth(this.tutorialWords[this.clueIndex], 10) - this.clueGap) {
              this.clueX = this.clueX + this.textRenderer.stringWidth(this.tutorialWords[this.clueIndex], 10)
                  + this.clueGap;
              ++this.clueIndex;
            }
            // Wrapping at length - 1 means the last entry is never shown in the ticker.
            if (this.clueIndex >= this.tutorialWords.length - 1) {
              this.clueIndex = 0;
            }
          }
        } else if (this.sectionType == 6 && this.midlet.menuScreen.selectedSlot == 2) {
          if (this.rosterNames != null) {
            if (this.clueX < -this.textRenderer.stringWidth(this.rosterNames[this.clueIndex], 10) - this.clueGap) {
              this.clueX = this.clueX + this.textRenderer.stringWidth(this.rosterNames[this.clueIndex], 10)
                  + this.clueGap;
              ++this.clueIndex;
            }
            // The roster list wraps at its full length, so all its entries are shown.
            if (this.clueIndex >= this.rosterNames.length) {
              this.clueIndex = 0;
            }
          }
        } else if (this.clueWords != null) {
          if (this.clueX < -this.textRenderer.stringWidth(this.clueWords[this.clueIndex], 10) - this.clueGap) {
            this.clueX = this.clueX + this.textRenderer.stringWidth(this.clueWords[this.clueIndex], 10)
                + this.clueGap;
            ++this.clueIndex;
          }
          // Wrapping at length - 1 keeps the final entry, the segment extractGoal moved last, out
          // of the ticker.
          if (this.clueIndex >= this.clueWords.length - 1) {
            this.clueIndex = 0;
          }
        }
        // The clock runs only while no overlay, transition, tutorial, input lock or finished state
        // is active. Every 5 ticks it moves one unit: timeLeft down, timeTaken up, and bonusTicks
        // up during a bonus round without a word banner.
        if (!this.midlet.gameScreen.showBorderOverlay && !this.midlet.gameScreen.puzzleCompleted
            && this.pendingScreen == -1 && !this.midlet.gameScreen.tutorialActive && !this.inputLocked
            && !this.allWordsFound) {
          --this.tickDelay;
          if (this.tickDelay <= 0) {
            this.tickDelay = 5;
            --this.timeLeft;
            ++this.timeTaken;
            if (this.bonusRound && !this.midlet.gameScreen.wordBannerShown) {
              ++this.bonusTicks;
            }
          }
          // Running out of time starts the wave transition (pendingScreen 6) with text 2. timeUp
          // keeps this from firing again on later ticks.
          if (!this.midlet.gameScreen.tutorialActive && this.timeLeft <= 0
              && !this.midlet.gameScreen.timeUp) {
            this.pendingScreen = 6;
            this.midlet.gameScreen.initWave();
            this.midlet.gameScreen.textIndex = 2;
            this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
                .selectPopupIndex(this.midlet.gameScreen.textIndex);
            this.midlet.gameScreen.timeUp = true;
            this.actionQueue.clear();
          }
        } else if (!this.midlet.gameScreen.puzzleCompleted) {
          // While the clock is stopped, countdownValue runs from its reset value of 150 down to
          // -11. The freeze overlay is then dropped and its image released.
          if (this.midlet.gameScreen.countdownValue >= -10) {
            --this.midlet.gameScreen.countdownValue;
          } else {
            this.midlet.gameScreen.showBorderOverlay = false;
            this.midlet.gameScreen.overlayImage = null;
            System.gc();
          }
        }
        // timeTaken stays at 4 for 5 ticks, so each banner clears its pending flag to fire once.
        // If several are pending, all run in the same tick, and the last one's pendingScreen and
        // text win.
        if (this.timeTaken == 4 && this.midlet.gameScreen.freezeBannerPending) {
          this.resetBanner(2);
          this.pendingScreen = 2;
          this.midlet.gameScreen.textIndex = 4;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
          this.midlet.gameScreen.freezeBannerPending = false;
          this.updateTransition(this.pendingScreen);
          this.midlet.gameScreen.freezeBannerShown = true;
        }
        if (this.timeTaken == 4 && this.midlet.gameScreen.goalBannerPending) {
          this.midlet.gameScreen.goalBannerShown = true;
          this.resetBanner(3);
          this.pendingScreen = 3;
          this.midlet.gameScreen.textIndex = 10;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
          this.midlet.gameScreen.goalBannerPending = false;
          this.updateTransition(this.pendingScreen);
        }
        if (this.timeTaken == 4 && this.midlet.gameScreen.flameBannerPending) {
          this.resetBanner(1);
          this.pendingScreen = 1;
          this.midlet.gameScreen.textIndex = 3;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
          this.midlet.gameScreen.flameBannerPending = false;
          this.updateTransition(this.pendingScreen);
          this.midlet.gameScreen.flameBannerShown = true;
        }
        // The flaming word is chosen at time 16, well after its banner at 4.
        if (this.timeTaken == 16 && this.midlet.gameScreen.flameWordPending) {
          this.midlet.gameScreen.flameWordPending = false;
          this.midlet.gameScreen.flameActive = true;
          this.midlet.gameScreen.flameWordIndex = this.midlet.gameScreen.pickRandomIndex();
        }
        if (this.timeTaken == 4 && this.midlet.gameScreen.glowBannerPending) {
          this.midlet.gameScreen.glowBannerShown = true;
          this.resetBanner(4);
          this.pendingScreen = 4;
          this.midlet.gameScreen.textIndex = 12;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
          this.midlet.gameScreen.glowBannerPending = false;
          this.updateTransition(this.pendingScreen);
        }
        // Text 12 is selected at time 16 only when no glow is pending; a pending glow instead arms
        // the flash at time 10 below.
        if (this.timeTaken == 16 && !this.midlet.gameScreen.glowPending) {
          this.midlet.gameScreen.textIndex = 12;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
        }
        if (this.midlet.gameScreen.glowPending && this.timeTaken == 10) {
          this.flashPending = true;
        }
        if (this.bonusRound) {
          this.updateBonusEvent();
        }
        // All words found: the level ends about 16 ticks later, so the final match can finish
        // showing.
        if (this.allWordsFound) {
          ++this.endCounter;
          if (this.endCounter > 15) {
            this.finishLevel();
          }
        }
        ++this.flashTicks;
        if (this.flashTicks > 25) {
          this.flashActive = false;
          if (this.flashTicks > 80) {
            this.flashPending = false;
            this.flashTicks = 0;
          }
        }
        ++this.cycleTicks;
        if (this.cycleTicks > 20) {
          this.cycleTicks = 0;
        }
        this.updateTransition(this.pendingScreen);
        break;
      // Play state 6 runs only the clock. Running out of time also switches back to play state 1
      // so the wave can run there.
      case 6:
        if (!this.midlet.gameScreen.showBorderOverlay && !this.midlet.gameScreen.puzzleCompleted
            && this.pendingScreen == -1 && !this.allWordsFound) {
          --this.tickDelay;
          if (this.tickDelay <= 0) {
            this.tickDelay = 5;
            --this.timeLeft;
            ++this.timeTaken;
          }
          if (this.timeLeft <= 0 && !this.midlet.gameScreen.timeUp) {
            InGameScreen.state = 1;
            this.pendingScreen = 6;
            this.midlet.gameScreen.initWave();
            this.midlet.gameScreen.textIndex = 2;
            this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
                .selectPopupIndex(this.midlet.gameScreen.textIndex);
            this.midlet.gameScreen.timeUp = true;
            this.actionQueue.clear();
          }
        } else if (!this.midlet.gameScreen.puzzleCompleted) {
          if (this.midlet.gameScreen.countdownValue >= -10) {
            --this.midlet.gameScreen.countdownValue;
          } else {
            this.midlet.gameScreen.showBorderOverlay = false;
            this.midlet.gameScreen.overlayImage = null;
            System.gc();
          }
        }
        if (this.allWordsFound) {
          ++this.endCounter;
          if (this.endCounter > 15) {
            this.finishLevel();
          }
        }
        this.updateTransition(this.pendingScreen);
        break;
      case 14:
        this.midlet.gameScreen.updateConfetti();
        break;
      default:
        break;
      }
      break;
    case 5:
      // Loading runs once. It builds the game objects and caches, fills the bar, then shows the
      // sound prompt. If promptShown is already set it goes straight to the intro instead.
      this.advanceLoad();
      this.midlet.createObjects();
      this.loadImages(5);
      this.loadFillWidth = this.loadFillMax;
      this.repaint();
      if (!this.promptShown) {
        currentScreen = 1;
        this.promptShown = true;
        break;
      }
      this.loadImages(0);
      currentScreen = 0;
      break;
    case 6:
      // After 31 ticks the intro images are released and the splash is loaded and shown.
      this.splashTicks++;
      if (this.splashTicks > 30) {
        this.releaseImages(0);
        this.loadImages(2);
        this.splashTimer = 0;
        currentScreen = 2;
      }
      break;
    default:
      break;
    }

    // A transition pending for more than 10 ticks calls gameScreen.updateState. The counter
    // restarts, so the call repeats every 11 ticks while the transition stays pending.
    if (this.pendingScreen != -1) {
      ++this.idleTicks;
    } else {
      this.idleTicks = 0;
    }

    if (this.idleTicks > 10) {
      this.midlet.gameScreen.updateState();

      this.idleTicks = 0;
    }

  }

  /**
   * Maps 0 to 4 to themselves and every other value, negatives included, to 5.
   */
  private static int clampIndex(int index) {
    if (index == 0) {
      index = 0;
    } else if (index == 1) {
      index = 1;
    } else if (index == 2) {
      index = 2;
    } else if (index == 3) {
      index = 3;
    } else if (index == 4) {
      index = 4;
    } else {
      index = 5;
    }

    return index;
  }

  /**
   * Restarts the level clock for a section: timeTaken 0, tickDelay 0 so the first decrement comes
   * on the next tick, and timeLeft from the matching limit. Sections 4 and 5 both read timeLimit4;
   * any other value changes nothing.
   */
  public final void setTimer(int section) {
    if (section == 0) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit0;
    } else if (section == 1) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit1;
    } else if (section == 2) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit2;
    } else if (section == 3) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit3;
    } else if (section == 4) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit4;
    } else if (section == 5) {
      this.timeTaken = 0;
      this.tickDelay = 0;
      this.timeLeft = this.timeLimit4;
    }

  }

  /**
   * Prepares a level. continuing false starts it fresh, with new solved flags, markers, timer and
   * bonus state; true reloads the grid and clues but keeps all of those. It also decides whether
   * this level becomes a podium round, then loads the grid, the clue segments and the word-list
   * markup.
   */
  public final void resetLevel(boolean continuing) {
    int i;
    int j;
    this.midlet.gameScreen.countdownValue = 150;
    this.midlet.gameScreen.waveOffset = 0;
    this.clueIndex = 0;
    this.wordCursor = 0;
    this.wordCount = 0;
    this.clueX = screenWidth;
    this.clueLocked = false;
    this.selectionMatched = false;
    this.firePressed = false;
    this.selectionDone = false;
    this.midlet.gameScreen.puzzleCompleted = false;
    this.midlet.gameScreen.timeUp = false;
    this.roundPoints = 0;
    // Puzzle 0 is the start of a run, so the score begins at 0 there.
    if (this.puzzleIndex == 0) {
      this.totalPoints = 0;
    }
    this.pendingScreen = -1;
    // The cache is emptied and then refilled with the theme bands and the 10 px fonts.
    this.clearCache();
    this.ensureCached(0);
    this.ensureCached(10);
    this.freezeReward = false;
    if (!continuing) {
      this.midlet.gameScreen.barFull = false;
      this.bonusWordIndex = 0;
      this.clueSegOffset = 0;
      this.bonusTicks = 0;
      this.pickCount = 0;
      this.bonusListOffset = 0;
      this.bonusListSlots = null;
      this.unsolvedCursor = 0;
      this.bonusSkipped = false;
      if (!this.bonusRound) {
        switch (this.midlet.menuScreen.selectedSlot) {
        case 0:
          // Slot 0 reaches the podium after puzzle 7 with at least 2400 points, or at puzzle 12
          // regardless of points. Only the points route sets freezeReward. Each slot's podium
          // happens at most once, through podiumReached.
          if (this.puzzleIndex > 7
              && !this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot]
              && (this.totalPoints >= 2400 || this.puzzleIndex == 12)) {
            this.midlet.gameScreen.showSecondPanel = true;
            this.midlet.gameScreen.podiumRound = true;
            this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot] = true;
            this.sectionType = 5;
            if (this.totalPoints >= 2400) {
              this.freezeReward = true;
            }
          }
          break;
        case 1:
          // Slot 1 reaches the podium after puzzle 9 or with at least 18000 points, whichever
          // comes first.
          if ((this.puzzleIndex > 9 || this.totalPoints >= 18000)
              && !this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot]) {
            this.midlet.gameScreen.podiumRound = true;
            this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot] = true;
            this.sectionType = 5;
            if (this.totalPoints >= 18000) {
              this.freezeReward = true;
            }
          }
          break;
        case 2:
          // By operator precedence this reads (puzzle > 6 and points >= 45000) or puzzle >= 14.
          // Slots 3 and 4 follow the same pattern with 75000 and 100000 and a cutoff after puzzle
          // 13.
          if ((this.puzzleIndex > 6 && this.totalPoints >= 45000 || this.puzzleIndex >= 14)
              && !this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot]) {
            this.midlet.gameScreen.podiumRound = true;
            this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot] = true;
            this.sectionType = 5;
            if (this.totalPoints >= 45000) {
              this.freezeReward = true;
            }
          }
          break;
        case 3:
          if ((this.puzzleIndex > 4 && this.totalPoints >= 75000 || this.puzzleIndex > 13)
              && !this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot]) {
            this.midlet.gameScreen.podiumRound = true;
            this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot] = true;
            this.sectionType = 5;
            this.midlet.gameScreen.highlightActive = true;
            if (this.totalPoints >= 75000) {
              this.freezeReward = true;
            }
          }
          break;
        case 4:
          if ((this.puzzleIndex > 4 && this.totalPoints >= 100000 || this.puzzleIndex > 13)
              && !this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot]) {
            this.midlet.gameScreen.podiumRound = true;
            this.midlet.gameScreen.podiumReached[this.midlet.menuScreen.selectedSlot] = true;
            this.sectionType = 5;
            this.midlet.gameScreen.highlightActive = true;
            if (this.totalPoints >= 100000) {
              this.freezeReward = true;
            }
          }
          break;
        default:
          break;
        }
      }
    }

    // Outside podium and bonus rounds, the section simply follows the menu slot.
    if (!this.midlet.gameScreen.podiumRound && !this.bonusRound) {
      this.sectionType = clampIndex(this.midlet.menuScreen.selectedSlot);
    }

    if (this.sectionType == 5 || this.bonusRound || this.midlet.gameScreen.tutorialActive) {
      this.midlet.gameScreen.resetFlags();
    }
    if (!continuing) {
      this.bonusWordIndex = 0;
      this.clueSegOffset = 0;
      this.bonusTicks = 0;
      this.selStartRow = 0;
      this.selStartCol = 0;
      this.selEndRow = 0;
      this.selEndCol = 0;
      this.selecting = false;
      this.goalMarked = false;
      this.selectorX = this.homeX;
      this.selectorY = this.homeY;
      this.foundCount = 0;
      this.selectorCol = 1;
      this.selectorRow = 1;
      if (this.sectionType == 5) {
        if (this.puzzleIndex > 0) {
          // The unused time of the previous puzzle is banked. With a limit of 180 and 100 used,
          // timeBonus grows by 80.
          this.timeBonus += this.timeLimit4 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit4;
      } else if (this.sectionType == 6) {
        this.timeTaken = 0;
        this.tickDelay = 0;
        if (this.timeBonus < 120) {
          this.timeLeft = 120;
        } else {
          this.timeLeft = 120 + this.timeBonus;
        }

        if (this.timeLeft > 300) {
          this.timeLeft = 300;
        }
      } else if (this.midlet.menuScreen.selectedSlot == 0) {
        if (this.puzzleIndex > 0) {
          this.timeBonus += this.timeLimit0 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit0;
      } else if (this.midlet.menuScreen.selectedSlot == 1) {
        if (this.puzzleIndex > 0) {
          this.timeBonus += this.timeLimit1 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit1;
      } else if (this.midlet.menuScreen.selectedSlot == 2) {
        if (this.puzzleIndex > 0) {
          this.timeBonus += this.timeLimit2 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit2;
      } else if (this.midlet.menuScreen.selectedSlot == 3) {
        if (this.puzzleIndex > 0) {
          this.timeBonus += this.timeLimit3 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit3;
      } else if (this.midlet.menuScreen.selectedSlot == 4) {
        if (this.puzzleIndex > 0) {
          this.timeBonus += this.timeLimit4 - this.timeTaken;
        }
        this.timeTaken = 0;
        this.tickDelay = 0;
        this.timeLeft = this.timeLimit4;
      }

      for (i = 0; i < this.gridRows; ++i) {
        for (j = 0; j < this.gridCols; ++j) {
          this.pathMarks[i][j] = false;
        }
      }
    }

    int k = 0;
    int puzzleLimit = 0;
    // This limit decides below whether a puzzle loads at all. It is chosen again from the menu
    // slot before the clues are read.
    switch (this.sectionType) {
    case 0:
      puzzleLimit = this.levelLimit0;
      break;
    case 1:
      puzzleLimit = this.levelLimit1;
      break;
    case 2:
      puzzleLimit = this.levelLimit2;
      break;
    case 3:
      puzzleLimit = this.levelLimit3;
      break;
    case 4:
      puzzleLimit = this.levelLimit4;
      break;
    case 5:
    case 6:
      puzzleLimit = this.levelLimit5;
      break;
    default:
      break;
    }
    // Normal levels load puzzle puzzleIndex from the section file. Podium and bonus rounds use the
    // menu slot as the puzzle number, and the tutorial always loads puzzle 0 of its own file.
    if ((!this.midlet.gameScreen.podiumRound && !this.bonusRound)
        || this.midlet.gameScreen.tutorialActive) {
      if (this.midlet.gameScreen.tutorialActive) {
        this.loadPuzzle(0, 0);
        // The tutorial saves the player's cursor and puts the selector back on cell (1,1).
        this.savedCursorX = this.selectorX;
        this.savedCursorY = this.selectorY;
        this.savedCursorCol = this.selectorCol;
        this.savedCursorRow = this.selectorRow;
        this.selectorCol = 1;
        this.selectorRow = 1;
        this.selectorX = this.homeX;
        this.selectorY = this.homeY;
      } else if (this.puzzleIndex <= puzzleLimit) {
        // Past the limit no puzzle is read, and gridLetters keeps the previous grid.
        this.loadPuzzle(this.puzzleIndex, this.sectionType);
      }
    } else {
      this.loadPuzzle(this.midlet.menuScreen.selectedSlot, this.sectionType);
    }

    if (!this.midlet.gameScreen.tutorialActive) {
      if (this.midlet.menuScreen.selectedSlot == 0) {
        puzzleLimit = this.levelLimit0;
      } else if (this.midlet.menuScreen.selectedSlot == 1) {
        puzzleLimit = this.levelLimit1;
      } else if (this.midlet.menuScreen.selectedSlot == 2) {
        puzzleLimit = this.levelLimit2;
      } else if (this.midlet.menuScreen.selectedSlot == 3) {
        puzzleLimit = this.levelLimit3;
      } else if (this.midlet.menuScreen.selectedSlot == 4) {
        puzzleLimit = this.levelLimit4;
      }

      // Clue lines follow the same choice as the puzzle: one line per puzzle number, or per menu
      // slot in podium and bonus rounds.
      if ((this.midlet.gameScreen.podiumRound || this.bonusRound)
          && !this.midlet.gameScreen.tutorialActive) {
        this.clueSegments = this.loadResourceInts(
            "section" + this.sectionType + "Clue.txt",
            this.midlet.menuScreen.selectedSlot);
        this.clueSegments = this.extractGoal(this.clueSegments);
      } else if (this.puzzleIndex <= puzzleLimit && !this.midlet.gameScreen.tutorialActive) {
        this.clueSegments = this.loadResourceInts(
            "section" + this.sectionType + "Clue.txt", this.puzzleIndex);

        this.clueSegments = this.extractGoal(this.clueSegments);
      }

      // Must run after extractGoal, which supplies goalSegment, and before the grid is copied and
      // the words are read. That way cellLetters and the last clue word both show the overwritten
      // letters.
      if (!this.goalPowerup) {
        this.fillGoalLine();
      }
    }

    for (i = 0; i < 10; ++i) {
      for (j = 0; j < 10; ++j) {
        this.cellLetters[i][j] = this.gridLetters[k];

        // A continued level keeps its found, flame and path markers.
        if (!continuing) {
          this.foundMarks[i][j] = 0;
          this.flameMarks[i][j] = 0;
          this.pathCells[i][j] = false;
        }

        ++k;
      }
    }

    if (!this.midlet.gameScreen.tutorialActive) {
      StringBuffer buffer = new StringBuffer();
      // One clue word per four ints; any leftover ints are ignored.
      this.clueWords = new String[this.clueSegments.length / 4];
      if (!continuing) {
        this.wordSolved = new boolean[this.clueWords.length];
      }

      this.loadedWordCount = 0;

      for (int seg = 0; seg < this.clueSegments.length; seg += 4) {
        this.segStartCol = this.clueSegments[seg];
        this.segStartRow = this.clueSegments[seg + 1];
        this.segEndCol = this.clueSegments[seg + 2];
        this.segEndRow = this.clueSegments[seg + 3];
        // Every segment but the last, the goal, is recorded in pathCells.
        if (seg < this.clueSegments.length - 4) {
          this.markPath(this.segStartCol - 1, this.segStartRow - 1, this.segEndCol - 1, this.segEndRow - 1);
        }

        String word = this.readWord(this.segStartCol, this.segStartRow, this.segEndCol, this.segEndRow);
        this.loadedWords[this.loadedWordCount] = word;
        ++this.loadedWordCount;
        buffer.append("<B>" + word + "|");
        this.clueWords[seg / 4] = word;
        this.clueRaw = buffer.toString().trim();
        // Each pass rebuilds the markup. With words A then B, clueRaw is '<B>A|<B>B|', and cutting
        // at the last '<' leaves '<B>A|', so clueText lists every word but the last.
        this.clueText = this.clueRaw.substring(0, this.clueRaw.lastIndexOf('<'));
        ++this.wordCount;
      }

      this.midlet.gameScreen.goodieCollected = false;
      this.midlet.gameScreen.hideWordList = false;
      this.midlet.gameScreen.wordBannerShown = false;
      // randomInt(4) gives 0 to 3.
      this.randomTier = (byte) this.randomInt(4);
      this.midlet.gameScreen.slideState = 0;
      // Bonus rounds change the word list: slot 3 shows pages of four, slot 2 lists the roster,
      // and slot 4 masks letters.
      if (this.bonusRound) {
        if (this.midlet.menuScreen.selectedSlot == 3) {
          this.fillRowsOfBonus();
        }

        if (this.midlet.menuScreen.selectedSlot == 2) {
          this.clueText = "";

          for (j = 0; j < this.rosterNames.length; ++j) {
            this.clueText = this.clueText + "<B>" + this.rosterNames[j] + "|";
          }
        }

        if (this.midlet.menuScreen.selectedSlot == 4) {
          this.maskWords();
        }
      }

      // Section 6 moves the timer to the top left. Slots 1 and 3 also set up the bar, and slot 1
      // builds its first list of unsolved words.
      if (this.sectionType == 6) {
        this.midlet.gameScreen.timerX = 11;
        this.midlet.gameScreen.timerY = 10;
        if (this.midlet.menuScreen.selectedSlot == 1) {
          this.midlet.gameScreen.barUnitWidth = 4;
          this.midlet.gameScreen.barWidth = 160;
          this.midlet.gameScreen.barX = 8;
          this.rebuildUnsolved();
        } else if (this.midlet.menuScreen.selectedSlot == 3) {
          this.midlet.gameScreen.barUnitWidth = 2;
          this.midlet.gameScreen.barWidth = 160;
          this.midlet.gameScreen.barX = 8;
        }
      } else {
        this.midlet.gameScreen.timerX = 111;
        this.midlet.gameScreen.timerY = 10;
      }
    }

    this.midlet.gameScreen.showBorderOverlay = false;
    this.midlet.gameScreen.flashPopupActive = false;
    this.midlet.gameScreen.overlayImage = null;
    System.gc();
    this.midlet.gameScreen.countdownValue = 150;
  }

  /**
   * Builds the next page of up to four words for the slot-3 bonus and hands it to the renderer as
   * a list. While bonusListOffset is 4 or less, the pages are sequential, which needs clueWords to
   * hold bonusListOffset + 4 entries. After that, the page is the first four unsolved words.
   */
  private void fillRowsOfBonus() {
    if (this.markupBuffer.length() > 0) {
      this.markupBuffer.delete(0, this.markupBuffer.length());
    }

    if (this.bonusListOffset <= 4) {
      this.bonusListSlots = new int[4];
      int i = 0;
      for (int j = this.bonusListOffset; j < this.bonusListOffset + 4; j++) {
        this.markupBuffer.append("<B>" + this.clueWords[j] + "|");
        this.bonusListSlots[i] = j;
        ++i;
      }
      // Two sequential pages are shown, from offsets 0 and 4; at 8 the unsolved pages take over.
      this.bonusListOffset += 4;
    } else {
      int unsolved = 0;
      int i = 0;
      this.pickCount = 0;

      // The loop stops at length - 1, so the last entry, the goal, is never listed.
      for (int j = 0; j < this.wordSolved.length - 1; ++j) {
        if (!this.wordSolved[j]) {
          ++unsolved;
        }
      }

      // The page array is sized min(unsolved, 4). It is null when nothing is left, and checkMatch
      // then finds no page to compare against.
      if (unsolved > 0) {
        if (unsolved >= 4) {
          this.bonusListSlots = new int[4];
        } else {
          this.bonusListSlots = new int[unsolved];
        }

        for (int j = 0; j < this.wordSolved.length - 1; ++j) {
          if (!this.wordSolved[j]) {
            // The fifth unsolved word stops the scan, so the page holds at most four.
            if (this.pickCount >= 4) {
              this.pickCount = 0;
              break;
            }

            ++this.pickCount;
            this.markupBuffer.append("<B>" + this.clueWords[j] + "|");
            this.bonusListSlots[i] = j;
            ++i;
          }
        }
      } else {
        this.bonusListSlots = null;
      }
    }

    this.textRenderer.text = this.markupBuffer.toString();
    this.textRenderer.displayItems = this.textRenderer.text;
    this.textRenderer.scrollPos = 0;
    this.textRenderer.solvedItems = null;
    // The renderer gets fresh markup, starts at the top, has no solved list, and lays out in a
    // 90-pixel-high area.
    this.textRenderer.layoutList(screenWidth, 90, null, 10);
    this.midlet.gameScreen.hideWordList = true;
  }

  /**
   * Hides letters in every clue word except the last and rebuilds clueText from the masked words.
   * Four-letter words lose 1 letter, five- or six-letter words 2, and every other length 3, so
   * 'ABCDE' can become 'A_CD_'.
   */
  private void maskWords() {
    for (int i = 0; i < this.clueWords.length - 1; ++i) {
      switch (this.clueWords[i].length()) {
      case 4:
        this.hiddenCount = 1;
        break;
      case 5:
      case 6:
        this.hiddenCount = 2;
        break;
      default:
        this.hiddenCount = 3;
        break;
      }

      StringBuffer masked = new StringBuffer(this.clueWords[i]);

      // Positions are drawn at random and can repeat, so fewer distinct letters than hiddenCount
      // may end up hidden.
      while (this.hiddenCount >= 1) {
        masked.setCharAt(this.randomInt(this.clueWords[i].length()), '_');
        --this.hiddenCount;
      }

      this.clueWords[i] = masked.toString();
    }

    this.clueText = "";
    for (int j = 0; j < this.clueWords.length - 1; ++j) {
      this.clueText = this.clueText + "<B>" + this.clueWords[j] + "|";
    }
  }

  /**
   * Finds the segment that spells GOAL in either direction, moves it to the end of a copy of the
   * list, and stores it in goalSegment. For segments s0, s1 (GOAL), s2 the result is s0, s2, s1.
   * Any exception while reading is swallowed.
   */
  private int[] extractGoal(int[] segments) {
    int idx = 0;

    try {
      this.reorderedClues = new int[segments.length];
      this.goalSegment = new int[4];

      for (int i = 0; i < segments.length; i += 4) {
        this.segStartCol = segments[i];
        this.segStartRow = segments[i + 1];
        this.segEndCol = segments[i + 2];
        this.segEndRow = segments[i + 3];

        String word = this.readWord(this.segStartCol, this.segStartRow, this.segEndCol, this.segEndRow);
        // readWord walks the segment from its start cell, so a GOAL placed right to left or upward
        // reads as 'LAOG'; both spellings are accepted.
        if (word.equals("GOAL") || word.equals("LAOG")) {
          // move the GOAL entry to the end of the list and remember its position
          System.arraycopy(segments, 0, this.reorderedClues, 0, i);

          System.arraycopy(segments, i + 4, this.reorderedClues, i,
              segments.length - (i + 4));

          System.arraycopy(segments, i, this.reorderedClues, segments.length - 4, 4);
          System.arraycopy(segments, i, this.goalSegment, 0, 4);
        }
      }

    } catch (Exception ex) {
    }

    return this.reorderedClues;
  }

  /**
   * Writes goalLetters along the goal segment, one per cell from its start, in whichever of the
   * eight directions the segment runs. The segment must be four cells long. A segment whose start
   * equals its end matches no branch and changes nothing.
   */
  private void fillGoalLine() {
    int startX = this.goalSegment[0];
    int startY = this.goalSegment[1];
    int endX = this.goalSegment[2];
    int endY = this.goalSegment[3];
    int row;
    int col;
    int letter;
    if (startX == endX && startY < endY) {
      row = startY;
      letter = 0;
      while (row <= endY) {
        this.gridLetters[cellIndex(startX, row)] = this.goalLetters[letter];
        ++row;
        ++letter;
      }
      return;
    }
    if (startY == endY && startX < endX) {
      col = startX;
      letter = 0;
      while (col <= endX) {
        this.gridLetters[cellIndex(col, startY)] = this.goalLetters[letter];
        ++col;
        ++letter;
      }
      return;
    }
    if (startX == endX && startY > endY) {
      row = startY;
      letter = 0;
      while (row >= endY) {
        this.gridLetters[cellIndex(startX, row)] = this.goalLetters[letter];
        --row;
        ++letter;
      }
      return;
    }
    if (startY == endY && startX > endX) {
      col = startX;
      letter = 0;
      while (col >= endX) {
        this.gridLetters[cellIndex(col, startY)] = this.goalLetters[letter];
        --col;
        ++letter;
      }
      return;
    }
    // Diagonal walks are counted by column and move the row one step each time, so they assume a
    // true 45-degree segment.
    if (startX < endX && startY < endY) {
      row = startY;
      col = startX;
      letter = 0;
      while (col <= endX) {
        this.gridLetters[cellIndex(col, row)] = this.goalLetters[letter];
        ++row;
        ++col;
        ++letter;
      }
      return;
    }
    if (startX > endX && startY > endY) {
      row = startY;
      col = startX;
      letter = 0;
      while (col >= endX) {
        this.gridLetters[cellIndex(col, row)] = this.goalLetters[letter];
        --row;
        --col;
        ++letter;
      }
      return;
    }
    if (startX > endX && startY < endY) {
      row = startY;
      col = startX;
      letter = 0;
      while (col >= endX) {
        this.gridLetters[cellIndex(col, row)] = this.goalLetters[letter];
        ++row;
        --col;
        ++letter;
      }
      return;
    }
    if (startX < endX && startY > endY) {
      row = startY;
      col = startX;
      letter = 0;
      while (col <= endX) {
        this.gridLetters[cellIndex(col, row)] = this.goalLetters[letter];
        --row;
        ++col;
        ++letter;
      }
    }
  }

  /**
   * For column 3, row 2 this gives (2 - 1) * 10 + 3 - 1 = 12.
   */
  private static int cellIndex(int col, int row) {
    return (row - 1) * 10 + col - 1;
  }

  /**
   * Concatenates the letters from the start cell to the end cell, in one of eight directions,
   * using 1-based coordinates. A segment from (2,5) to (5,2) takes the up-right branch and reads
   * (2,5), (3,4), (4,3), (5,2). A single-cell segment matches no branch and reads nothing.
   */
  private String readWord(int startX, int startY, int endX, int endY) {
    String word = "";
    int row;

    if (startX == endX && startY < endY) {
      for (row = startY; row <= endY; ++row) {
        word = word + this.cellLetter(startX, row);
      }
    } else if (startY == endY && startX < endX) {
      for (int col = startX; col <= endX; ++col) {
        word = word + this.cellLetter(col, startY);
      }
    } else if (startX == endX && startY > endY) {
      for (row = startY; row >= endY; --row) {
        word = word + this.cellLetter(startX, row);
      }
    } else if (startY == endY && startX > endX) {
      for (int col = startX; col >= endX; --col) {
        word = word + this.cellLetter(col, startY);
      }
    } else if (startX < endX && startY < endY) {
      row = startY;

      for (int col = startX; col <= endX; ++col) {
        word = word + this.cellLetter(col, row);
        ++row;
      }
    } else if (startX > endX && startY > endY) {
      row = startY;

      for (int col = startX; col >= endX; --col) {
        word = word + this.cellLetter(col, row);
        --row;
      }
    } else if (startX > endX && startY < endY) {
      row = startY;

      for (int col = startX; col >= endX; --col) {
        word = word + this.cellLetter(col, row);
        ++row;
      }
    } else if (startX < endX && startY > endY) {
      row = startY;

      for (int col = startX; col <= endX; ++col) {
        word = word + this.cellLetter(col, row);
        --row;
      }
    }

    return word;
  }

  /**
   * Same mapping as cellIndex, reading the letter directly.
   */
  private String cellLetter(int col, int row) {
    return this.gridLetters[(row - 1) * 10 + col - 1];
  }

  /**
   * Draws frame number frame from a horizontal strip of equal-width frames. The clip keeps one
   * width-sized window, and the strip is shifted left by frame * width, so width 16 and frame 2
   * draw the image at x - 32. The clip is reset before and after.
   */
  public static void drawClipped(Graphics graphics, Image image, int width, int height, int x, int y, int frame) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x - frame * width, y, 0);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Scores the finished level and starts the strip transition in the selected slot's colours, with
   * completion text 1.
   */
  private void finishLevel() {
    this.awardPoints();
    // The time bonus is the multiplier times the time left. In section 0, finishing at timeTaken
    // 100 with 80 left sets a multiplier of 3, so 240 is added on top of the 400 from awardPoints.
    // awardPoints only sets scoreMultiplier for sections 0 to 4; other sections use whatever value
    // it already holds.
    this.roundPoints = this.scoreMultiplier * this.timeLeft;
    this.totalPoints += this.roundPoints;
    this.pendingScreen = 0;
    this.resetFade();
    this.fillRow(this.midlet.menuScreen.selectedSlot);

    this.midlet.gameScreen.textIndex = 1;
    this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
        .selectPopupIndex(this.midlet.gameScreen.textIndex);
    this.midlet.gameScreen.puzzleCompleted = true;
    if (this.soundOn) {
      this.actionQueue.add(5);
    }

    this.endCounter = 0;
    this.allWordsFound = false;
  }

  /**
   * Handles one fire press in the grid. The first press anchors the selection at the selector's
   * cell; the second closes it and checks it against the clues. On a match it marks the word,
   * counts it and may end the level.
   */
  private void handleSwipe() {
    this.selectionMatched = false;
    this.firePressed = false;

    if (this.selecting) {
      this.selectionStarted = false;
      this.selectionDone = true;
      this.selEndRow = this.selectorRow;
      this.selEndCol = this.selectorCol;
    } else {
      // pointerX and pointerY hold the centre of the anchor cell.
      this.pointerX = this.selectorX + this.cellSize / 2;
      this.pointerY = this.selectorY + this.cellSize / 2;
      this.selecting = true;
      this.selectionStarted = true;
      this.matchBlinks = 0;
      this.roundDone = false;
      this.selStartRow = this.selectorRow;
      this.selStartCol = this.selectorCol;
    }

    // This only runs on the second press, because the first press leaves selectionDone false.
    if (this.selecting && this.selectionDone) {
      this.selecting = false;
      this.selectionDone = false;
      this.selectionMatched = this.checkMatch();
      if (!this.selectionMatched) {
        // A miss drops the preview line. A hit keeps it until the blink sequence in updateGame
        // clears it.
        for (int r = 0; r < this.gridRows; ++r) {
          for (int c = 0; c < this.gridCols; ++c) {
            this.pathMarks[r][c] = false;
          }
        }
      }

      if (this.selectionMatched) {
        // A goal selection made with the power-up still marks its cells but does not count toward
        // foundCount.
        if (!this.goalCrossed) {
          ++this.foundCount;
        }

        this.goalCrossed = false;
        this.markLine(this.selStartRow - 1, this.selStartCol - 1,
            this.selEndRow - 1, this.selEndCol - 1, (byte) 1);
        this.selStartRow = 0;
        this.selStartCol = 0;
        this.selEndRow = 0;
        this.selEndCol = 0;
        if (this.sectionType == 6) {
          this.computeBonus();
        }

        if (this.soundOn) {
          this.actionQueue.add(1);
        }

        // The last segment is the goal, so the level completes when every other word is found.
        if (this.foundCount >= this.wordCount - 1) {
          this.allWordsFound = true;
          return;
        }
        // The four-word popup appears only while fourWordPopupShown stays false; resetLevel does
        // not clear that flag.
        if (this.foundCount == 4 && !this.fourWordPopupShown && !this.bonusRound) {
          this.midlet.gameScreen.textIndex = 13;
          this.midlet.gameScreen.popupVariant = this.midlet.gameScreen
              .selectPopupIndex(this.midlet.gameScreen.textIndex);
          InGameScreen.state = 11;
          this.midlet.gameScreen.loadThemeImages(this.midlet.menuScreen.selectedSlot);

          this.fourWordPopupShown = true;
        }
      }
    }

  }

  /**
   * Sets pathCells on every cell of a 0-based segment, walking each line from its lower column or
   * row end. Here pathCells is indexed [column][row], the reverse of the [row][col] order markLine
   * uses for its arrays.
   */
  private void markPath(int startX, int startY, int endX, int endY) {
    int col;
    int row;
    if (startX == endX) {
      if (startY < endY) {
        for (row = startY; row <= endY; ++row) {
          this.pathCells[startX][row] = true;
        }
      } else {
        for (row = endY; row <= startY; ++row) {
          this.pathCells[startX][row] = true;
        }
      }
    } else if (startY == endY) {
      if (startX < endX) {
        for (col = startX; col <= endX; ++col) {
          this.pathCells[col][startY] = true;
        }
      } else {
        for (col = endX; col <= startX; ++col) {
          this.pathCells[col][startY] = true;
        }
      }
    } else if (startX < endX && startY < endY) {
      col = startX;
      row = startY;

      while (col <= endX) {
        this.pathCells[col][row] = true;
        ++col;
        ++row;
      }
    } else if (endX < startX && endY < startY) {
      col = endX;
      row = endY;

      while (col <= startX) {
        this.pathCells[col][row] = true;
        ++col;
        ++row;
      }
    } else if (endX > startX && startY > endY) {
      col = startX;
      row = startY;

      while (col <= endX) {
        this.pathCells[col][row] = true;
        ++col;
        --row;
      }
    } else if (startX > endX && endY > startY) {
      col = endX;
      row = endY;

      while (col <= startX) {
        this.pathCells[col][row] = true;
        ++col;
        --row;
      }
    }

  }

  /**
   * Bonus score for section 6 is recomputed from scratch after each match: foundCount times a
   * per-slot rate. Slot 2 with 5 words found gives 5 * 100 = 500.
   */
  private void computeBonus() {
    this.roundPoints = 0;
    switch (this.midlet.menuScreen.selectedSlot) {
    case 0:
    case 1:
      this.roundPoints += this.foundCount * 50;
      break;
    case 2:
    case 3:
      this.roundPoints += this.foundCount * 100;
      break;
    case 4:
      this.roundPoints += this.foundCount * 150;
      break;
    default:
      break;
    }

  }

  /**
   * Adds the level-completion score. Section 6 adds its running roundPoints. Sections 0 to 4 add a
   * fixed amount by speed and set scoreMultiplier for finishLevel. Section 5 adds a per-word
   * amount to roundPoints and a bonus for reaching the podium early.
   */
  public final void awardPoints() {
    if (this.sectionType == 6) {
      this.totalPoints += this.roundPoints;
    } else {
      if (this.sectionType == 0) {
        // Tiers by time units used: up to 120 pays the most with multiplier 3, up to 180 the
        // middle amount with 2, and above 180 the least with 1.
        if (this.timeTaken <= 60 * 2) {
          this.totalPoints += 400;
          this.scoreMultiplier = 3;
        } else if (this.timeTaken <= 90 * 2) {
          this.totalPoints += 300;
          this.scoreMultiplier = 2;
        } else if (this.timeTaken > 90 * 2) {
          this.totalPoints += 150;
          this.scoreMultiplier = 1;
        }
      } else if (this.sectionType == 5) {
        // Every word but the goal is paid at the slot's rate, which is higher with freezeReward.
        // The podium bonus is (15 - puzzleIndex) times a slot factor: slot 0 at puzzle 10 adds 5 *
        // 20 = 100.
        if (this.midlet.menuScreen.selectedSlot == 0) {
          if (this.freezeReward) {
            this.roundPoints += (this.wordCount - 1) * 75;
          } else {
            this.roundPoints += (this.wordCount - 1) * 25;
          }

          this.clueBonus = 15 - this.puzzleIndex;
          this.totalPoints += this.clueBonus * 20;
        } else if (this.midlet.menuScreen.selectedSlot == 1) {
          if (this.freezeReward) {
            this.roundPoints += (this.wordCount - 1) * 100;
          } else {
            this.roundPoints += (this.wordCount - 1) * 50;
          }

          this.clueBonus = 15 - this.puzzleIndex;
          this.totalPoints += this.clueBonus * 40;
        } else if (this.midlet.menuScreen.selectedSlot == 2) {
          if (this.freezeReward) {
            this.roundPoints += (this.wordCount - 1) * 125;
          } else {
            this.roundPoints += (this.wordCount - 1) * 75;
          }

          this.clueBonus = 15 - this.puzzleIndex;
          this.totalPoints += this.clueBonus * 60;
        } else if (this.midlet.menuScreen.selectedSlot == 3) {
          if (this.freezeReward) {
            this.roundPoints += (this.wordCount - 1) * 150;
          } else {
            this.roundPoints += (this.wordCount - 1) * 100;
          }

          this.clueBonus = 15 - this.puzzleIndex;
          this.totalPoints += this.clueBonus * 80;
        } else if (this.midlet.menuScreen.selectedSlot == 4) {
          if (this.freezeReward) {
            this.roundPoints += (this.wordCount - 1) * 175;
          } else {
            this.roundPoints += (this.wordCount - 1) * 125;
          }

          this.clueBonus = 15 - this.puzzleIndex;
          this.totalPoints += this.clueBonus * 100;
        }
      } else if (this.sectionType == 1) {
        if (this.timeTaken <= 60 * 2) {
          this.totalPoints += 400;
          this.scoreMultiplier = 3;
        } else if (this.timeTaken <= 90 * 2) {
          this.totalPoints += 300;
          this.scoreMultiplier = 2;
        } else if (this.timeTaken > 90 * 2) {
          this.totalPoints += 150;
          this.scoreMultiplier = 1;
        }
      } else if (this.sectionType == 2) {
        if (this.timeTaken <= 60 * 2) {
          this.totalPoints += 300;
          this.scoreMultiplier = 3;
        } else if (this.timeTaken <= 90 * 2) {
          this.totalPoints += 200;
          this.scoreMultiplier = 2;
        } else if (this.timeTaken > 90 * 2) {
          this.totalPoints += 100;
          this.scoreMultiplier = 1;
        }
      } else if (this.sectionType == 3) {
        if (this.timeTaken <= 60 * 2) {
          this.totalPoints += 500;
          this.scoreMultiplier = 3;
        } else if (this.timeTaken <= 90 * 2) {
          this.totalPoints += 300;
          this.scoreMultiplier = 2;
        } else if (this.timeTaken > 90 * 2) {
          this.totalPoints += 250;
          this.scoreMultiplier = 1;
        }
      } else if (this.sectionType == 4) {
        if (this.timeTaken <= 60 * 2) {
          this.totalPoints += 300;
          this.scoreMultiplier = 3;
        } else if (this.timeTaken <= 90 * 2) {
          this.totalPoints += 200;
          this.scoreMultiplier = 2;
        } else if (this.timeTaken > 90 * 2) {
          this.totalPoints += 100;
          this.scoreMultiplier = 1;
        }
      }

    }
  }

  /**
   * Writes one marker along a 0-based line: 1 into foundMarks, 2 into flameMarks, or sets
   * pathMarks for 3. Straight lines are walked from their lower end. Diagonals are walked by row,
   * with the column stepping alongside.
   */
  private void markLine(int startRow, int startCol, int endRow, int endCol, byte mark) {
    int row;
    int col;
    if (startRow == endRow) {
      if (startCol < endCol) {
        for (col = startCol; col <= endCol; ++col) {
          // When start and end are the same cell, the else branch below marks just that cell.
          if (mark == 1) {
            this.foundMarks[startRow][col] = mark;
          } else if (mark == 2) {
            this.flameMarks[startRow][col] = mark;
          } else if (mark == 3) {
            this.pathMarks[startRow][col] = true;
          }
        }
      } else {
        for (col = endCol; col <= startCol; ++col) {
          if (mark == 1) {
            this.foundMarks[startRow][col] = mark;
          } else if (mark == 2) {
            this.flameMarks[startRow][col] = mark;
          } else if (mark == 3) {
            this.pathMarks[startRow][col] = true;
          }
        }
      }
    } else if (startCol == endCol) {
      if (startRow < endRow) {
        for (row = startRow; row <= endRow; ++row) {
          if (mark == 1) {
            this.foundMarks[row][startCol] = mark;
          } else if (mark == 2) {
            this.flameMarks[row][startCol] = mark;
          } else if (mark == 3) {
            this.pathMarks[row][startCol] = true;
          }
        }
      } else {
        for (row = endRow; row <= startRow; ++row) {
          if (mark == 1) {
            this.foundMarks[row][startCol] = mark;
          } else if (mark == 2) {
            this.flameMarks[row][startCol] = mark;
          } else if (mark == 3) {
            this.pathMarks[row][startCol] = true;
          }
        }
      }
    } else if (startRow < endRow && startCol < endCol) {
      row = startRow;

      for (col = startCol; row <= endRow; ++col) {
        if (mark == 1) {
          this.foundMarks[row][col] = mark;
        } else if (mark == 2) {
          this.flameMarks[row][col] = mark;
        } else if (mark == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
          this.pathMarks[row][col] = true;
        }

        ++row;
      }
    } else if (endRow < startRow && endCol < startCol) {
      row = endRow;

      for (col = endCol; row <= startRow; ++col) {
        if (mark == 1) {
          this.foundMarks[row][col] = mark;
        } else if (mark == 2) {
          this.flameMarks[row][col] = mark;
        } else if (mark == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
          this.pathMarks[row][col] = true;
        }

        ++row;
      }
    } else if (endRow > startRow && startCol > endCol) {
      row = startRow;

      for (col = startCol; row <= endRow; --col) {
        if (mark == 1) {
          this.foundMarks[row][col] = mark;
        } else if (mark == 2) {
          this.flameMarks[row][col] = mark;
        } else if (mark == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
          this.pathMarks[row][col] = true;
        }

        ++row;
      }
    } else if (startRow > endRow && endCol > startCol) {
      row = endRow;

      for (col = endCol; row <= startRow; --col) {
        if (mark == 1) {
          this.foundMarks[row][col] = mark;
        } else if (mark == 2) {
          this.flameMarks[row][col] = mark;
        } else if (mark == 3 && Math.abs(startRow - endRow) == Math.abs(endCol - startCol)) {
          this.pathMarks[row][col] = true;
        }

        ++row;
      }
    }

  }

  /**
   * Lists the indices of unsolved words, skipping the last entry, the goal. The result is null
   * when every other word is solved.
   */
  private void rebuildUnsolved() {
    int valid = 0;
    this.unsolvedIndices = null;

    int j;
    for (j = 0; j < this.wordSolved.length - 1; ++j) {
      if (!this.wordSolved[j]) {
        ++valid;
      }
    }

    if (valid > 0) {
      this.unsolvedIndices = new int[valid];
      j = 0;

      for (int i = 0; i < this.wordSolved.length - 1; ++i) {
        if (!this.wordSolved[i]) {
          this.unsolvedIndices[j] = i;
          ++j;
        }
      }
    }

  }

  /**
   * Timed events in a bonus round. Slot 1 moves to the next target word every 26 time units. Slot
   * 3 swaps the word page every 61 units, unless a banner is already up. Slots 0 and 2 have none.
   */
  private void updateBonusEvent() {
    switch (this.midlet.menuScreen.selectedSlot) {
    case 0:
      return;
    case 1:
      if (this.bonusTicks % 26 == 0 && this.bonusTicks > 0) {
        this.midlet.gameScreen.barFull = false;
        // The target advances in a cycle. After the last one, the list is rebuilt from the words
        // still unsolved and restarts at its first entry.
        if (this.unsolvedCursor < this.unsolvedIndices.length - 1) {
          ++this.unsolvedCursor;
        } else {
          this.rebuildUnsolved();
          this.unsolvedCursor = 0;
        }

        this.bonusTicks = 0;
        return;
      }
      break;
    case 2:
      return;
    case 3:
      // toggleTier only alternates; both branches refill the page the same way.
      if (this.bonusTicks % 61 == 0 && this.bonusTicks > 0) {
        this.midlet.gameScreen.barFull = false;
        if (!this.midlet.gameScreen.wordBannerShown && this.toggleTier == 0) {
          this.toggleTier = 1;
          this.fillRowsOfBonus();
          this.midlet.gameScreen.wordBannerShown = true;
        } else if (!this.midlet.gameScreen.wordBannerShown && this.toggleTier == 1) {
          this.toggleTier = 0;
          this.fillRowsOfBonus();
          this.midlet.gameScreen.wordBannerShown = true;
        }

        this.bonusTicks = 0;
      }
      break;
    default:
      break;
    }

  }

  /**
   * Tests the closed selection against the clues and records a solve. A selection matches a
   * segment when its ends equal the segment's ends in either order. Bonus slots 0, 1 and 3
   * restrict which segments count; all other cases test every segment and handle goal and flame
   * bonuses.
   */
  private boolean checkMatch() {
    int i;
    if (this.bonusRound && this.midlet.menuScreen.selectedSlot == 0) {
      // The sequential bonus accepts only the segment at clueSegOffset; this loop runs exactly
      // once.
      for (i = this.clueSegOffset; i < this.clueSegOffset + 4; i += 4) {
        this.segStartCol = this.clueSegments[i];
        this.segStartRow = this.clueSegments[i + 1];
        this.segEndCol = this.clueSegments[i + 2];
        this.segEndRow = this.clueSegments[i + 3];
        // Fails unless the selection matches the segment forward or backward, and also fails if
        // the word is already solved.
        if ((this.segStartCol != this.selStartCol || this.segStartRow != this.selStartRow || this.segEndCol != this.selEndCol || this.segEndRow != this.selEndRow)
            && (this.segStartCol != this.selEndCol || this.segStartRow != this.selEndRow || this.segEndCol != this.selStartCol || this.segEndRow != this.selStartRow)
            || this.wordSolved[i / 4]) {
          return false;
        }

        this.wordSolved[i / 4] = true;
        if (this.midlet.menuScreen.selectedSlot == 0) {
          this.bonusTicks = 0;
          // On a hit the next segment becomes the accepted one, and the 26-unit bonus clock starts
          // over through bonusTicks.
          if (this.clueSegOffset < this.clueSegments.length - 1 && !this.bonusSkipped) {
            ++this.bonusWordIndex;
            this.clueSegOffset += 4;
            return true;
          }

          return false;
        }
      }
    } else if (this.bonusRound && this.midlet.menuScreen.selectedSlot == 1) {
      // Only the current target from unsolvedIndices can be matched; resetLevel builds that list
      // for section 6 on slot 1.
      this.segStartCol = this.clueSegments[this.unsolvedIndices[this.unsolvedCursor] * 4];
      this.segStartRow = this.clueSegments[this.unsolvedIndices[this.unsolvedCursor] * 4 + 1];
      this.segEndCol = this.clueSegments[this.unsolvedIndices[this.unsolvedCursor] * 4 + 2];
      this.segEndRow = this.clueSegments[this.unsolvedIndices[this.unsolvedCursor] * 4 + 3];
      if ((this.segStartCol != this.selStartCol || this.segStartRow != this.selStartRow || this.segEndCol != this.selEndCol || this.segEndRow != this.selEndRow)
          && (this.segStartCol != this.selEndCol || this.segStartRow != this.selEndRow || this.segEndCol != this.selStartCol || this.segEndRow != this.selStartRow)
          || this.wordSolved[this.unsolvedIndices[this.unsolvedCursor]]) {
        return false;
      }

      this.wordSolved[this.unsolvedIndices[this.unsolvedCursor]] = true;
      if (this.unsolvedCursor < this.unsolvedIndices.length - 1) {
        ++this.unsolvedCursor;
      } else {
        this.rebuildUnsolved();
        this.unsolvedCursor = 0;
      }

      this.bonusTicks = 0;
      return true;
    } else if (this.bonusRound && this.midlet.menuScreen.selectedSlot == 3) {
      // Any unsolved word on the current page matches.
      for (i = 0; i < this.bonusListSlots.length; ++i) {
        this.segStartCol = this.clueSegments[this.bonusListSlots[i] * 4];
        this.segStartRow = this.clueSegments[this.bonusListSlots[i] * 4 + 1];
        this.segEndCol = this.clueSegments[this.bonusListSlots[i] * 4 + 2];
        this.segEndRow = this.clueSegments[this.bonusListSlots[i] * 4 + 3];
        if ((this.segStartCol != this.selStartCol || this.segStartRow != this.selStartRow || this.segEndCol != this.selEndCol || this.segEndRow != this.selEndRow)
            && (this.segStartCol != this.selEndCol || this.segStartRow != this.selEndRow || this.segEndCol != this.selStartCol || this.segEndRow != this.selStartRow)
            || this.wordSolved[this.bonusListSlots[i]]) {
          continue;
        }

        this.wordSolved[this.bonusListSlots[i]] = true;
        boolean notAll = false;

        int j;
        for (j = 0; j < this.bonusListSlots.length; ++j) {
          if (!this.wordSolved[this.bonusListSlots[j]]) {
            notAll = true;
            break;
          }
        }

        // When the whole page is solved and other words remain, the next page is built at once and
        // the banner flag is set.
        if (!notAll) {
          j = 0;

          for (int m = 0; m < this.wordSolved.length - 1; ++m) {
            if (!this.wordSolved[m]) {
              ++j;
            }
          }

          if (j == 0) {
            return true;
          }

          this.fillRowsOfBonus();
          this.midlet.gameScreen.wordBannerShown = true;
        }

        return true;
      }
    } else {
      // Regular levels: any segment can match.
      for (i = 0; i < this.clueSegments.length; i += 4) {
        this.segStartCol = this.clueSegments[i];
        this.segStartRow = this.clueSegments[i + 1];
        this.segEndCol = this.clueSegments[i + 2];
        this.segEndRow = this.clueSegments[i + 3];
        // Without the power-up, the goal segment can never be matched. With it, the first goal
        // selection sets goalCrossed so handleSwipe does not count it as a found word.
        if (!this.goalPowerup) {
          if (this.goalSegment[0] == this.selStartCol && this.goalSegment[1] == this.selStartRow
              && this.goalSegment[2] == this.selEndCol && this.goalSegment[3] == this.selEndRow
              || this.goalSegment[0] == this.selEndCol && this.goalSegment[1] == this.selEndRow
                  && this.goalSegment[2] == this.selStartCol && this.goalSegment[3] == this.selStartRow) {
            return false;
          }
        } else if ((this.goalSegment[0] == this.selStartCol && this.goalSegment[1] == this.selStartRow
            && this.goalSegment[2] == this.selEndCol && this.goalSegment[3] == this.selEndRow || this.goalSegment[0] == this.selEndCol
            && this.goalSegment[1] == this.selEndRow && this.goalSegment[2] == this.selStartCol
            && this.goalSegment[3] == this.selStartRow) && !this.goalMarked) {
          this.goalCrossed = true;
          this.goalMarked = true;
        }

        if ((this.segStartCol != this.selStartCol || this.segStartRow != this.selStartRow || this.segEndCol != this.selEndCol || this.segEndRow != this.selEndRow)
            && (this.segStartCol != this.selEndCol || this.segStartRow != this.selEndRow || this.segEndCol != this.selStartCol || this.segEndRow != this.selStartRow)
            || this.wordSolved[i / 4]) {
          continue;
        }

        this.wordSolved[i / 4] = true;
        // The goal word, the last entry, pays a section-based bonus and grants a freeze effect.
        if (i / 4 == this.clueWords.length - 1 && this.goalPowerup) {
          if (this.sectionType == 0) {
            this.roundPoints += 15;
          } else if (this.sectionType == 1) {
            this.roundPoints += 30;
          } else if (this.sectionType == 2) {
            this.roundPoints += 60;
          } else if (this.sectionType == 3) {
            this.roundPoints += 120;
          } else if (this.sectionType == 4) {
            this.roundPoints += 180;
          } else if (this.sectionType == 5) {
            this.roundPoints += 240;
          }

          this.awardFreeze();
          ++this.midlet.gameScreen.goalsFound;
        }

        // Pays once, after the flame word is solved while flameActive is true. The flag is then
        // cleared, and the word's cells get flame markers.
        if (this.midlet.gameScreen.flameActive && this.wordSolved[this.midlet.gameScreen.flameWordIndex]) {
          if (this.sectionType == 0) {
            this.roundPoints += 50;
          } else if (this.sectionType == 1) {
            this.roundPoints += 50;
          } else if (this.sectionType == 2) {
            this.roundPoints += 100;
          } else if (this.sectionType == 3) {
            this.roundPoints += 100;
          } else if (this.sectionType == 4) {
            this.roundPoints += 100;
          }

          this.awardFreeze();
          this.midlet.gameScreen.flameActive = false;
          this.midlet.gameScreen.flameStartCol = this.clueSegments[this.midlet.gameScreen.flameWordIndex * 4];
          this.midlet.gameScreen.flameStartRow = this.clueSegments[this.midlet.gameScreen.flameWordIndex * 4 + 1];
          this.midlet.gameScreen.flameEndCol = this.clueSegments[this.midlet.gameScreen.flameWordIndex * 4 + 2];
          this.midlet.gameScreen.flameEndRow = this.clueSegments[this.midlet.gameScreen.flameWordIndex * 4 + 3];
          this.markLine(this.midlet.gameScreen.flameStartRow - 1, this.midlet.gameScreen.flameStartCol - 1,
              this.midlet.gameScreen.flameEndRow - 1, this.midlet.gameScreen.flameEndCol - 1, (byte) 2);
        }

        return true;
      }
    }

    return false;
  }

  /**
   * Chooses one of two rewards at random. The overlay image is loaded only the first time; if
   * loading fails, the exception is swallowed and overlayImage stays null.
   */
  private void awardFreeze() {
    if (this.randomByte(2) == 0) {
      this.midlet.gameScreen.flashPopupActive = true;
      return;
    }
    this.midlet.gameScreen.showBorderOverlay = true;
    if (this.midlet.gameScreen.overlayImage == null) {
      try {
        this.midlet.gameScreen.overlayImage = Image.createImage("/freeze.png");
        System.gc();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Reads one record of integers from a resource by skipping skipLines lines first, so line n
   * holds the record for puzzle or slot n. Parse and read errors are logged and leave the result
   * null.
   */
  private int[] loadResourceInts(String filePath, int skipLines) {
    InputStream stream = this.getClass().getResourceAsStream("/" + filePath);
    int[] result = null;

    try {
      for (int i = 0; i < skipLines; ++i) {
        readLine(stream);
      }

      result = this.readInts(stream);
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        stream.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }

    }

    return result;
  }

  /**
   * A record lists its count first, then the values, separated by commas and ended by '$'. For
   * '3,10,20,30$' the result is [10, 20, 30]. If '$' comes early, the values read so far are kept
   * and the rest stay 0, so '4,1,2$' gives [1, 2, 0, 0].
   */
  private int[] readInts(InputStream stream) throws IOException {
    int count = Integer.parseInt(this.readToken(stream, ','));
    int[] values = new int[count];

    for (int i = 0; i < count; ++i) {
      values[i] = Integer.parseInt(this.readToken(stream, ','));
      if (this.endOfRecord) {
        break;
      }
    }

    return values;
  }

  /**
   * Reads up to the next newline. trim drops a trailing carriage return along with other
   * surrounding spaces.
   */
  private static String readLine(InputStream stream) throws IOException {
    StringBuffer buffer = new StringBuffer();

    char ch;
    while ((ch = (char) stream.read()) != '\n') {
      buffer.append(ch);
    }

    return buffer.toString().trim();
  }

  /**
   * Collects characters up to the separator, a newline or '$', and returns them trimmed. Only '$'
   * sets endOfRecord, which tells readInts the record has ended.
   */
  private String readToken(InputStream stream, char separator) throws IOException {
    StringBuffer buffer = new StringBuffer();

    char ch;
    while ((ch = (char) stream.read()) != '$') {
      if (ch == separator || ch == '\n') {
        this.endOfRecord = false;
        return buffer.toString().trim();
      }

      buffer.append(ch);
    }

    this.endOfRecord = true;
    return buffer.toString().trim();
  }

  /**
   * Copies one puzzle's grid cells into gridLetters, from the tutorial file or the section file.
   * Puzzles follow '$' markers: puzzle n starts after marker n + 1, so puzzle 0 follows the first
   * '$'. Any read error ends the load silently.
   */
  private void loadPuzzle(int puzzle, int section) {
    InputStream stream;
    if (this.midlet.gameScreen.tutorialActive) {
      stream = this.getClass().getResourceAsStream("/tutorial.txt");
    } else {
      stream = this.getClass().getResourceAsStream("/section" + section + "Puzzle.txt");
    }

    int lineCount = 0;
    int wordIndex = 0;
    String word = "";
    int puzzleIdx = 0;

    try {
      char ch;
      // skip to the requested puzzle; puzzles are separated by '$'
      while ((ch = (char) stream.read()) != '$' || puzzleIdx != puzzle) {
        // The '$' test also runs inside the loop, so the skipped markers are counted toward
        // puzzleIdx.
        if (ch == '$') {
          if (puzzleIdx == puzzle) {
            break;
          }

          ++puzzleIdx;
        }
      }

      // Every ',' or newline stores the text gathered so far as the next cell, and '~' stores the
      // final cell and closes the stream. A grid therefore has its 100 cells separated this way
      // and ends with '~'.
      while (true) {
        while ((ch = (char) stream.read()) == '\n' || ch == '~' || ch == ',') {
          this.gridLetters[wordIndex] = word;
          word = "";
          ++wordIndex;
          if (ch == '~') {
            stream.close();
            return;
          }
        }

        // Carriage returns are dropped, so files with either line ending give the same cells.
        if (ch != '\r') {
          word = word + ch;
        }
      }
    } catch (Exception ex) {
    }
  }

  public final void keyReleased(int keyCode) {
  }

  /**
   * Held keys repeat only in puzzle state 1 of the game screen.
   */
  public final void keyRepeated(int keyCode) {
    if (currentScreen == 4 && InGameScreen.state == 1) {
      this.midlet.gameScreen.handleKey(keyCode);
    }

  }

  /**
   * Routes a key press. On the splash, codes -5 or 53 (the MIDP KEY_NUM5 value) open the menu.
   * Otherwise -6 goes to handleLeftSoftKey, -7 to handleRightSoftKey, and every other code to
   * handleKey.
   */
  public final void keyPressed(int keyCode) {
    if (currentScreen == 2 && (keyCode == -5 || keyCode == 53)) {
      // Leaving the splash swaps its resources for the menu's and updates the menu's continue
      // entry before the menu is shown.
      this.clearCache();
      this.releaseImages(2);
      this.midlet.menuScreen.updateContinueEntry();
      this.loadImages(3);
      currentScreen = 3;
      this.splashTimer = 0;
      if (this.soundOn) {
        this.actionQueue.add(0);
      }
    } else if (keyCode != -6) {
      if (keyCode != -7) {
        this.handleKey(keyCode);
      } else {
        this.handleRightSoftKey();
      }
    } else {
      this.handleLeftSoftKey();
    }

  }

  /**
   * On the sound prompt the left key turns sound on and starts the intro. In the menu it selects,
   * and in the game it is forwarded.
   */
  private void handleLeftSoftKey() {
    switch (currentScreen) {
    case 1:
      this.loadImages(0);
      currentScreen = 0;
      this.soundOn = true;
      this.soundChoice = 2;
      return;
    case 3:
      this.midlet.menuScreen.select();
      return;
    case 4:
      this.midlet.gameScreen.handleLeftSoftKey();
      break;
    default:
      break;
    }

  }

  /**
   * On the sound prompt the right key turns sound off and starts the intro. In the menu it goes
   * back, and in the game it is forwarded.
   */
  private void handleRightSoftKey() {
    switch (currentScreen) {
    case 1:
      this.loadImages(0);
      currentScreen = 0;
      this.soundChoice = 0;
      this.soundOn = false;
      return;
    case 3:
      this.midlet.menuScreen.back();
      return;
    case 4:
      this.midlet.gameScreen.handleRightSoftKey();
      break;
    default:
      break;
    }

  }

  /**
   * On the prompt, codes -5 and 53 act like the left soft key, turning sound on. In the menu and
   * game, keys are forwarded.
   */
  private void handleKey(int keyCode) {
    switch (currentScreen) {
    case 1:
      switch (keyCode) {
      case -5:
      case 53:
        this.handleLeftSoftKey();
        break;
      default:
        break;
      }
      return;
    case 3:
      this.midlet.menuScreen.keyPressed(keyCode);
      return;
    case 4:
      this.midlet.gameScreen.handleKey(keyCode);
      break;
    default:
      break;
    }

  }

  /**
   * The sound prompt draws label tabs 1 and 3 itself. The splash draws none, and the menu and game
   * draw their own.
   */
  private void paintHud(Graphics graphics) {
    switch (currentScreen) {
    case 1:
      this.paintSoftKeys(graphics, 1, 3);
      return;
    case 2:
      return;
    case 3:
      this.midlet.menuScreen.drawSoftKeys(graphics);
      return;
    case 4:
      this.midlet.gameScreen.drawSoftKeys(graphics);
      break;
    default:
      break;
    }

  }

  /**
   * nextInt() % bound lies strictly between -bound and bound, so its absolute value is 0 to bound
   * - 1. For example, -7 % 4 is -3, giving 3. bound must be positive; zero throws
   * ArithmeticException.
   */
  public final byte randomByte(int bound) {
    return (byte) Math.abs(this.rng.nextInt() % bound);
  }

  public final int randomInt(int bound) {
    return Math.abs(this.rng.nextInt() % bound);
  }

  /**
   * Draws the left tab at x 2 and the right one flush right with a 2-pixel margin: tab 3, 11 wide,
   * sits at 176 - 11 - 2 = 163. If both indices are 6, the bottom 10 pixels are filled instead,
   * black in sections 5 and 6 and white elsewhere.
   */
  public final void paintSoftKeys(Graphics graphics, int leftIndex, int rightIndex) {
    if (leftIndex != 6) {
      this.paintSoftKey(graphics, 2, leftIndex);
    }

    if (rightIndex != 6) {
      this.paintSoftKey(graphics, screenWidth - this.tabWidths[rightIndex] - 2, rightIndex);
    }

    if (leftIndex == 6 && rightIndex == 6) {
      if (this.sectionType == 6 || this.sectionType == 5) {
        graphics.setColor(0);
      } else {
        graphics.setColor(255, 255, 255);
      }

      graphics.fillRect(0, 210, screenWidth, 10);
    }

  }

  /**
   * Shows one label from buttonImage through a clip in the bottom row. For index 2, the clip is 11
   * by 10 at (x, 210), and the image is drawn at x - 23 so that label falls inside it.
   */
  private void paintSoftKey(Graphics graphics, int x, int index) {
    if (index != 6) {
      graphics.setClip(x, screenHeight - this.tabHeights[index], this.tabWidths[index],
          this.tabHeights[index]);
      graphics.drawImage(this.buttonImage, x - this.iconBaseX[index],
          screenHeight - this.tabHeights[index], Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }

  }
}
