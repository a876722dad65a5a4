import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Bonus slot 3 asks for four words at a time: the next four are shown unsolved (ProgressTest's helpers play the words).
public class BonusRoundTest {
  @Test
  public void fourWordsAtATimeShowsTheNextFourUnsolved() {
    MainMidlet m = ProgressTest.toSectionBonusRound(3);
    assertEquals(3, m.menuScreen.selectedSlot);
    for (int k = 0; k < 4; k++) {
      ProgressTest.findWord(ProgressTest.nextWord());
    }
    // The first slot now holds word 4, the one after the four just found.
    assertEquals(4, m.canvas.bonusListSlots[0]);
    assertTrue(m.gameScreen.wordBannerShown); // the banner with the next four words
    ArrowIcon list = m.canvas.textRenderer;
    for (int k = 0; k < m.canvas.bonusListSlots.length; k++) {
      assertFalse(m.canvas.wordSolved[m.canvas.bonusListSlots[k]]);
      // A null solvedItems also counts as not struck through.
      assertFalse("item " + k + " drawn solved", list.solvedItems != null && list.solvedItems[k]);
    }
  }
}
