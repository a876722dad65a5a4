/*
 * Drives the front-end menus of a MIDlet game: the main, help, level-select and pause lists, plus
 * the about, how-to-play, controls, stats and goodie-gallery screens. keyPressed routes keys to
 * the move, fire, select and back methods. Those methods change the selection, scroll and state
 * fields, while select and back dispatch to handleSelect or switch screenState and currentMenu.
 * paint reads the same fields on every frame, and the public step methods updateBalls and
 * updateSlide advance the falling-football backdrop and the sliding highlight. freeImages releases
 * images and loadMenu reloads the set for currentMenu, so loadMenu must run before a menu that
 * needs those images is painted; many actions hand control to the game screen by setting
 * GameCanvas.currentScreen to 4.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Two numbers decide what is shown. screenState picks the kind of screen and currentMenu picks the
 * row of menuItems and facts in use: 0 main, 1 help, 2 levels, 4 pause, 6 gallery, 7 stats. Rows
 * 8, 9 and 10 of menuItems hold the exit, return-to-menu and restart warning texts that paint
 * draws over the list.
 */
public final class MenuScreen {

    /**
     * One string array per menu, read from menu.txt; the outer index is the currentMenu number.
     */
    public String[][] menuItems;

    /**
     * Set from menuItems[currentMenu] when a menu is switched; paint, measureText and drawStats
     * read item text from it.
     */
    public String[] currentItems; // currently active menu items


