import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Save/CONTINUE, goodies, section end and the win screen, driven as a player runs them (one MIDlet, tests in order).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
  /**
   * Shared across tests that run in name order: each test continues from the screen and save data
   * the previous one left, so the a_..d_ prefixes matter.
   */
  static MainMidlet m;

  private static void until(String what, GameDriver.Condition c) {
    GameDriver.waitFor(what, c);
  }

  // In play: the grid takes keys (the headless display does not paint by itself, so paint as the device would).
  static void waitPlay() {
    until("play", new GameDriver.Condition() {
      public boolean holds() {
        // Paints on every poll, since the headless display never paints by itself.
        GameDriver.paint();
        // State 11 (the popup) and a starting bonus round each wait for Enter, so FIRE is pressed
        // for them.
        if (InGameScreen.state == 11 || InGameScreen.state == 1 && m.canvas.pendingScreen == -1 && m.canvas.bonusStarting) {
          m.canvas.keyPressed(GameDriver.FIRE);
        }
        return GameCanvas.currentScreen == 4 && InGameScreen.state == 1 && m.canvas.pendingScreen == -1
            && !m.canvas.bonusStarting && !m.gameScreen.wordBannerShown;
      }
    });
  }

  private static void fireAt(int col, int row) {
    GameCanvas c = m.canvas;
    c.selectorCol = col;
    c.selectorRow = row;
    // Grid and pixel positions are set together so they agree. Columns and rows are 1-based: col 3
    // gives homeX + 2 * cellSize.
    c.selectorX = c.homeX + (col - 1) * c.cellSize;
    c.selectorY = c.homeY + (row - 1) * c.cellSize;
    c.keyPressed(GameDriver.FIRE);
    // Waits until the press is consumed, so the second press of a word is not merged with the
    // first.
    until("fire taken", new GameDriver.Condition() {
      public boolean holds() {
        return !m.canvas.firePressed;
      }
    });
  }

  // Marks word i from its clue coordinates (first and last letter, as a player does).
  static void findWord(int i) {
    waitPlay();
    // Four ints per word: column and row of the first letter, then of the last. Word 2 uses
    // s[8..11].
    int[] s = m.canvas.clueSegments;
    fireAt(s[4 * i], s[4 * i + 1]);
    fireAt(s[4 * i + 2], s[4 * i + 3]);
  }

  // The word the running round asks for next.
  static int nextWord() {
    GameCanvas c = m.canvas;
    // How the next word is picked depends on the bonus round's slot: slot 0 goes through
    // clueSegments in order, slot 1 follows unsolvedIndices, and slot 3 uses bonusListSlots.
    if (c.bonusRound && m.menuScreen.selectedSlot == 0) {
      return c.clueSegOffset / 4;
    }
    if (c.bonusRound && m.menuScreen.selectedSlot == 1) {
      return c.unsolvedIndices[c.unsolvedCursor];
    }
    if (c.bonusRound && m.menuScreen.selectedSlot == 3) {
      for (int k = 0; k < c.bonusListSlots.length; k++) {
        if (!c.wordSolved[c.bonusListSlots[k]]) {
          return c.bonusListSlots[k];
        }
      }
    }
    for (int k = 0; k < c.wordSolved.length - 1; k++) {
      if (!c.wordSolved[k]) {
        return k;
      }
    }
    // -1 means no unsolved word was found.
    return -1;
  }

  // Finds every word, then waits for the results screen.
  static void solvePuzzle() {
    // At most 30 rounds of 200 ms. Once every word is found, it only waits for state 3.
    for (int guard = 0; guard < 30 && InGameScreen.state != 3; guard++) {
      if (!m.canvas.allWordsFound && !m.gameScreen.puzzleCompleted) {
        findWord(nextWord());
      }
      GameDriver.sleep(200);
    }
    until("results", new GameDriver.Condition() {
      public boolean holds() {
        GameDriver.paint();
        return InGameScreen.state == 3 && m.canvas.pendingScreen == -1;
      }
    });
  }

  // Plays the section's last puzzle (the podium round behind us); Enter on the results starts the bonus round.
  static void toBonusRound(int slot) {
    // 14 is the last of the section's puzzles 0..14.
    m.canvas.puzzleIndex = 14;
    // Marking the podium as reached keeps a podium round from being inserted before this puzzle.
    m.gameScreen.podiumReached[slot] = true;
    solvePuzzle();
    // Cleared so that FIRE on the results goes to the bonus round and not to the gallery.
    m.gameScreen.goodieCollected = false;
    GameDriver.press(GameDriver.FIRE);
    assertTrue(m.canvas.bonusRound);
  }

  // From start-up as a player goes: LEVELS, the section of the slot (unlocked up to it), on to its bonus round.
  static MainMidlet toSectionBonusRound(int slot) {
    m = GameDriver.toMenu(false);
    // Unlocks the LEVELS list (menu 2) up to this section, so the DOWN presses below can reach it.
    m.menuScreen.maxChoice[2] = slot;
    GameDriver.press(GameDriver.FIRE);
    for (int k = 0; k < slot; k++) {
      GameDriver.press(GameDriver.DOWN);
    }
    GameDriver.press(GameDriver.FIRE);
    waitPlay();
    toBonusRound(slot);
    return m;
  }

  // Waits past the section-end slide, pressing Enter once it has arrived, as a player does.
  private static void untilAfterSlide(String what, final GameDriver.Condition done) {
    until(what, new GameDriver.Condition() {
      public boolean holds() {
        // The slide has arrived once the results (state 3) have screen 7 pending and animPhase is
        // 1.
        if (InGameScreen.state == 3 && m.canvas.pendingScreen == 7 && m.canvas.animPhase == 1) {
          m.canvas.keyPressed(GameDriver.FIRE);
        }
        return done.holds();
      }
    });
  }

  @Test
  public void a_goodieCollectedOpensGalleryAndBack() {
    m = GameDriver.toMenu(false);
    GameDriver.press(GameDriver.FIRE, GameDriver.FIRE); // LEVELS, first section: the tutorial
    GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_LEFT, GameDriver.SOFT_LEFT); // skip it
    waitPlay();
    assertEquals(0, m.canvas.puzzleIndex);
    // These 2400 points carry over to c_, where they place the podium in front of puzzle 9.
    m.progress.sectionScores[0] = 2400;
    solvePuzzle();
    assertTrue(m.gameScreen.goodieCollected);
    assertEquals(1, m.menuScreen.goodieClaimed[0]);
    assertTrue(m.menuScreen.goodieUnlocked[0]);
    assertEquals(5000, m.canvas.goodieThreshold);
    assertEquals(1, m.progress.puzzlesSolved[0]);
    assertTrue(m.progress.bestTimes[0] > 0);
    // The points shown in the menu are the section score.
    assertEquals(m.progress.sectionScores[0], m.menuScreen.points);
    GameDriver.press(GameDriver.SOFT_RIGHT); // F2: the gallery at the new goodie
    assertEquals(3, GameCanvas.currentScreen);
    assertEquals(6, m.menuScreen.screenState);
    assertEquals(1, m.menuScreen.goodieIndex);
    GameDriver.paint();
    GameDriver.press(GameDriver.SOFT_RIGHT); // F2: back into the game, next puzzle
    waitPlay();
    assertEquals(1, m.canvas.puzzleIndex);
  }

  @Test
  public void b_saveAndContinueAcrossAFreshMidlet() {
    findWord(0);
    findWord(1);
    GameDriver.press(GameDriver.SOFT_LEFT); // pause menu: saves
    assertEquals(4, m.menuScreen.currentMenu);
    GameCanvas c = m.canvas;
    int puzzle = c.puzzleIndex, time = c.timeLeft, found = c.foundCount;
    boolean[] solved = c.wordSolved.clone();
    String[] words = c.clueWords.clone();
    String text = c.clueText;
    String row0 = java.util.Arrays.toString(c.cellLetters[0]);
    byte[] marks = c.foundMarks[0].clone();
    int[] scores = m.progress.sectionScores.clone();
    // a fresh MIDlet: new screens and save store, the game's state gone
    m.menuScreen = null;
    m.gameScreen = null;
    m.progress = null;
    c.puzzleIndex = 0;
    c.foundCount = 0;
    c.timeLeft = 0;
    c.wordSolved = null;
    c.clueWords = null;
    c.clueText = null;
    c.foundMarks = new byte[10][10];
    c.flameMarks = new byte[10][10];
    for (int i = 0; i < 10; i++) {
      for (int j = 0; j < 10; j++) {
        c.cellLetters[i][j] = null;
      }
    }
    m.createObjects();
    GameCanvas.currentScreen = 2; // the restarted game's splash: Enter goes on to the main menu
    GameDriver.press(GameDriver.FIRE);
    assertTrue(m.menuScreen.canContinue);
    assertEquals(0, m.menuScreen.selectedIndex[0]); // CONTINUE shown and highlighted
    assertArrayEquals(scores, m.progress.sectionScores);
    GameDriver.press(GameDriver.FIRE); // CONTINUE
    waitPlay();
    assertEquals(puzzle, c.puzzleIndex);
    assertEquals(found, c.foundCount);
    // Allows up to 2 units of drift while the game is reloaded.
    assertTrue(Math.abs(time - c.timeLeft) <= 2);
    assertTrue(java.util.Arrays.equals(solved, c.wordSolved));
    assertArrayEquals(words, c.clueWords);
    assertEquals(text, c.clueText);
    assertEquals(row0, java.util.Arrays.toString(c.cellLetters[0]));
    assertArrayEquals(marks, c.foundMarks[0]);
    assertTrue(m.menuScreen.goodieUnlocked[0]);
  }

  // Enter on the results; a new goodie opens the gallery first, F2 goes on to the next round.
  private static void nextRound() {
    GameDriver.press(GameDriver.FIRE);
    if (GameCanvas.currentScreen == 3) {
      GameDriver.press(GameDriver.SOFT_RIGHT);
    }
  }

  // Training Ground by keys from puzzle 2: with 2400 points by then, the podium stands in front of puzzle 9 and is
  // played once, with the freeze reward and its "4 words found" popup; then puzzles 9-15, the bonus round, the end.
  @Test
  public void c_sectionRunsThroughPodiumAndBonusAndUnlocksNext() {
    int podiums = 0;
    while (!m.canvas.bonusRound) {
      waitPlay();
      int puzzle = m.canvas.puzzleIndex;
      boolean podium = m.canvas.sectionType == 5;
      if (podium) {
        assertEquals("podium rounds", 0, podiums++);
        assertEquals(8, puzzle);
        assertTrue(m.canvas.freezeReward);
        GameDriver.press(GameDriver.FIRE); // Enter closes the podium's intro
        assertTrue(m.gameScreen.podiumIntroShown);
        for (int k = 0; k < 4; k++) {
          findWord(nextWord());
        }
        until("4 words found", new GameDriver.Condition() { public boolean holds() { return InGameScreen.state == 11; } });
        GameDriver.sleep(500); // the popup's images load after its state is set
        assertNotNull(m.canvas.imageCache.bandImages[5]); // the popup's band
        GameDriver.paint();
      }
      solvePuzzle();
      nextRound();
      // After a podium round the puzzle index stays the same; otherwise it moves on by one, capped
      // at 15.
      assertEquals(podium ? puzzle : Math.min(puzzle + 1, 15), m.canvas.puzzleIndex);
    }
    assertEquals(1, podiums);
    assertEquals(6, m.canvas.sectionType);
    waitPlay();
    assertEquals(0, m.canvas.bonusWordIndex); // slot 0: one word at a time
    solvePuzzle();
    GameDriver.press(GameDriver.FIRE); // results, then the slide
    untilAfterSlide("level list", new GameDriver.Condition() {
      public boolean holds() {
        return GameCanvas.currentScreen == 3;
      }
    });
    assertEquals(2, m.menuScreen.currentMenu);
    // Finishing the bonus round unlocks the second section and selects it.
    assertEquals(1, m.menuScreen.maxChoice[2]);
    assertEquals(1, m.menuScreen.selectedSlot);
    assertFalse(m.canvas.bonusRound);
  }

  @Test
  public void d_winScreenAfterTheFifthSection() {
    m.menuScreen.maxChoice[2] = 4;
    // Three DOWN presses from slot 1, where c_ left the highlight, reach slot 4, the fifth
    // section.
    GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
    assertEquals(4, m.menuScreen.selectedIndex[2]);
    GameDriver.press(GameDriver.FIRE);
    waitPlay();
    assertEquals(4, m.canvas.sectionType);
    toBonusRound(4);
    waitPlay();
    assertTrue(m.canvas.clueText, m.canvas.clueText.startsWith("<B>")); // the masked words' list
    solvePuzzle();
    GameDriver.press(GameDriver.FIRE);
    untilAfterSlide("win screen", new GameDriver.Condition() {
      public boolean holds() {
        return InGameScreen.state == 14;
      }
    });
    assertEquals(4, m.menuScreen.selectedSlot);
    GameDriver.paint();
    GameDriver.press(GameDriver.FIRE); // Enter: main menu
    assertEquals(3, GameCanvas.currentScreen);
    assertEquals(0, m.menuScreen.currentMenu);
    assertEquals(1, m.menuScreen.selectedIndex[0]);
    GameDriver.paint(); // the facts panel of the highlighted LEVELS at once, before any key
    assertTrue(m.canvas.textRenderer.text, m.canvas.textRenderer.text.startsWith("PICK A SECTION"));
    m.menuScreen.selectedIndex[0] = 5; // STATS: the figures the finished puzzles recorded
    GameDriver.press(GameDriver.FIRE);
    assertEquals(3, m.menuScreen.screenState);
    assertEquals(15, m.menuScreen.statsPuzzlesPlayed[0]); // puzzles 1-15; the podium and bonus rounds are not counted
    // Integer division over the 15 counted puzzles.
    assertEquals(m.progress.totalTimes[0] / 15, m.menuScreen.statsAverageTimes[0]);
    // Sections 1-3 were unlocked through maxChoice and never played, so only sections 0 and 4 hold
    // points.
    assertEquals(m.progress.sectionScores[0] + m.progress.sectionScores[4], m.menuScreen.points);
    GameDriver.paint();
  }
}
