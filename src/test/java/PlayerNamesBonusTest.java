import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The third section's bonus round asks for the players' names: F2 lists them (ProgressTest's helpers play the words).
public class PlayerNamesBonusTest {
  @Test
  public void thirdSectionBonusListsThePlayersNames() {
    // Slot 2 is the third section.
    MainMidlet m = ProgressTest.toSectionBonusRound(2);
    ProgressTest.waitPlay();
    GameDriver.press(GameDriver.SOFT_RIGHT); // F2: the list
    // F2 switches the round to state 6, the list of names.
    assertEquals(6, InGameScreen.state);
    String list = m.canvas.textRenderer.text;
    assertTrue(list, list.startsWith("<B>DAVID|<B>SYLVAN|"));
  }
}
