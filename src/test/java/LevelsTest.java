import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// LEVELS, play, word list, time up, tutorial and the re-pick warning, driven as a player runs them.
// The tests share one MIDlet and run in name order, each starting where the previous one left off.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {
  /**
   * Shared by the tests in name order; a_ sets it.
   */
  private static MainMidlet m;

  /**
   * Play has begun when the screen is 4, the state is 1, no screen change is pending and no
   * tutorial is running.
   */
  private static void waitPlaying() {
    GameDriver.waitFor("play", new GameDriver.Condition() {
      public boolean holds() {
        return GameCanvas.currentScreen == 4 && InGameScreen.state == 1 && m.canvas.pendingScreen == -1
            && !m.gameScreen.tutorialActive;
      }
    });
  }

  // Moves the cursor to (col,row) as the arrow keys leave it.
  private static void cursorTo(int col, int row) {
    // Sets all four selector fields together, as the arrow keys would. Columns and rows count from
    // 1, so (1,1) is at homeX, homeY and col 3 is two cells to its right.
    m.canvas.selectorCol = col;
    m.canvas.selectorRow = row;
    m.canvas.selectorX = m.canvas.homeX + (col - 1) * m.canvas.cellSize;
    m.canvas.selectorY = m.canvas.homeY + (row - 1) * m.canvas.cellSize;
  }

  @Test
  public void a_levelsListThenTutorialThenFirstPuzzle() {
    m = GameDriver.toMenu(false);
    // repaint once on the event thread (a paint racing the splash key may have been dropped)
    Display.getDisplay(m).callSerially(new Runnable() {
      public void run() {
        GameDriver.paint();
      }
    });
    GameDriver.press(GameDriver.FIRE); // LEVELS
    assertEquals(2, m.menuScreen.currentMenu);
    assertEquals(5, m.menuScreen.currentItems.length);
    assertEquals(0, m.menuScreen.maxChoice[2]); // sections 1-4 locked
    GameDriver.press(GameDriver.FIRE); // first section, first time: the tutorial
    assertTrue(m.gameScreen.tutorialActive);
    GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_LEFT); // step 1, then "quit the tutorial?"
    assertTrue(m.gameScreen.tutPopupShown);
    GameDriver.press(GameDriver.SOFT_LEFT); // yes: the first puzzle starts
    waitPlaying();
    assertEquals(0, m.canvas.puzzleIndex);
    assertEquals(9, m.canvas.wordCount); // 8 words + GOAL
    // The tolerance of 5 allows for clock ticks before the check.
    assertEquals(180, m.canvas.timeLeft, 5);
  }

  @Test
  public void b_findsWordsForwardAndBackward() {
    GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE); // V of VOLLEY (3,1)
    GameDriver.press(56, 56, 56, 56, 56, GameDriver.FIRE); // 8 moves down to Y (3,6)
    assertTrue(m.canvas.wordSolved[0]);
    assertEquals(1, m.canvas.foundCount);
    // DRIBBLE is listed (8,8)->(8,2); select it backwards from (8,2) to (8,8)
    GameDriver.press(54, 54, 54, 54, 54, 50, 50, 50, 50);
    assertEquals(8, m.canvas.selectorCol);
    assertEquals(2, m.canvas.selectorRow);
    GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN,
        GameDriver.DOWN, GameDriver.FIRE);
    assertTrue(m.canvas.wordSolved[7]);
    assertEquals(2, m.canvas.foundCount);
    // foundMarks is indexed [row-1][col-1].
    assertEquals(1, m.canvas.foundMarks[1][7]); // marked (row 2, col 8)
  }

  @Test
  public void c_wrongSelectionAndHiddenGoalAreCleared() {
    // '9' moves diagonally down and right.
    GameDriver.press(GameDriver.FIRE, 57, 57, GameDriver.FIRE); // (8,8) -> diagonally (10,10): no word
    assertEquals(2, m.canvas.foundCount);
    assertFalse(m.canvas.selecting);
    // A failed selection leaves no path cells marked.
    for (int r = 0; r < 10; r++) {
      for (int c = 0; c < 10; c++) {
        assertFalse(m.canvas.pathMarks[r][c]);
      }
    }
    cursorTo(5, 1); // GOAL (5,1)->(5,4) still shows Z X Z X
    GameDriver.press(GameDriver.FIRE);
    cursorTo(5, 4);
    GameDriver.press(GameDriver.FIRE);
    // The count is unchanged, so GOAL is not accepted while hidden.
    assertEquals(2, m.canvas.foundCount);
    assertFalse(m.canvas.selecting);
  }

  @Test
  public void d_wordListShowsSolvedWordsAndReturns() {
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertEquals(6, InGameScreen.state);
    // This is the same array, so the list's strikes follow wordSolved.
    assertTrue(m.canvas.textRenderer.solvedItems == m.canvas.wordSolved);
    assertTrue(m.canvas.textRenderer.text.startsWith("<B>VOLLEY|"));
    GameDriver.press(GameDriver.DOWN);
    assertEquals(1, m.canvas.textRenderer.scrollPos);
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertEquals(1, InGameScreen.state);
  }

  @Test
  public void e_allWordsFoundShowsResultsThenNextPuzzle() {
    int[] seg = m.canvas.clueSegments;
    // seg holds four ints per word: start col and row, then end col and row.
    for (int i = 0; i < seg.length - 4; i += 4) { // the last entry is GOAL
      // State 11 is the popup, which must be closed before the next selection.
      if (InGameScreen.state == 11) {
        GameDriver.press(GameDriver.FIRE); // close the "4 words found" popup
      }
      if (!m.canvas.wordSolved[i / 4]) {
        cursorTo(seg[i], seg[i + 1]);
        GameDriver.press(GameDriver.FIRE);
        cursorTo(seg[i + 2], seg[i + 3]);
        GameDriver.press(GameDriver.FIRE);
      }
    }
    assertEquals(8, m.canvas.foundCount);
    GameDriver.waitFor("results", new GameDriver.Condition() {
      public boolean holds() {
        return InGameScreen.state == 3 && m.canvas.pendingScreen == -1;
      }
    });
    assertTrue(m.canvas.totalPoints > 0);
    assertTrue(m.progress.bestTimes[0] > 0);
    GameDriver.press(GameDriver.FIRE);
    waitPlaying();
    assertEquals(1, m.canvas.puzzleIndex);
    assertEquals(0, m.canvas.foundCount);
  }

  @Test
  public void f_timeUpShowsPopupAndRestartsPuzzle() {
    int[] seg = m.canvas.clueSegments;
    cursorTo(seg[0], seg[1]); // find the first word of puzzle 2, then let the clock run out
    GameDriver.press(GameDriver.FIRE);
    cursorTo(seg[2], seg[3]);
    GameDriver.press(GameDriver.FIRE);
    assertEquals(1, m.canvas.foundCount);
    m.canvas.timeLeft = 1;
    // The wait accepts either the popup or an already restarted clock.
    GameDriver.waitFor("time-up popup", new GameDriver.Condition() {
      public boolean holds() {
        return m.gameScreen.timeUp || m.canvas.timeLeft > 100;
      }
    });
    assertEquals(2, m.gameScreen.textIndex); // the time-up text
    // FIRE is pressed only while the popup is still up.
    if (m.gameScreen.timeUp) {
      GameDriver.press(GameDriver.FIRE);
    }
    GameDriver.waitFor("restart", new GameDriver.Condition() {
      public boolean holds() {
        return !m.gameScreen.timeUp && m.canvas.pendingScreen == -1 && m.canvas.timeLeft > 100;
      }
    });
    GameDriver.sleep(500); // resetLevel runs on the paint thread: let it finish
    assertEquals(1, m.canvas.puzzleIndex);
    assertTrue(m.canvas.timeLeft > 100);
    assertEquals(0, m.canvas.foundCount);
    assertFalse(m.canvas.wordSolved[0]);
  }

  @Test
  public void g_tutorialFromHelpEndsInHelpMenu() {
    GameDriver.press(GameDriver.SOFT_LEFT); // pause menu
    assertEquals(4, m.menuScreen.currentMenu);
    GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.SOFT_LEFT,
        GameDriver.SOFT_LEFT); // MAIN MENU, yes
    assertEquals(0, m.menuScreen.currentMenu);
    // Presses DOWN until the index reaches 2 rather than a fixed number of times.
    while (m.menuScreen.selectedIndex[0] < 2) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE); // HELP > TUTORIAL
    assertTrue(m.gameScreen.tutorialActive);
    GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_RIGHT, GameDriver.FIRE, GameDriver.SOFT_RIGHT, GameDriver.FIRE,
        GameDriver.FIRE);
    assertEquals(6, m.gameScreen.tutorialStep);
    GameDriver.press(GameDriver.FIRE); // waits for the cursor on G
    assertEquals(6, m.gameScreen.tutorialStep);
    GameDriver.press(54, 54, 54, 56, 56, 56, GameDriver.FIRE); // column 4 of row 4
    assertEquals(7, m.gameScreen.tutorialStep);
    GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.FIRE); // column 7
    assertEquals(8, m.gameScreen.tutorialStep);
    GameDriver.press(GameDriver.FIRE);
    GameDriver.waitFor("help menu", new GameDriver.Condition() {
      public boolean holds() {
        return GameCanvas.currentScreen == 3 && !m.gameScreen.tutorialActive;
      }
    });
    assertEquals(1, m.menuScreen.currentMenu);
    // The help menu comes back with TUTORIAL, index 2, still selected.
    assertEquals(2, m.menuScreen.selectedIndex[1]);
  }

  @Test
  public void h_repickingSectionWithProgressWarnsThenRestarts() {
    GameDriver.press(GameDriver.SOFT_RIGHT); // back to the main menu
    assertEquals(0, m.menuScreen.currentMenu);
    while (m.menuScreen.selectedIndex[0] > 1) {
      GameDriver.press(GameDriver.UP);
    }
    GameDriver.press(GameDriver.FIRE, GameDriver.FIRE); // LEVELS, first section
    // e_ left this section with progress, so picking it again warns.
    assertTrue(m.menuScreen.restartWarningShown);
    assertEquals(3, GameCanvas.currentScreen);
    GameDriver.press(GameDriver.FIRE); // start again
    assertFalse(m.menuScreen.restartWarningShown);
    assertEquals(4, GameCanvas.currentScreen);
    // Starting again clears the section's stats.
    assertEquals(0, m.progress.puzzlesSolved[0]);
    assertEquals(0, m.progress.bestTimes[0]);
  }
}