    /**
     * Sized to the number of rows in menu.txt, so each menu number keeps its own cursor;
     * updateContinueEntry sets menu 0's start to 0 or 1.
     */
    public int[] selectedIndex; // selected index for each menu
    /**
     * Number of rows drawn at once, per menu; paint draws items scrollOffset to scrollOffset +
     * maxVisible - 1, stopping early at the end of currentItems.
     */
    public int[] maxVisible   = {8, 3, 5, 5, 5, 0, 0, 0, 0};
    /**
     * Index of the first drawn row, per menu. Menu 0 starts at 1, so the entry at index 0 stays
     * hidden until updateContinueEntry shows it.
     */
    public int[] scrollOffset = {1, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Y pixel of the first drawn row, per menu; paint adds one row spacing for each further
     * visible index.
     */
    public int[] firstItemY   = {15, 55, 40, 40, 40, 0, 0, 0, 0};

    public int currentMenu; // current active menu
    /**
     * Values 0 list, 1 about text, 2 how-to-play text, 3 stats, 5 how-to-play with a fact panel, 6
     * gallery, 7 controls text; paint, select, back, the move methods and drawSoftKeys all switch
     * on it.
     */
    public int screenState;
    /**
     * Section chosen in the level list, 0 to 4; it indexes goodieClaimed, the theme images, the
     * reward flags and podiumReached.
     */
    public int selectedSlot = 0;
    /**
     * Screen handed to the canvas when Resume is chosen in the pause menu; -1 means none, and
     * Resume sets it back to -1 after use.
     */
    public int pendingMenu = -1;
    public int points;
    public int level;
    public MainMidlet midlet;
    /**
     * Starts false; the first loadMenu call builds the ball column and the text positions, then
     * sets it so later calls skip that step.
     */
    public boolean layoutReady = false;
    public Image backImage, selectImage, footballImage, menuBackground, logoImage, blackStrip, lockImage;
    /**
     * Pixel positions of the black strip and the logo, which drawBackground paints over the lower
     * end of the ball column.
     */
    public short stripY = 157, logoX = 7, logoY = 164;
    public int ballWidth, ballHeight;
    /**
     * initBallPositions overwrites scrollStart with minus one row height: the y at which a
     * recycled ball re-enters at the top.
     */
    public short ballX = 7, scrollStart = 2;
    /**
     * Top y of each football row, rowCount entries, built by loadMenu, so updateBalls needs
     * loadMenu to have run first.
     */
    public short[] ballYs;
    /**
     * scrollDelta is the signed shift that updateBalls applies on each call; ballGap is the empty
     * space between two balls.
     */
    public short scrollDelta, ballGap = 4;
    /**
     * Speed of the ball column in pixels per call; each cursor move adds one and updateBalls
     * decays it back to 1.
     */
    public byte scrollSpeed = 1;
    /**
     * rowHeight is the ball height plus ballGap and rowCount is the number of rows; balls at or
     * below bottomLimit are not drawn.
     */
    public int rowHeight, rowCount, bottomLimit = 164;
    /**
     * lastBallY is the lowest row's y at layout time and is used as a recycle point. textX is the
     * right edge of the selected, right-aligned item, and rightX is the right edge of unselected
     * items and of the highlight.
     */
    public short lastBallY, textX, rightX;
    /**
     * scrollingUp sets the direction the balls move; scrolling stays true while updateSlide is
     * still moving the text between items.
     */
    public boolean scrollingUp, scrolling;
    /**
     * Highlight color, overwritten by drawSelection on every call.
     */
    public int bgColor = 0xFFCC00;
    /**
     * lineWidth and lineHeight give the highlight bar's size; textWidth is the selected item's
     * width, which decides where textX comes to rest.
     */
    public short lineWidth, lineHeight, textWidth;
    /**
     * Lowest index the main-menu cursor can reach: 1 while there is nothing to continue, else 0.
     */
    public int minIndex = 0;
    /**
     * Item the highlight is leaving; paint draws it sliding back to the right from previousTextX
     * while scrolling is set.
     */
    public byte previousIndex;
    public short previousTextX;
    /**
     * Left margin of the list: the resting textX is listX + 2 + textWidth, and updateSlide moves
     * text listX / 2 pixels per step.
     */
    public short listX = 55;
    /**
     * Extra left shift for the SOUND row, so that its ON/OFF word fits at the right edge; paint
     * sets it to 22 for that row and 0 otherwise.
     */
    public int soundOffset = 2;
    public int goodieIndex = 1;  // 1-based index
    public int goodieX = 88;      // absolute X position on screen
    public byte goodieStep = 0;  // animation phase (0 = sliding out, 1 = sliding in)
    public Image[] goodieImages = new Image[15]; // load only when visible
    /**
     * Padlock picture that the gallery draws in place of a goodie still locked.
     */
    public Image lockedImage;
    public String[] goodieNames = {
        "Club Cap - Varsity Red",
        "Poster - Forever United",
        "Beanie Bear - Red",
        "Holdall - Red/Black",
        "Club Cap - Black",
        "Premiership Champions Mug",
        "Embroidered Wallet",
        "Overhead Hoodie - White",
        "Band Ring",
        "Backpack - Red/Black",
        "Cufflinks",
        "Signature Ball - Red",
        "Line Up Jacket - Black",
        "Youths Velcro Strap Watch",
        "Crest Pendant and Chain - Gold"
    };
    /**
     * One flag per goodie. Goodies slot * 3 to slot * 3 + 2 belong to section slot, so section 2
     * owns indexes 6, 7 and 8.
     */
    public boolean[] goodieUnlocked = new boolean[15];
    /**
     * handleSelect zeroes a section's entry when that section is started fresh from the level
     * list.
     */
    public byte[] goodieClaimed = new byte[5]; // claim state per level
    /**
     * Section whose name goes into the "Unlock in" text; drawGallery derives it from goodieIndex.
     */
    public int unlockTier = 0;
    /**
     * Set by moveLeft and moveRight in the gallery; drawGallery runs one animation step per paint
     * and clears the flag when the slide ends.
     */
    public boolean goodieLeftHeld, goodieRightHeld;
    /**
     * Together with statsTop it gives the y of the first stats row, 40 + 45 = 85; each further row
     * is statsSpacing lower.
     */
    public int statsBaseY = 40;
    /**
     * Section shown on the stats screen, 0 to 4; moveLeft and moveRight step it with wrap-around.
     */
    public int statIndex;

    /**
     * Whether a game can be continued; it drives updateContinueEntry and the restart check in the
     * level list.
     */
    public boolean canContinue = false;
    /**
     * Info-panel strings per menu, read from facts.txt. currentFacts is the row for currentMenu,
     * and factIndex is a random pick used in menu 5 and in the level list.
     */
    public String[][] facts;
    public String[] currentFacts;
    public int factIndex;
    /**
     * restartWarningShown marks a pending confirmation in the level list: the next select starts
     * the section anyway, and back dismisses the warning. While paused is set, only fire does
     * anything, and fire clears it.
     */
    public boolean restartWarningShown = false, paused = false;
    /**
     * Per-section values shown by drawStats. Opening the stats screen replaces the first three
     * arrays and recomputes the averages.
     */
    public int[] statsPuzzlesPlayed = {8, 8, 8, 8, 8};
    public int[] statsBestTimes = {8, 8, 8, 8, 8};
    public int[] statsScores = {8, 8, 8, 8, 8};
    public int[] statsAverageTimes = {8, 8, 8, 8, 8};
    /**
     * Set false at the start of paint and true once the screen body is drawn.
     */
    public boolean painted;
    private int statsTop = 45;
    private int statsSpacing = 15;
    /**
     * exitConfirmOpen shows the quit prompt on the main menu and confirmOpen shows the
     * return-to-menu prompt on the pause menu; while either is open, up and down are ignored on
     * that menu and select confirms.
     */
    public boolean exitConfirmOpen = false;
    public boolean confirmOpen = false;
    /**
     * True when help or the gallery was opened from the pause menu, so that back and Resume return
     * to the game flow instead of the main menu.
     */
    public boolean fromPause;
    /**
     * Last index moveDown can reach, per menu. For the level list it is the highest unlocked
     * section: at 0 the cursor cannot move, and rows past it are drawn locked.
     */
    public int[] maxChoice = {7, 2, 0, 0, 4};

    /**
     * midlet.canvas and its text renderer must already exist, because both tables load through
     * them; play starts at level 1 with menu 0 selected.
     */
    public MenuScreen(MainMidlet midlet) {
        this.midlet = midlet;
        screenState = 0;
        level = 1;

        // Load menu texts
        menuItems = midlet.canvas.textRenderer.loadTable("menu.txt");
        facts = midlet.canvas.textRenderer.loadTable("facts.txt");
        // One remembered selection per row read from menu.txt.
        selectedIndex = new int[menuItems.length];
        currentMenu = 0;
        currentItems = menuItems[currentMenu];
        currentFacts = facts[currentMenu];
    }

    // The first main menu entry (CONTINUE) is skipped unless there is a game to continue
    public final void updateContinueEntry() {
        // With nothing to continue, the list shows 7 rows from index 1 and the cursor starts below
        // the hidden entry; otherwise it shows 8 rows from index 0.
        if (canContinue == false) {
            selectedIndex[0] = 1;
            maxVisible[0] = 7;
            scrollOffset[0] = 1;
            minIndex = 1;
        } else {
            selectedIndex[0] = 0;
            maxVisible[0] = 8;
            scrollOffset[0] = 0;
            minIndex = 0;
        }
    }

    /**
     * Drops every menu and gallery image, the canvas cache and the game background, then asks the
     * VM to collect, so the next screen's images fit in the heap. Callers reload what they need
     * through loadMenu or loadThemeImages.
     */
    public final void freeImages() {
        midlet.canvas.clearCache();
        for (int i = 0; i < goodieImages.length; i++) {
            goodieImages[i] = null;
        }
        midlet.gameScreen.backgroundImage = null;
        lockedImage = null;
        backImage = null;
        selectImage = null;
        blackStrip = null;
        footballImage = null;
        menuBackground = null;
        logoImage = null;
        lockImage = null;
        System.gc();

    }

    // Only load current goodie if needed
    private void loadCurrentGoodie() {
        // Keeps at most one goodie image in memory by clearing every other slot first; goodieIndex
        // is 1-based, so the current slot is goodieIndex - 1.
        for (int i = 0; i < goodieImages.length; i++) {
            if (i != goodieIndex - 1) {
                goodieImages[i] = null; // free old images
            }
        }
        try {
            // Loads only unlocked goodies and only once each; a failed load is printed and leaves
            // the slot null.
            if (goodieUnlocked[goodieIndex - 1] && goodieImages[goodieIndex - 1] == null) {
                goodieImages[goodieIndex - 1] = Image.createImage("/goodies/goodie" + goodieIndex + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees everything, then loads the set for currentMenu. List menus 0, 1, 2 and 4 get the
     * backdrop, logo, football, soft-key, strip and lock images plus cached assets 11, 10, 8 and
     * 0. The gallery (6) and stats (7) get the game background, and other menus load nothing.
     */
    public final void loadMenu() {
        try {

            freeImages();

            switch (currentMenu) {
                case 0:
                case 1:
                case 2:
                case 4:
                     // freeImages has just nulled these fields, so each check passes and every
                     // image is read again; a collection after each one keeps peak heap low.
                     if (menuBackground == null) menuBackground = Image.createImage("/menu_bg.png"); System.gc();
                        if (logoImage == null) logoImage = Image.createImage("/manu_logo.png"); System.gc();
                        if (footballImage == null) footballImage = Image.createImage("/football.png"); System.gc();
                        if (backImage == null) backImage = Image.createImage("/back.png"); System.gc();
                        if (selectImage == null) selectImage = Image.createImage("/select.png"); System.gc();
                        if (blackStrip == null) blackStrip = Image.createImage("/black_strip.png");System.gc();
                        if (lockImage == null) lockImage = Image.createImage("/lock.png");System.gc();
                    // ensure other cached assets
                    midlet.canvas.ensureCached(11);
                    midlet.canvas.ensureCached(10);
                    midlet.canvas.ensureCached(8);
                    midlet.canvas.ensureCached(0);
                    System.gc();

                    break;

                // The gallery and stats draw on the game background rather than the menu backdrop,
                // so that image and the padlock are loaded here.
                case 6: // gallery
                    midlet.canvas.ensureCached(11);
                    midlet.canvas.ensureCached(0);
                    if (midlet.gameScreen.backgroundImage == null) { midlet.gameScreen.backgroundImage = Image.createImage("/bg.png"); } System.gc();
                    if (lockedImage == null) { lockedImage = Image.createImage("/goodies/lock.png"); } System.gc();


                    break;

                case 7: // stats
                    if (midlet.gameScreen.backgroundImage == null) { midlet.gameScreen.backgroundImage = Image.createImage("/bg.png"); } System.gc();
                    midlet.canvas.ensureCached(11);
                    midlet.canvas.ensureCached(0);
                       break;

                default:
                    break;
            }

            // --- Initialize menu layout once ---
            if (!layoutReady) {

                // Sizes come from footballImage. With a 20 px ball, rowHeight is 24, 164 / 24 = 6
                // plus 2 gives 8, and 164 % 24 = 20 is not zero, so rowCount becomes 9.
                ballWidth = footballImage.getWidth();
                ballHeight = footballImage.getHeight();

                rowHeight = ballHeight + ballGap;
                // The two extra rows keep balls above the top and below bottomLimit, so the column
                // stays full while rows are recycled.
                rowCount = (bottomLimit / rowHeight) + 2;
                if (bottomLimit % rowHeight != 0) {
                    rowCount++; // handles partial row at bottom
                }
                ballYs = new short[rowCount];
                initBallPositions();

                // Unselected items are right-aligned 8 px from the screen edge; the first item's
                // resting textX is listX + 2 + its width.
                rightX = (short) (GameCanvas.screenWidth - 8);
                textWidth = measureText(0, 10);
                textX = (short) (listX + 2 + textWidth);
                lineHeight = 14;

                scrollingUp = false;
                scrolling = false;
                layoutReady = true;
                System.gc();
            }

        } catch (IOException e) {
            // A failed image load skips everything after it in the try, including the one-time
            // layout step.
            e.printStackTrace();
        }
    }

    /**
     * Lays rows rowHeight apart, starting one row above the screen. With rowHeight 24 and 9 rows
     * they sit at -24, 0, 24, ... 168, so lastBallY ends at 168.
     */
    private void initBallPositions() {
        scrollStart = (short) (-rowHeight);
        for (int i = 0; i < rowCount; i++) {
            ballYs[i] = (short) (scrollStart + i * rowHeight);
            lastBallY = ballYs[i];
        }
    }

    /**
     * Draws the backdrop, then the ball column, then the strip and logo on top; the clip is reset
     * after drawBalls because that method leaves it on the last ball.
     */
    private void drawBackground(Graphics g) {

        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        // --- Draw falling footballs ---
        drawBalls(g);

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(blackStrip, 0, stripY, Graphics.TOP | Graphics.LEFT);

        g.drawImage(logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Rows at or below bottomLimit are skipped, and each ball is clipped to its own rectangle.
     */
    private void drawBalls(Graphics g) {
        for (int i = 0; i < rowCount; i++) {
            short y = ballYs[i];
            if (y >= bottomLimit) {
                continue;
            }
            g.setClip(ballX, y, ballWidth, ballHeight);
            g.drawImage(footballImage, ballX, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draw highlight rectangle
    private void drawSelection(Graphics g, int x, int y) {
        // Resets the clip that drawBalls left behind. lineWidth makes the bar span from x to
        // rightX, whichever side of it x lies.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        lineWidth = (short) Math.abs(x - rightX);
        int oldColor = g.getColor();
        // Menu 2, the level list, gets red; every other menu gets yellow.
        bgColor = (currentMenu == 0 || currentMenu != 2 ? 0xFFCC00 : 0xFE1717);
        g.setColor(bgColor);
        g.fillRect(x, y, lineWidth, lineHeight);
        g.setColor(oldColor);
    }

    /**
     * Width of currentItems[idx] at size 10 from the text renderer; callers use it to place
     * right-aligned text and the highlight's left end.
     */
    public final short measureText(int idx, int size) {
        return (short) midlet.canvas.textRenderer.stringWidth(currentItems[idx], size);
    }

    /**
     * Acts on select for item idx of menu menu. Most branches either switch currentMenu or
     * screenState and remeasure the first item, or set GameCanvas.currentScreen to 4 and prepare
     * the game screen. After the switch, the facts row is reloaded for whatever currentMenu now
     * is.
     */
    private void handleSelect(int menu, int idx) {
        switch (menu) {

            case 0: // main menu

                // While the quit prompt is open, select means yes: progress is saved, with any
                // failure ignored, and the MIDlet shuts down.
                if (exitConfirmOpen) {
                    try {
                        midlet.progress.save();
                    } catch (Exception e) {
                    }
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    break;

                }
                switch (idx) {
                    // Reloads saved progress and theme images; the level is reset only when
                    // InGameScreen.state is not 3. Load failures are printed and the game starts
                    // anyway.
                    case 0: // Continue
                        GameCanvas.currentScreen = 4;
                        try {
                            midlet.progress.load();
                        } catch (RecordStoreException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                            midlet.gameScreen.loadThemeImages(selectedSlot);
                            midlet.canvas.actionQueue.clear();
                        if (InGameScreen.state != 3) {
                            midlet.canvas.resetLevel(canContinue);
                        }
                        midlet.canvas.pendingScreen = -1;
                        midlet.canvas.textRenderer.solvedItems = midlet.canvas.wordSolved;

                          midlet.gameScreen.tutorialActive = false;
                           midlet.canvas.pendingScreen = -1;
                        break;

                    case 1: // Levels
                        {
                        // Opens the level list with the cursor on the first section; textX goes
                        // straight to its resting place, so no slide plays.
                        currentMenu = 2;
                        currentItems = menuItems[currentMenu];
                        selectedIndex[currentMenu] = 0;
                        textWidth = measureText(0, 10);
                        textX = (short) (listX + 2 + textWidth);
                        break;
                        }

                    case 2: // Help
                        fromPause = false;
                        currentMenu = 1;
                        currentItems = menuItems[currentMenu];
                        selectedIndex[currentMenu] = 0;
                        textWidth = measureText(0, 10);
                        textX = (short) (listX + 2 + textWidth);
                        break;
                    case 3: // Gallery
                        // loadMenu must come after currentMenu = 6 so that it loads the gallery
                        // assets; the gallery always opens on goodie 1.
                        screenState = 6;
                        currentMenu = 6;
                        loadMenu();
                        midlet.gameScreen.loadThemeImages(selectedSlot);
                        fromPause = false;
                        midlet.gameScreen.goodieCollected = false;
                        goodieIndex = 1;
                        break;
                    case 4: // Sound
                        toggleSound();
                        break;
                    case 5: // Stats
                        // The progress arrays are assigned by reference, not copied. The average
                        // is total time divided by puzzles in integer arithmetic: 250 over 8
                        // puzzles gives 31, and a section with no puzzles gets 0 instead of a
                        // division by zero.
                        statIndex = 0;
                        screenState = 3;
                        statsPuzzlesPlayed = midlet.progress.puzzlesSolved;
                        statsBestTimes = midlet.progress.bestTimes;
                        statsScores = midlet.progress.sectionScores;
                        for (int i = 0; i < 5; i++) {
                            if (statsPuzzlesPlayed[i] != 0) {
                                statsAverageTimes[i] = midlet.progress.totalTimes[i] / statsPuzzlesPlayed[i];
                            } else {
                                statsAverageTimes[i] = 0;
                            }
                        }
                        // currentMenu is set before loadMenu so the stats assets load, and
                        // currentItems then supplies the row labels for drawStats.
                        currentMenu = 7;
                        loadMenu();
                        currentItems = menuItems[currentMenu];
                        break;
                    case 6: // About
                        // Builds one string with '|' between segments, then resets the scroll and
                        // lays it out for the text view that paint draws in case 1.
                        screenState = 1;
                        midlet.canvas.textRenderer.text = midlet.gameName
                                + "|Version " + midlet.version + "|Developed by:"
                                + "Game Software "
                                + "\u00a9 Sample Studio Co."
                                + "|Published by: " + midlet.vendor + "|www.publisher.example" + "|For Support Contact: " + "|support@publisher.example|" + "\u00a9 2008 Sample Club Co.|Web: " + midlet.ownerWeb + "|Mobile: " + midlet.ownerWap;

                        midlet.canvas.textRenderer.scrollPos = 0;
                        midlet.canvas.textRenderer.layoutList(100, 80, null, 8);

                        break;
                    case 7: // Exit confirmation
                        // Only opens the prompt: the next select on menu 0 quits, and back closes
                        // it again.
                        exitConfirmOpen = true;
                        midlet.canvas.ensureCached(0);
                        break;
                    default:
                        break;
                }
                break;
            case 1: // help submenu
                switch (idx) {
                    case 0: // Controls
                        // Each text entry loads a file into the renderer, resets its scroll and
                        // lays it out; screenState decides which title paint shows above it.
                        screenState = 7;
                        midlet.canvas.textRenderer.text = midlet.canvas.textRenderer.loadText("control.txt");
                        midlet.canvas.textRenderer.scrollPos = 0;
                        midlet.canvas.textRenderer.layoutList(100, 100, null, 10);
                        break;
                    case 1: // How to play
                        screenState = 2;
                        midlet.canvas.textRenderer.text = midlet.canvas.textRenderer.loadText("help.txt");
                        midlet.canvas.textRenderer.scrollPos = 0;
                        midlet.canvas.textRenderer.layoutList(100, 80, null, 8);
                        break;
                    case 2: // Start tutorial engine
                        // Starts the tutorial at step 0 with the level 0 theme, resets the level
                        // and lays out the first popup text.
                        midlet.gameScreen.tutorialStep = 0;
                        midlet.gameScreen.tutorialFromMenu = true;
                        midlet.gameScreen.tutorialActive = true;
                        midlet.gameScreen.tutPopupShown = false;
                        GameCanvas.currentScreen = 4;
                        midlet.gameScreen.loadThemeImages(0);   // tutorial uses level 0 images
                        midlet.canvas.resetLevel(canContinue);
                        midlet.canvas.pendingScreen = -1;
                        InGameScreen.state = 1;
                        midlet.canvas.actionQueue.clear();
                        midlet.canvas.textRenderer.text = midlet.gameScreen.tutPopUpText[midlet.gameScreen.tutorialStep][0];

                        midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                        break;
                    default:
                        break;
                }
                break;

            case 2: // level select
                // && binds tighter than ||. A section with no best time starts at once when
                // nothing is continuable; otherwise the first select only sets
                // restartWarningShown, and a second select with the flag set starts the section.
                if (midlet.progress.bestTimes[selectedIndex[menu]] <= 0 && canContinue == false || restartWarningShown == true) {

                    restartWarningShown = false;

                    // Starting a section zeroes its claim state and relocks its three goodies
                    // (slot 1 relocks 3, 4 and 5) before calling clearSectionStats.
                    selectedSlot = selectedIndex[menu];
                    midlet.canvas.sectionType = selectedSlot;
                    goodieClaimed[selectedSlot] = 0; // clear claimed status for new level play
                    for (int i = 0; i < 3; i++) {
                        goodieUnlocked[selectedSlot * 3 + i] = false;
                    }

                    midlet.gameScreen.clearSectionStats();
                    midlet.canvas.goodieThreshold = 2500;
                    midlet.canvas.bonusRound = false;

                    // Enable tutorial if user selects Level 1
                    if (selectedSlot == 0) {
                        midlet.gameScreen.tutorialActive = true;

                    } else {
                        midlet.gameScreen.tutorialActive = false;
                    }
                    if (midlet.gameScreen.tutorialActive) {
                        midlet.gameScreen.tutorialStep = 0;
                        midlet.canvas.textRenderer.text = midlet.gameScreen.tutPopUpText[midlet.gameScreen.tutorialStep][0];

                        midlet.canvas.textRenderer.layout(GameCanvas.screenWidth - 10, 100, null, 10);
                        freeImages();
                        midlet.gameScreen.loadThemeImages(0);
                        midlet.gameScreen.tutPopupShown = false;
                        GameCanvas.currentScreen = 4;
                        midlet.canvas.resetLevel(false);
                        midlet.canvas.pendingScreen = -1;
                        InGameScreen.state = 1;
                        midlet.canvas.actionQueue.clear();
                        break;
                    }
                    //  Normal level selection (no popup)
                    midlet.canvas.puzzleIndex = 0;
                    midlet.gameScreen.goalsFound = 0;
                    midlet.gameScreen.loadThemeImages(selectedSlot);

                    GameCanvas.currentScreen = 4;
                    midlet.gameScreen.resetLevelFlags();
                    midlet.gameScreen.setRewardFlags(selectedSlot); // Load rewards for selected level
                    midlet.canvas.resetLevel(false);
                    midlet.canvas.pendingScreen = 0;

                    midlet.canvas.fillRow(selectedSlot);
                    midlet.canvas.resetFade();
                    InGameScreen.state = 0;
                    midlet.gameScreen.textIndex = 0;
                    midlet.gameScreen.popupVariant = midlet.gameScreen.selectPopupIndex(midlet.gameScreen.textIndex);

                    midlet.canvas.actionQueue.clear();
                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(6);
                    }
                    break;
                }
                // Warn that the section's progress will be lost
                restartWarningShown = true;
                break;

            case 4: // pause menu
                // Select on the open prompt confirms it: the main menu opens with its first entry
                // enabled, because a game is in progress.
                if (confirmOpen) {
                    currentMenu = 0;
                    currentItems = menuItems[currentMenu];
                    canContinue = true;
                    updateContinueEntry();
                    confirmOpen = false;
                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(0);
                    }
                    break;
                }
                // Reads selectedIndex[currentMenu] rather than idx; both are the same here,
                // because select passes exactly that value for menu 4.
                switch (selectedIndex[currentMenu]) {


                    case 0: // Resume

                        // With fromPause set, Resume reloads saved progress and resets the level
                        // the same way the main menu's first entry does.
                        if (fromPause) {
                            GameCanvas.currentScreen = 4;
                            try {
                                midlet.progress.load();
                            } catch (RecordStoreException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                                midlet.gameScreen.loadThemeImages(selectedSlot);
                                midlet.canvas.actionQueue.clear();
                            if (InGameScreen.state != 3) {
                                midlet.canvas.resetLevel(canContinue);
                            }
                            midlet.canvas.pendingScreen = -1;
                            midlet.canvas.textRenderer.solvedItems = midlet.canvas.wordSolved;

                              midlet.gameScreen.tutorialActive = false;
                               midlet.canvas.pendingScreen = -1;
                            break;
                        }
                        // A plain resume frees the menu images before reloading the theme;
                        // pendingMenu, if set, becomes the canvas's next screen.
                        GameCanvas.currentScreen = 4;
                        midlet.canvas.actionQueue.clear();
                        freeImages(); // free old menu images
                        midlet.gameScreen.loadThemeImages(selectedSlot); // reload popup theme

                        if (pendingMenu != -1) {
                            midlet.canvas.pendingScreen = pendingMenu;
                        }
                        pendingMenu = -1;
                        break;

                    case 1: // Sound toggle
                        // The same toggle as toggleSound: turning sound on queues action 0, and
                        // turning it off clears the queue.
                        if (midlet.canvas.soundOn == false) {
                            midlet.canvas.soundOn = true;
                            midlet.canvas.actionQueue.add(0);
                        } else {
                            midlet.canvas.soundOn = false;
                            midlet.canvas.actionQueue.clear();
                        }
                        break;

                    case 2: // Help
                        fromPause = true;
                        currentMenu = 1;
                        currentItems = menuItems[currentMenu];
                        selectedIndex[currentMenu] = 0;
                        textWidth = measureText(0, 10);
                        textX = (short) (listX + 2 + textWidth);
                        break;

                    case 3: // Gallery
                        fromPause = true;
                        midlet.gameScreen.goodieCollected = false;
                        screenState = 6;
                        currentMenu = 6;
                        loadMenu();
                        goodieIndex = 1;
                        if (midlet.canvas.soundOn) {
                            midlet.canvas.actionQueue.add(0);
                        }
                        midlet.canvas.pendingScreen = -1;
                        break;

                    case 4: // Back to Main Menu
                        // Saves progress and opens the prompt; the confirming select is handled at
                        // the top of this case.
                        confirmOpen = true;
                        midlet.canvas.pendingScreen = -1;
                        try {
                            midlet.progress.save();
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                // Restarts selectedSlot with the same steps as a normal section start, but without
                // touching goodies or tutorial state.
                midlet.canvas.puzzleIndex = 0;
                midlet.gameScreen.loadThemeImages(selectedSlot);
                GameCanvas.currentScreen = 4;
                midlet.gameScreen.resetLevelFlags();
                midlet.gameScreen.setRewardFlags(selectedSlot); // Load rewards for selected level
                midlet.canvas.resetLevel(false);
                midlet.canvas.pendingScreen = 0;

                midlet.canvas.fillRow(selectedSlot);
                midlet.canvas.resetFade();
                InGameScreen.state = 0;
                midlet.gameScreen.textIndex = 0;
                midlet.gameScreen.popupVariant = midlet.gameScreen.selectPopupIndex(midlet.gameScreen.textIndex);

                midlet.canvas.actionQueue.clear();
                if (midlet.canvas.soundOn) {
                    midlet.canvas.actionQueue.add(6);
                }
                break;
            default:
                break;
        }
        // Both branches load the facts row for the new menu; menu 5 also picks a random factIndex
        // below the row length.
        if (currentMenu == 5) {
            currentFacts = facts[currentMenu];
            factIndex = midlet.canvas.randomByte(currentFacts.length);
        } else {
            currentFacts = facts[currentMenu];
        }
    }

    private void drawLock(Graphics g, int x, int y) {
        g.drawImage(lockImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the background (except on the gallery and stats), then the screen body, then any
     * prompt band, then the pause overlay last, so each layer covers the one before.
     */
    public final void paint(Graphics g) {
        painted = false;
        if (screenState != 6 && screenState != 3) {
            drawBackground(g);
        }

        switch (screenState) {
            case 0: // menu list
                // startY comes from firstItemY. The local rowHeight (font height + 8) spaces the
                // list rows and is separate from the ball rowHeight field.
                int startY = firstItemY[currentMenu];
                midlet.canvas.ensureCached(10);

                // row height (font height + spacing)
                int rowHeight = 8 + midlet.canvas.imageCache.fonts[0].getHeight();

                // draw menu items
                for (int i = scrollOffset[currentMenu]; i < scrollOffset[currentMenu] + maxVisible[currentMenu]
                        && i < currentItems.length; i++) {
                    // The SOUND row is shifted 22 px to the left, so its ON/OFF word can sit
                    // right-aligned at the row's edge.
                    if (currentItems[i].equals("SOUND")) {
                        soundOffset = 22;
                    } else {
                        soundOffset = 0;
                    }

                    if (!scrolling) {

                        // Row y counts from the first visible row: with startY 15, a spacing of 20
                        // and scrollOffset 1, item 3 sits at 15 + 2 * 20 = 55.
                        int y = startY + (i - scrollOffset[currentMenu]) * rowHeight;
                        int textY = y + 2;

                        if (i == selectedIndex[currentMenu]) {
                            // selected item
                            int selectX = textX - measureText(i, 10) - 2 - soundOffset;
                            drawSelection(g, selectX, y);
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundOn) {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "OFF", textX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "ON", textX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }

                            }
                            // Menus 0, 1 and 4 draw the selected text in font 0; other menus use
                            // font 1.
                            if (currentMenu != 0 && currentMenu != 4 && currentMenu != 1) {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);

                            } else {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);

                            }
                        } else {
                            // non-selected item

                            if (currentMenu == 2) {
                                // Level rows past maxChoice[2] are locked: a padlock goes to the
                                // left and the text uses font 2. The padlock x is taken from item
                                // 0's width, so it lines up on every locked row.
                                if (i > maxChoice[currentMenu]) {
                                    // locked dark font
                                    drawLock(g, rightX - midlet.canvas.textRenderer.stringWidth(currentItems[0], 10) - soundOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    // unlocked white font
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                            }
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundOn) {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "OFF", rightX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "ON", rightX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }

                            }

                        }
                    } else {

                        // While sliding, the new selection is drawn at the moving textX and the
                        // row being left at previousTextX; every other row stays at rightX.
                        int y = startY + (i - scrollOffset[currentMenu]) * rowHeight;
                        int textY = y + 2;

                        // --- Draw new selected item ---
                        if (i == selectedIndex[currentMenu]) {
                            int selectX = textX - measureText(i, 10) - 2 - soundOffset;
                            drawSelection(g, selectX, y);
                            if (currentMenu == 2) {
                                if (i > maxChoice[currentMenu]) {
                                    // locked dark font
                                    drawLock(g, rightX - midlet.canvas.textRenderer.stringWidth(currentItems[0], 10) - soundOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    // unlocked white font
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);

                                }

                            } else if (currentMenu != 0 && currentMenu != 4 && currentMenu != 1) {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);

                            } else {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], currentItems[i], textX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                            }
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundOn) {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "OFF", textX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "ON", textX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }

                            }

                        }

                        // --- Draw previous item moving back ---
                        if (i == previousIndex) {
                            // The old highlight is drawn only until previousTextX reaches rightX,
                            // where it has fully pulled back.
                            int leftX = previousTextX - measureText(i, 10) - 2 - soundOffset;
                            if (previousTextX < rightX) {
                                drawSelection(g, leftX, y);
                            }
                            if (currentMenu == 2) {
                                if (i > maxChoice[currentMenu]) {
                                    // locked dark font
                                    drawLock(g, rightX - midlet.canvas.textRenderer.stringWidth(currentItems[0], 10) - soundOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], currentItems[i], previousTextX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    // unlocked white font
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], previousTextX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], previousTextX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                            }
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundOn) {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "OFF", previousTextX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "ON", previousTextX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }

                            }

                        } else if (i != selectedIndex[currentMenu] && i != previousIndex) {

                            if (currentMenu == 2) {
                                if (i > maxChoice[currentMenu]) {
                                    // locked dark font
                                    drawLock(g, rightX - midlet.canvas.textRenderer.stringWidth(currentItems[0], 10) - soundOffset - 20, textY);
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[2], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    // unlocked white font
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }
                            } else {
                                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], rightX - soundOffset, textY, Graphics.TOP | Graphics.RIGHT, 10);
                            }
                            if (currentItems[i].equals("SOUND")) {
                                if (!midlet.canvas.soundOn) {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "OFF", rightX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                } else {
                                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "ON", rightX, textY, Graphics.TOP | Graphics.RIGHT, 10);
                                }
                            }

                        }

                    }

                }

                // info panel for the current entry
                midlet.canvas.ensureCached(8);

                if (currentMenu != 2) {
                    // The info panel shows the fact matching the selected item; the level list
                    // uses factIndex instead.
                    midlet.canvas.textRenderer.text = currentFacts[selectedIndex[currentMenu]];
                } else {
                    midlet.canvas.textRenderer.text = currentFacts[factIndex];
                }

                midlet.canvas.textRenderer.layout(125, 50, null, 8);

                // The panel text is laid out 125 wide and drawn at (45, 165), over the black
                // strip.
                midlet.canvas.textRenderer.drawPanelAt(g, 45, 165, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);

                // Prompts draw a black band and centered text over the list; the restart warning
                // takes two lines from menuItems[10].
                if (currentMenu == 4) {
                    if (confirmOpen) {
                        midlet.gameScreen.drawBlackBand(g);
                        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], menuItems[9][0], GameCanvas.centerX, GameCanvas.centerY - 5, Graphics.HCENTER | Graphics.TOP, 10);
                    }
                }
                if (exitConfirmOpen) {
                    midlet.gameScreen.drawBlackBand(g);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], menuItems[8][0], GameCanvas.centerX, GameCanvas.centerY - 5, Graphics.HCENTER | Graphics.TOP, 10);
                }
                if (restartWarningShown == true) {
                    midlet.gameScreen.drawBlackBand(g);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], menuItems[10][0], GameCanvas.centerX, GameCanvas.centerY - 10 - 2, Graphics.HCENTER | Graphics.TOP, 10);
                    midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], menuItems[10][1], GameCanvas.centerX, GameCanvas.centerY + 2, Graphics.HCENTER | Graphics.TOP, 10);
                }

                break;

            case 1: // about text
                // Text screens paint a black box, a highlight bar behind the title, the title, the
                // scrolling list and the info panel.
                g.setColor(0);
                g.fillRect(52, 29, 119, 114);
                drawSelection(g, 43, 39);
                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "ABOUT", 45, 41, Graphics.TOP | Graphics.LEFT, 10);
                midlet.canvas.textRenderer.drawList(g, 59, 60, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);
                midlet.canvas.textRenderer.drawPanelAt(g, 45, 165, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);

                break;

            case 2: // how to play text
                g.setColor(0);
                g.fillRect(52, 29, 119, 114);
                drawSelection(g, 43, 39);

                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "HOW TO PLAY", 45, 41, Graphics.TOP | Graphics.LEFT, 10);
                midlet.canvas.textRenderer.drawList(g, 59, 60, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);

                midlet.canvas.textRenderer.drawPanelAt(g, 45, 165, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);
                break;

            case 3: // stats
                drawStats(g);
                break;

            case 5:
                g.setColor(0);
                g.fillRect(52, 29, 119, 114);
                drawSelection(g, 43, 39);
                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "HOW TO PLAY", 45, 41, Graphics.TOP | Graphics.LEFT, 10);
                midlet.canvas.textRenderer.drawList(g, 59, 60, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);
                // Unlike case 2, this loads the current fact into the renderer on every frame,
                // after the list is drawn and before the panel.
                midlet.canvas.textRenderer.text = currentFacts[factIndex];
                midlet.canvas.textRenderer.layout(125, 50, null, 8);

                midlet.canvas.textRenderer.drawPanelAt(g, 45, 165, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);
                break;

            case 6: // gallery
                drawGallery(g);
                break;

            case 7: // controls text
                g.setColor(0);
                g.fillRect(52, 29, 119, 114);
                drawSelection(g, 43, 39);
                midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[0], "CONTROLS", 45, 41, Graphics.TOP | Graphics.LEFT, 10);
                midlet.canvas.textRenderer.drawList(g, 59, 60, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);

                midlet.canvas.textRenderer.drawPanelAt(g, 45, 165, midlet.canvas.imageCache.otherFonts[1], Graphics.TOP | Graphics.LEFT, 8);

                break;
            default:
                break;
        }
        // The pause overlay is drawn after painted is set, over whichever screen is showing.
        painted = true;
        if (paused) {
            g.setColor(0);
            g.fillRect(0, 84, GameCanvas.screenWidth, 20);
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "Press 5 To Continue", GameCanvas.centerX, GameCanvas.centerY - 10 - 10, Graphics.HCENTER | Graphics.TOP, 10);

        }

    }

    /**
     * Each paint moves the goodie one 20 px step. Going right: 88, 108, 128, 148, 168, then a jump
     * to 20 with the next index, then 40, 60, 80, 100 and a snap to 88. Going left: 68 ... 8, a
     * jump to 156, then 136 ... 76 and a snap to 88. Indexes wrap from 15 to 1 and from 1 to 15.
     */
    private void drawGallery(Graphics g) {

        if (goodieLeftHeld) {
            switch (goodieStep) {
                case 0: // MOVE PHASE
                    if (goodieX > 20) {
                        goodieX -= 20;
                    } else {
                        goodieX = 156;  // reappear from right edge
                        goodieStep = 1;
                        if (goodieIndex > 1) {
                            goodieIndex--;
                        } else {
                            goodieIndex = 15;
                        }
                    }
                    break;

                case 1: // SETTLE PHASE
                    if (goodieX > 88) {
                        goodieX -= 20;
                    } else {
                        goodieX = 88;
                        goodieStep = 0;
                        goodieLeftHeld = false; // stop animation
                    }
                    break;
            }
        } else if (goodieRightHeld) {
            switch (goodieStep) {
                case 0: // MOVE PHASE
                    if (goodieX < 156) {
                        goodieX += 20;
                    } else {
                        goodieX = 20;  // reappear from left edge
                        goodieStep = 1;
                        if (goodieIndex < 15) {
                            goodieIndex++;
                        } else {
                            goodieIndex = 1;
                        }
                    }
                    break;

                case 1: // SETTLE PHASE
                    if (goodieX < 88) {
                        goodieX += 20;
                    } else {
                        goodieX = 88;
                        goodieStep = 0;
                        goodieRightHeld = false; // stop animation
                    }
                    break;
            }
        } else {
            goodieX = 88; // always snap to center when not moving
        }
        // --- draw backgrounds ---

        g.drawImage(midlet.gameScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT); // tile 1
        // A second copy, anchored at the bottom edge, covers the lower part of the screen below
        // the first.
        g.drawImage(midlet.gameScreen.backgroundImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT); // tile 2
        g.setColor(0x000000); // black
        g.fillRect(0, 35, GameCanvas.screenWidth, 150);

        // --- draw section frames ---
        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, 13, Graphics.TOP | Graphics.LEFT);

        g.drawImage(midlet.canvas.imageCache.bandImages[5], 0, 165, Graphics.TOP | Graphics.LEFT);

        // --- draw white rectangle behind goodie ---
        g.setColor(255, 255, 255);
        // A white card sits behind the goodie; the image is centered on goodieX and clipped to x
        // 20 to 156, so a sliding goodie is hidden past the card's sides.
        g.fillRect(20, 50, 136, 120);

        // Unlocked goodies are lazy-loaded and titled by name; locked ones show the padlock and
        // the section that unlocks them.
        if (goodieUnlocked[goodieIndex - 1]) {
            loadCurrentGoodie(); // lazy load current goodie

            g.setClip(20, 20, 136, 180);
            g.drawImage(goodieImages[goodieIndex - 1], goodieX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); // reset clip

            midlet.canvas.textRenderer.drawText(
                    g,
                    midlet.canvas.imageCache.fonts[2],
                    goodieNames[goodieIndex - 1],
                    GameCanvas.centerX, // center
                    22, // top position
                    Graphics.HCENTER | Graphics.TOP,
                    10
            );

        } else {
            try {
                if (lockedImage == null) {
                    lockedImage = Image.createImage("/goodies/lock.png");
                }
                System.gc();

            } catch (IOException e) {
                e.printStackTrace();
            }
            g.setClip(20, 20, 136, 180); // same clip
            g.drawImage(lockedImage, goodieX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);
            // Gives (goodieIndex - 1) / 3: goodies 1 to 3 map to 0, 4 to 6 to 1, on up to 13 to 15
            // mapping to 4, the same grouping the level list uses when relocking.
            if (goodieIndex < 4) {
                unlockTier = 0;
            } else if (goodieIndex < 7) {
                unlockTier = 1;
            } else if (goodieIndex < 10) {
                unlockTier = 2;
            } else if (goodieIndex < 13) {
                unlockTier = 3;
            } else if (goodieIndex < 16) {
                unlockTier = 4;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); // reset clip

            // locked text
            midlet.canvas.textRenderer.drawText(
                    g,
                    midlet.canvas.imageCache.fonts[2],
                    "Unlock in " + midlet.canvas.sectionNames[unlockTier],
                    GameCanvas.centerX, // center
                    22, // top position
                    Graphics.HCENTER | Graphics.TOP,
                    10
            );
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        byte s;
        int dotSize;
        // Fifteen dots 11 px apart on y 177. The current dot is 9 px at offset 6, around the same
        // center as the 8 px dots at offset 7, and light gray; other unlocked dots are red and
        // locked ones dark gray.
        for (byte i = 0; i < 15; i++) {
            int offsetX;
            if (i == goodieIndex - 1) {
                offsetX = 6;
                dotSize = 9;
                g.setColor(0xEBEBEB);
            } else {
                offsetX = 7;
                dotSize = 8;
                g.setColor(0x434343);
            }
            if (goodieUnlocked[i] && i != goodieIndex - 1) {
                g.setColor(255, 0, 0);
            }
            s = 11;
            g.fillArc(s * i + offsetX, 177, dotSize, dotSize, 0, 360);
        }

    }

    // Draw the game stats screen
    private void drawStats(Graphics g) {
        // Draws the background, the section bar for selectedSlot, the title and the section name,
        // then labels from currentItems with values at x 128; row i sits at 85 + 15 * i.
        g.drawImage(midlet.gameScreen.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        midlet.gameScreen.drawSectionBar(g, selectedSlot);

        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], "GAME STATS", GameCanvas.centerX, 35, Graphics.HCENTER | Graphics.TOP, 10);

        g.setColor(255, 0, 0);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], midlet.canvas.sectionNames[statIndex], GameCanvas.centerX, 57, Graphics.HCENTER | Graphics.TOP, 10);

        // === Arrow positions ===
        int centerY = midlet.canvas.menuOffset + 20;
        int rightCenterY = midlet.canvas.menuOffset + 20;
        int leftTriX = 23;
        int rightRightX = 148;

        for (int i = 0; i < currentItems.length; i++) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], currentItems[i], 33, statsTop + statsBaseY + i * statsSpacing, Graphics.TOP | Graphics.LEFT, 10);

        }
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + statsPuzzlesPlayed[statIndex], 128, statsTop + statsBaseY + 0, Graphics.TOP | Graphics.LEFT, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + statsBestTimes[statIndex], 128, statsTop + statsBaseY + statsSpacing, Graphics.TOP | Graphics.LEFT, 10);
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + statsScores[statIndex], 128, statsTop + statsBaseY + (2 * statsSpacing), Graphics.TOP | Graphics.LEFT, 10);

        // An average of 0 means the section has no puzzles, so a dash is shown instead.
        if (statsAverageTimes[statIndex] == 0) {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": - ", 128, statsTop + statsBaseY + (3 * statsSpacing), Graphics.TOP | Graphics.LEFT, 10);
        } else {
            midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + statsAverageTimes[statIndex], 128, statsTop + statsBaseY + (3 * statsSpacing), Graphics.TOP | Graphics.LEFT, 10);
        }
        // points does not depend on statIndex, so the last row shows the same value for every
        // section.
        midlet.canvas.textRenderer.drawText(g, midlet.canvas.imageCache.fonts[1], ": " + points, 128, statsTop + statsBaseY + (4 * statsSpacing), Graphics.TOP | Graphics.LEFT, 10);

        g.setColor(255, 255, 255); // white arrow
        // Left arrow
        g.fillRect(leftTriX + 5, centerY - 5, 1, 11); // long
        g.fillRect(leftTriX + 4, centerY - 4, 1, 9);  // medium
        g.fillRect(leftTriX + 3, centerY - 3, 1, 7);  // shorter
        g.fillRect(leftTriX + 2, centerY - 2, 1, 5);  // shorter
        g.fillRect(leftTriX + 1, centerY - 1, 1, 3);  // shorter
        g.fillRect(leftTriX, centerY, 1, 1);          // tip

        // Right arrow
        g.setColor(255, 255, 255); // white arrow
        g.fillRect(rightRightX + 1, rightCenterY, 1, 1);// tip
        g.fillRect(rightRightX, rightCenterY - 1, 1, 3);  // shorter
        g.fillRect(rightRightX - 1, rightCenterY - 2, 1, 5);  // shorter
        g.fillRect(rightRightX - 2, rightCenterY - 3, 1, 7);  // shorter
        g.fillRect(rightRightX - 3, rightCenterY - 4, 1, 9);  // medium
        g.fillRect(rightRightX - 4, rightCenterY - 5, 1, 11); // long

    }

    /**
     * Select acts only on list screens 0 and 5, and never while paused.
     */
    public final void select() {
        if (paused) {
            return;
        }
        switch (screenState) {
            case 0:
            case 5:
                handleSelect(currentMenu, selectedIndex[currentMenu]);
                break;
            default:
                break;
        }

    }

    /**
     * Back moves one level up. Open prompts close first, submenus return to the main or pause
     * menu, and the facts row is reloaded afterwards, with a random fact for menu 5.
     */
    public final void back() {
        if (paused) {
            return;
        }

        switch (screenState) {
            case 0: // menu list
                switch (currentMenu) {
                    case 0:
                        if (exitConfirmOpen) {
                            // Close the exit confirmation
                            exitConfirmOpen = false;
                            loadMenu();
                        }
                        break;
                    case 1:
                        // Help opened from pause returns to the pause screen
                        // (GameCanvas.currentScreen 3) with the cursor on its Help entry.
                        if (fromPause) {
                            System.out.println("from paused help");
                            GameCanvas.currentScreen = 3;
                            screenState = 0;
                            currentMenu = 4;
                            selectedIndex[currentMenu] = 2;
                            currentItems = menuItems[currentMenu];
                            midlet.canvas.actionQueue.clear();
                            break;
                        }
                        if (!fromPause) {
                            System.out.println("herre in  menu back");

                            currentMenu = 0;
                            currentItems = menuItems[currentMenu];
                        }
                        break;
                    case 2:
                        // The first back dismisses a pending restart warning; the next one leaves
                        // the level list.
                        if (restartWarningShown) {
                            restartWarningShown = false;
                        } else {
                            currentMenu = 0;
                            currentItems = menuItems[currentMenu];
                        }
                        break;
                    case 4:
                        if (confirmOpen) {
                            confirmOpen = false; // close confirmation
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
            case 2:
            case 7:
                // Text screens return to the list they came from, because currentMenu is
                // unchanged.
                screenState = 0;
                if (midlet.canvas.soundOn && !fromPause) {
                    midlet.canvas.actionQueue.add(0);
                }
                break;
            case 3: // stats
                currentMenu = 0;
                currentItems = menuItems[currentMenu];
                screenState = 0;
                // loadMenu is needed here because opening the stats screen replaced the menu
                // images.
                loadMenu();
                if (midlet.canvas.soundOn) {
                    midlet.canvas.actionQueue.add(0);
                }
                break;
            case 5:
                screenState = 0;
                // Resets menu 5's cursor and scroll, then returns to the level list.
                scrollOffset[currentMenu] = 0;
                selectedIndex[currentMenu] = 0;
                currentMenu = 2;
                currentItems = menuItems[currentMenu];
                break;

            case 6: // gallery
                if (fromPause) {
                    GameCanvas.currentScreen = 3;
                    screenState = 0;
                    currentMenu = 4;
                    // Releases the game screen's images, then reloads the pause menu's images
                    // before returning to it.
                    midlet.gameScreen.releaseImages();
                    loadMenu();
                    fromPause = false;
                    break;
                }
                // Opened from the main menu: return to it
                if (!midlet.gameScreen.goodieCollected) {
                    currentMenu = 0;
                    currentItems = menuItems[currentMenu];
                    screenState = 0;
                    loadMenu();
                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(0);
                    }
                    break;
                }
                GameCanvas.currentScreen = 4;
                // With goodieCollected set, back goes to the game screen: puzzleIndex advances, up
                // to 15, except in section types 5 and 6.
                if (midlet.canvas.sectionType != 5 && midlet.canvas.sectionType != 6 && midlet.canvas.puzzleIndex < 15) {
                    midlet.canvas.puzzleIndex = midlet.canvas.puzzleIndex + 1;
                }
                midlet.gameScreen.resetLevelFlags();
                // Three outcomes follow. An active bonus round ends with pendingScreen 7 and popup
                // text 9. Puzzle 15 with podiumReached for the section starts a bonus round as
                // section type 6 with popup text 16. Anything else continues the section with
                // popup text 0.
                if (midlet.canvas.bonusRound) {
                    midlet.canvas.resetSlide();

                    midlet.canvas.pendingScreen = 7;
                    midlet.gameScreen.textIndex = 9;
                    midlet.gameScreen.popupVariant = midlet.gameScreen.selectPopupIndex(midlet.gameScreen.textIndex);
                    midlet.canvas.bonusRound = false;
                } else if (midlet.canvas.puzzleIndex >= 15 && midlet.gameScreen.podiumReached[selectedSlot]) {

                    midlet.canvas.bonusRound = true;
                    midlet.canvas.bonusStarting = true;
                    midlet.canvas.firePressed = false;
                    midlet.canvas.fourWordPopupShown = false;

                    midlet.canvas.sectionType = 6;
                    midlet.canvas.resetLevel(false);
                    midlet.gameScreen.resetLevelFlags();

                    midlet.canvas.inputLocked = false;
                    midlet.canvas.selectionMatched = false;
                    midlet.canvas.firePressed = false;

                    midlet.canvas.fillRow(selectedSlot);
                    midlet.canvas.resetFade();

                    GameCanvas.currentScreen = 4;

                    InGameScreen.state = 0;
                    midlet.gameScreen.textIndex = 16;
                    midlet.gameScreen.popupVariant = midlet.gameScreen.selectPopupIndex(midlet.gameScreen.textIndex);

                    midlet.canvas.pendingScreen = 0;

                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(6);
                    }

                    midlet.gameScreen.loadThemeImages(selectedSlot);
                } else {
                    // Level is not over: go back to the game screen
                    midlet.canvas.pendingScreen = 0;

                    midlet.canvas.firePressed = false;
                    midlet.canvas.fourWordPopupShown = false;
                    midlet.gameScreen.setRewardFlags(selectedSlot);

                    midlet.canvas.resetLevel(false);

                    midlet.canvas.inputLocked = false;
                    midlet.canvas.selectionMatched = false;
                    midlet.canvas.firePressed = false;

                    midlet.canvas.fillRow(selectedSlot);
                    midlet.canvas.resetFade();
                    InGameScreen.state = 0;
                    midlet.gameScreen.textIndex = 0;
                    midlet.gameScreen.popupVariant = midlet.gameScreen.selectPopupIndex(midlet.gameScreen.textIndex);
                    midlet.gameScreen.loadThemeImages(selectedSlot);
                    if (midlet.canvas.soundOn) {
                        midlet.canvas.actionQueue.add(6);
                    }
                }

                break;
            default:
                break;

        }
        if (currentMenu == 5) {
            currentFacts = facts[currentMenu];
            factIndex = midlet.canvas.randomByte(currentFacts.length);
        } else {
            currentFacts = facts[currentMenu];
        }

    }

    /**
     * Fire first clears the pause, queuing action 0 only when sound is on and both goodieCollected
     * and fromPause are false; otherwise fire acts as select.
     */
    private void onFirePressed() {
        if (paused) {
            paused = false;
            if (midlet.canvas.soundOn && !midlet.gameScreen.goodieCollected && !fromPause) {
                midlet.canvas.actionQueue.add(0);
            }

        } else {
            select();
        }
    }

    /**
     * Saves the old item and its x so updateSlide can animate both, bumps scrollSpeed and sends
     * the balls up; text screens scroll instead.
     */
    private void moveUp() {
        if (paused) {
            return;
        }
        switch (screenState) {
            case 0:
                switch (currentMenu) {
                    case 0: //main menu
                        if (exitConfirmOpen) {
                            return;  // Block UP/DOWN while the exit confirmation is open
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;

                        // Menu 0 stops at minIndex and wraps to the last item. With 8 items,
                        // maxVisible 7 and minIndex 1, the cursor lands on index 7 with offset 7 -
                        // 7 + 1 = 1.
                        if (selectedIndex[currentMenu] > minIndex) {
                            selectedIndex[currentMenu]--;
                        } else {
                            selectedIndex[currentMenu] = currentItems.length - 1;
                            scrollOffset[currentMenu] = selectedIndex[currentMenu] - maxVisible[currentMenu] + 1;
                            if (scrollOffset[currentMenu] < minIndex) {
                                scrollOffset[currentMenu] = minIndex;
                            }
                        }
                        // textX jumps to rightX, so the new item slides in from the right;
                        // textWidth sets where it stops.
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = true;
                        scrolling = true;
                        return;
                    case 1:
                        if (confirmOpen) {
                            return;
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;

                        if (selectedIndex[currentMenu] > 0) {
                            selectedIndex[currentMenu]--;
                            // Scrolls up while the new index is still at or past the last row of
                            // the first page.
                            if (selectedIndex[currentMenu] >= maxVisible[currentMenu] - 1) {
                                scrollOffset[currentMenu]--;
                            }
                        } else {
                            // wrap to last item
                            selectedIndex[currentMenu] = currentItems.length - 1;
                            scrollOffset[currentMenu] = selectedIndex[currentMenu] - maxVisible[currentMenu] + 1;
                            if (scrollOffset[currentMenu] < 0) {
                                scrollOffset[currentMenu] = 0;
                            }
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = true;
                        scrolling = true;
                        return;

                    case 2:
                        // When only section 0 is unlocked, the level cursor cannot move; otherwise
                        // wrapping lands on maxChoice[2], the last unlocked section.
                        if (maxChoice[currentMenu] < 1 && currentMenu == 2) {
                            return;
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;

                        if (selectedIndex[currentMenu] > 0) {
                            selectedIndex[currentMenu]--;
                            if (selectedIndex[currentMenu] >= maxVisible[currentMenu] - 1) {
                                scrollOffset[currentMenu]--;
                            }
                        } else {
                            // wrap to last unlocked item
                            if (currentMenu == 2) {
                                selectedIndex[currentMenu] = maxChoice[currentMenu];
                            }
                            scrollOffset[currentMenu] = selectedIndex[currentMenu] - maxVisible[currentMenu] + 1;
                            if (scrollOffset[currentMenu] < 0) {
                                scrollOffset[currentMenu] = 0;
                            }
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = true;
                        scrolling = true;
                        return;

                    case 4:
                        System.out.println("hererrer in submenu up");
                        if (confirmOpen) {
                            return;
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;

                        if (selectedIndex[currentMenu] > 0) {
                            System.out.println(selectedIndex[currentMenu] + ">" + maxVisible[currentMenu]
                                    + "currentMenuNumber " + currentMenu);
                            selectedIndex[currentMenu]--;
                            // In the pause menu the scroll test uses maxVisible rather than
                            // maxVisible - 1.
                            if (selectedIndex[currentMenu] >= maxVisible[currentMenu]) {
                                scrollOffset[currentMenu]--;
                            }
                        } else {
                            System.out.println("hererrer in submenu up2222222222");
                            selectedIndex[currentMenu] = currentItems.length - 1;
                            scrollOffset[currentMenu] = selectedIndex[currentMenu] - maxVisible[currentMenu] + 1;
                            if (scrollOffset[currentMenu] < 0) {
                                scrollOffset[currentMenu] = 0;
                            }
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = true;
                        scrolling = true;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
                // Text screens pass -1 to the renderer's scroll, where moveDown passes -2.
                midlet.canvas.textRenderer.scroll(-1);
                break;
            default:
                break;
        }

    }

    /**
     * Shifts every ball by scrollSpeed in the current direction. Going down, a ball reaching
     * lastBallY + rowHeight returns to scrollStart; going up, one at or above 2 * scrollStart
     * returns to lastBallY. With rowHeight 24, that is 192 to -24 and -48 to 168. The speed then
     * drops by one per call until it is back to 1.
     */
    public final void updateBalls() {
        if (!scrollingUp) {
            scrollDelta = scrollSpeed;
        } else {
            scrollDelta = (short) -scrollSpeed;
        }

        for (int i = 0; i < rowCount; i++) {
            ballYs[i] += scrollDelta;

            // Recycle when ball goes off bottom
            if (ballYs[i] >= lastBallY + rowHeight && !scrollingUp) {
                ballYs[i] = scrollStart;
            } else if (ballYs[i] <= 2 * scrollStart && scrollingUp) { // recycle when ball goes off top
                ballYs[i] = lastBallY;
            }
        }
        if (scrollSpeed > 1) {
            scrollSpeed = (byte) (scrollSpeed - 1);
        }

    }

    /**
     * Moves the old item right and the new one left by listX / 2 = 27 px per call, clamping at
     * rightX and at listX + 2 + textWidth. With rightX 168 and textWidth 40, textX goes 168, 141,
     * 114, 87 and clamps to 97; scrolling clears once both items have arrived.
     */
    public final void updateSlide() {
        if (scrolling) {
            if (previousTextX < rightX) {
                previousTextX += listX / 2;
            }
            if (previousTextX >= rightX) {
                previousTextX = rightX;
            }
            if (textX > (listX + 2 + textWidth)) {
                textX -= listX / 2;
            }
            if (textX <= listX + 2 + textWidth) {
                textX = (short) (listX + 2 + textWidth);
            }

            if (previousTextX >= rightX && textX <= listX + 2 + textWidth) {
                scrolling = false;
            }
        }
    }

    /**
     * Mirrors moveUp: the cursor advances up to maxChoice[currentMenu] and wraps to the first
     * index, and the balls are sent down.
     */
    private void moveDown() {
        if (paused) {
            return;
        }
        switch (screenState) {
            case 0:
                switch (currentMenu) {
                    case 0:
                        if (exitConfirmOpen) {
                            return;  // Block UP/DOWN while the exit confirmation is open
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;
                        // The main menu wraps from index 7 back to minIndex and resets the scroll
                        // so the first visible row is minIndex.
                        if (selectedIndex[currentMenu] < maxChoice[currentMenu]) {
                            selectedIndex[currentMenu]++;
                        } else {
                            selectedIndex[currentMenu] = minIndex;
                            scrollOffset[currentMenu] = minIndex;
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = false;
                        scrolling = true;
                        return;
                    case 1:
                    case 2:
                        // Shared by help and the level list; the level list stays put while
                        // maxChoice[2] is below 1.
                        if (confirmOpen) {
                            return;
                        }
                        if ((maxChoice[currentMenu] < 1) && (currentMenu == 2)) {
                            return;
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;

                        if (selectedIndex[currentMenu] < maxChoice[currentMenu]) {
                            selectedIndex[currentMenu]++;

                            // Scrolls when the cursor passes the page: in the level list, with 5
                            // visible rows, reaching index 5 raises scrollOffset to 1.
                            if (selectedIndex[currentMenu] >= maxVisible[currentMenu]) {
                                // cursor moved below the visible area → scroll down
                                scrollOffset[currentMenu]++;
                            }
                        } else {
                            // wrap to first item
                            selectedIndex[currentMenu] = 0;
                            scrollOffset[currentMenu] = 0;
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = false;
                        scrolling = true;
                        return;
                    case 4:
                        System.out.println("here in down ---->>");
                        if (confirmOpen) {
                            return;
                        }
                        if ((maxChoice[currentMenu] < 1) && (currentMenu == 2)) {
                            return;
                        }
                        previousIndex = (byte) selectedIndex[currentMenu];
                        previousTextX = textX;
                        System.out.println("ha ha ha ha " + currentMenu);
                        System.out.println(selectedIndex[currentMenu] + "<" + maxChoice[currentMenu]);

                        if (selectedIndex[currentMenu] < maxChoice[currentMenu]) {
                            System.out.println(selectedIndex[currentMenu] + ">=" + maxVisible[currentMenu]);
                            selectedIndex[currentMenu]++;

                            if (selectedIndex[currentMenu] >= maxVisible[currentMenu]) {
                                scrollOffset[currentMenu]++;
                            }
                        } else {
                            System.out.println("here in down ---->>222222222");
                            selectedIndex[currentMenu] = 0;
                            scrollOffset[currentMenu] = 0;
                        }
                        textX = rightX;
                        textWidth = measureText(selectedIndex[currentMenu], 10);
                        scrollSpeed++;
                        scrollingUp = false;
                        scrolling = true;
                        break;
                    default:
                        break;

                }
                return;
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
                midlet.canvas.textRenderer.scroll(-2);
                break;
            default:
                break;
        }

    }

    /**
     * Turning sound on queues action 0, and turning it off clears any queued actions.
     */
    private void toggleSound() {
        if (midlet.canvas.soundOn == false) {
            midlet.canvas.soundOn = true;
            midlet.canvas.actionQueue.add(0);
        } else {
            midlet.canvas.soundOn = false;
            midlet.canvas.actionQueue.clear();
        }
    }

    /**
     * In the gallery, left starts the slide animation in drawGallery; on the stats screen it steps
     * the section, wrapping from 0 to 4.
     */
    private void moveLeft() {
        if (paused) {
            return;
        }
        switch (currentMenu) {
            case 6: // gallery
                goodieLeftHeld = true;
                break;

            case 7: // when on stats screen
                if (statIndex > 0) {
                    statIndex--;
                } else {
                    statIndex = 4; // wrap-around
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors moveLeft: the gallery slides to the next goodie, and the stats section wraps from 4
     * to 0.
     */
    private void moveRight() {
        if (paused) {
            return;
        }
        switch (currentMenu) {
            case 6: // gallery
                goodieRightHeld = true;
                break;

            case 7: // when on stats screen
                if (statIndex < 4) {
                    statIndex++;
                } else {
                    statIndex = 0; // wrap-around
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the soft-key pair for the screen: paused gets (6, 6). The main and pause menus get (1,
     * 6), other lists (1, 0), and an open prompt or restart warning (1, 3). Text screens get (6,
     * 0), and the gallery (6, 5) when goodieCollected is set.
     */
    public final void drawSoftKeys(Graphics g) {
        if (paused) {
            midlet.canvas.paintSoftKeys(g, 6, 6);
            return;
        }
        switch (screenState) {
            case 0:
            case 5:
                if (currentMenu == 0) {
                    if (exitConfirmOpen) {
                        midlet.canvas.paintSoftKeys(g, 1, 3);
                    } else {
                        midlet.canvas.paintSoftKeys(g, 1, 6);
                    }
                } else if (currentMenu == 4) {
                    if (!confirmOpen) {
                        midlet.canvas.paintSoftKeys(g, 1, 6);
                    } else {
                        midlet.canvas.paintSoftKeys(g, 1, 3);
                    }
                } else if (currentMenu == 2) {

                    if (restartWarningShown) {
                        midlet.canvas.paintSoftKeys(g, 1, 3);
                    } else {
                        midlet.canvas.paintSoftKeys(g, 1, 0);
                    }

                } else {
                    midlet.canvas.paintSoftKeys(g, 1, 0);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 7:
                midlet.canvas.paintSoftKeys(g, 6, 0);
                break;
            case 4:
                if (confirmOpen) {
                    midlet.canvas.paintSoftKeys(g, 1, 3);
                } else {
                    midlet.canvas.paintSoftKeys(g, 1, 6);
                }
                break;
            case 6: // gallery
                if (midlet.gameScreen.goodieCollected) {
                    midlet.canvas.paintSoftKeys(g, 6, 5);
                } else {
                    midlet.canvas.paintSoftKeys(g, 6, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each action accepts a negative key code or a digit key; after any key, currentFacts is
     * reloaded for currentMenu.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53: // '5'
                onFirePressed();
                break;
            case -4:
            case 54: // '6'
                moveRight();
                break;
            case -3:
            case 52: // '4'
                moveLeft();
                break;
            case -2:
            case 56: // '8'
                moveDown();
                break;
            case -1:
            case 50: // '2'
                moveUp();
                break;
            default:
                break;

        }
        currentFacts = facts[currentMenu];
    }

}
