/*
 * Drives one shared MIDlet through its menus with simulated key presses and paints, then checks
 * the menu screen's fields after each step. The @Before hook builds the MIDlet only once and then
 * forces the main menu with no dialogs open and sound on, so each test starts the same way in any
 * order. The choose, slide and assertScrollingText helpers press keys and then paint or wait,
 * because highlight moves, gallery slides and text scrolling change the fields the assertions
 * read. Private fields of the text renderer and the action queue are read through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// Menus, texts, sound, gallery, stats, pause menu and suspend/resume as a player drives them (one MIDlet per class).
public class MenusTest {
  static final int F1 = GameDriver.SOFT_LEFT, F2 = GameDriver.SOFT_RIGHT, UP = GameDriver.UP, DOWN = GameDriver.DOWN,
      LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT, FIRE = GameDriver.FIRE;
  /**
   * Static, so every test in the class shares one MIDlet and whatever state earlier tests leave in
   * it.
   */
  static MainMidlet m;
  static MenuScreen ms;
  static ArrowIcon text;

  @Before
  public void mainMenu() {
    // Only the first test builds the MIDlet; later tests rely on the resets below instead.
    if (m == null) {
      m = GameDriver.toMenu(true);
      ms = m.menuScreen;
      text = m.canvas.textRenderer;
    }
    // a known state: the main menu, nothing open, sound on
    GameCanvas.currentScreen = 3;
    ms.paused = ms.exitConfirmOpen = ms.confirmOpen = ms.fromPause = false;
    ms.screenState = 0;
    ms.currentMenu = 0;
    // currentItems must follow currentMenu, or the items of a submenu a previous test left open
    // would still be read.
    ms.currentItems = ms.menuItems[0];
    m.canvas.soundOn = true;
  }

  // moves the highlight of the current menu with DOWN, as a player does, and selects with F1
  static void choose(int index) {
    // At most 10 presses, so a highlight that never reaches the index fails the assert below
    // instead of looping forever.
    for (int i = 0; i < 10 && ms.selectedIndex[ms.currentMenu] != index; i++) {
      GameDriver.press(DOWN);
    }
    assertEquals(index, ms.selectedIndex[ms.currentMenu]);
    GameDriver.press(F1);
  }

  // the scroll box: text starts at y=60 inside the black box that ends at y=143; up/down scroll it
  static void assertScrollingText(String... parts) {
    String[] lines = (String[]) field(text, "listLines");
    for (String line : lines) {
      assertTrue(line, 59 + text.stringWidth(line, 8) <= 171); // inside the box (x 52..171)
    }
    String laidOut = String.join(" ", lines);
    for (String part : parts) {
      assertTrue(part, laidOut.contains(part));
    }
    assertEquals(0, text.scrollPos);
    // This is the bottom of the last visible line: with 8 visible lines and a gap of 2, it is 60 +
    // 8 * 10 - 2 = 138, which is within 143.
    assertTrue("text ends inside the box", 60 + text.visibleLines * (8 + text.lineGap) - text.lineGap <= 143);
    // The text must overflow the box, otherwise DOWN could not scroll and the scroll checks below
    // would fail.
    assertTrue(text.totalLines > text.visibleLines);
    GameDriver.press(DOWN, DOWN);
    assertEquals(2, text.scrollPos);
    GameDriver.press(UP);
    assertEquals(1, text.scrollPos);
    GameDriver.paint();
  }

  // private state of the helper classes: the lines ArrowIcon laid out, the calls ActionQueue received
  static Object field(Object owner, String name) {
    try {
      // getDeclaredField finds only fields declared on the owner's own class, not inherited ones.
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  static int requests() {
    return (Integer) field(m.canvas.actionQueue, "requests");
  }

  @Test
  public void about() {
    choose(6);
    assertEquals(1, ms.screenState);
    assertScrollingText(m.gameName, "Version " + m.version, m.vendor, m.ownerWeb, m.ownerWap, "support@publisher");
    GameDriver.press(F2);
    assertEquals(0, ms.screenState);
    assertEquals(0, ms.currentMenu);
  }

  @Test
  public void helpTexts() {
    choose(2);
    assertEquals(1, ms.currentMenu);
    // Help submenu item 0 opens one text at screenState 7 and item 1 opens another at screenState
    // 2.
    choose(0);
    assertEquals(7, ms.screenState);
    assertScrollingText("Left soft key: pause menu");
    GameDriver.press(F2);
    assertEquals(0, ms.screenState);
    choose(1);
    assertEquals(2, ms.screenState);
    assertScrollingText("Find the listed words", "goodies for the gallery.");
    // The first F2 leaves the text for the help submenu and the second returns to the main menu.
    GameDriver.press(F2, F2);
    assertEquals(0, ms.currentMenu);
  }

  @Test
  public void soundToggle() {
    // Selecting with F1 already flips sound off from the on state set in @Before, so the next F1
    // turns it back on and queues at least one new request.
    choose(4);
    assertEquals("SOUND", ms.currentItems[4]);
    assertFalse(m.canvas.soundOn);
    int before = requests();
    GameDriver.press(F1);
    assertTrue(m.canvas.soundOn);
    assertTrue(requests() > before);
    GameDriver.paint();
  }

  @Test
  public void gallery() {
    // This makes the gallery open at goodie 1; it is cleared at the end because later tests share
    // the MIDlet.
    ms.goodieUnlocked[1] = true;
    choose(3);
    assertEquals(6, ms.screenState);
    assertEquals(1, ms.goodieIndex);
    GameDriver.paint();
    assertEquals(0, ms.unlockTier);
    slide(RIGHT);
    assertEquals(2, ms.goodieIndex);
    assertNotNull(ms.goodieImages[1]);
    slide(LEFT);
    // Two slides left from 2 wrap past 1 to 15, so the indexes form a ring from 1 to 15.
    slide(LEFT);
    assertEquals(15, ms.goodieIndex);
    assertEquals(4, ms.unlockTier);
    slide(RIGHT);
    assertEquals(1, ms.goodieIndex);
    GameDriver.press(F2);
    assertEquals(0, ms.screenState);
    assertEquals(0, ms.currentMenu);
    ms.goodieUnlocked[1] = false;
  }

  // the slide runs frame by frame in paint
  static void slide(int key) {
    GameDriver.press(key);
    // The held flags stay set while the slide animates; up to 30 paints let it finish.
    for (int i = 0; i < 30 && (ms.goodieLeftHeld || ms.goodieRightHeld); i++) {
      GameDriver.paint();
    }
    assertFalse(ms.goodieLeftHeld || ms.goodieRightHeld);
  }

  @Test
  public void stats() {
    choose(5);
    assertEquals(3, ms.screenState);
    assertEquals(7, ms.currentMenu);
    assertEquals(5, ms.currentItems.length);
    // Both values are arrays, so this compares identity: the stats screen must hold the very array
    // that progress keeps.
    assertEquals(m.progress.puzzlesSolved, ms.statsPuzzlesPlayed);
    assertEquals(0, ms.statIndex);
    // LEFT from 0 wraps to the last of the five stats, 4; then two RIGHTs go 4 to 0 to 1.
    GameDriver.press(LEFT);
    assertEquals(4, ms.statIndex);
    GameDriver.press(RIGHT, RIGHT);
    assertEquals(1, ms.statIndex);
    GameDriver.paint();
    GameDriver.press(F2);
    assertEquals(0, ms.screenState);
    assertEquals(0, ms.currentMenu);
  }

  @Test
  public void suspendAndResumeOnMenu() {
    GameDriver.interrupt();
    assertTrue(ms.paused); // "Press 5 To Continue"
    GameDriver.paint();
    // 53 is the key code of the 5 key.
    GameDriver.press(53);
    assertFalse(ms.paused);
    // After resume the menu music, id 0, should play again; waitFor polls until it does.
    GameDriver.waitFor("menu music", new GameDriver.Condition() {
      public boolean holds() { return m.canvas.actionQueue.playingId == 0; }
    });
  }

  @Test
  public void suspendAndResumeInPlay() {
    startFirstSection();
    GameDriver.interrupt();
    int time = m.canvas.timeLeft;
    GameDriver.sleep(2500);
    // The countdown is expected to keep running for the 2.5 s after the interrupt.
    assertTrue(m.canvas.timeLeft < time);
    GameDriver.press(F1); // pause menu, MAIN MENU, yes
    choose(4);
    GameDriver.press(F1);
    assertEquals(0, ms.currentMenu);
  }

  // LEVELS > first section runs the tutorial; leave it with F1 + F1 (yes) and wait for the first puzzle
  static void startFirstSection() {
    choose(1);
    GameDriver.press(F1);
    // An extra F1 dismisses the restart warning only when it is shown.
    if (ms.restartWarningShown) {
      GameDriver.press(F1);
    }
    GameDriver.press(FIRE, F1, F1);
    GameDriver.paint();
    GameDriver.waitFor("play", new GameDriver.Condition() {
      // Screen 4 with state 1 and no pending screen change means the grid takes keys.
      public boolean holds() { return GameCanvas.currentScreen == 4 && InGameScreen.state == 1 && m.canvas.pendingScreen == -1; }
    });
  }

  @Test
  public void pauseMenu() {
    startFirstSection();
    GameDriver.press(RIGHT, DOWN);
    // Set directly so that RESUME can be checked to keep solved words.
    m.canvas.wordSolved[0] = true; // as if the first word was found
    GameDriver.press(F1);
    int x = m.canvas.selectorX, y = m.canvas.selectorY, time = m.canvas.timeLeft, puzzle = m.canvas.puzzleIndex;
    assertEquals(31, x);
    assertEquals(3, GameCanvas.currentScreen);
    assertEquals(4, ms.currentMenu);
    choose(1); // SOUND
    assertFalse(m.canvas.soundOn);
    choose(2); // HELP, then back
    assertEquals(1, ms.currentMenu);
    GameDriver.press(F2);
    assertEquals(4, ms.currentMenu);
    choose(0); // RESUME
    assertEquals(4, GameCanvas.currentScreen);
    assertEquals(x, m.canvas.selectorX);
    assertEquals(y, m.canvas.selectorY);
    assertEquals(puzzle, m.canvas.puzzleIndex);
    assertTrue(m.canvas.wordSolved[0]);
    // Two units of slack for timer ticks during the menu round trip.
    assertTrue(Math.abs(m.canvas.timeLeft - time) <= 2);
    GameDriver.press(F1);
    choose(3); // GALLERY, then back
    assertEquals(6, ms.screenState);
    GameDriver.press(F2);
    assertEquals(4, ms.currentMenu);
    choose(4); // MAIN MENU asks first
    assertTrue(ms.confirmOpen);
    GameDriver.paint();
    GameDriver.press(F1);
    assertEquals(0, ms.currentMenu);
    // After a game the main menu highlights CONTINUE.
    assertEquals("CONTINUE", ms.currentItems[ms.selectedIndex[0]]);
  }
}
