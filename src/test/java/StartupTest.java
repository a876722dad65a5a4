/*
 * Starts a fresh MIDlet with sound on, waits until the menu music (id 0) is playing, and checks
 * that LEVELS is main item 1. It also checks that DOWN then UP moves the highlight one step and
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
  @Test
  public void startsThroughSplashToMainMenuAndMovesHighlight() {
    final MainMidlet midlet = GameDriver.toMenu(true);
    MenuScreen menu = midlet.menuScreen;
    assertTrue(midlet.canvas.soundOn);
    GameDriver.waitFor("menu music", new GameDriver.Condition() {
      public boolean holds() { return midlet.canvas.actionQueue.playingId == 0; }
    });
    assertEquals("LEVELS", menu.menuItems[0][1]);
    assertEquals(0, menu.currentMenu);
    int first = menu.selectedIndex[0];
    GameDriver.press(GameDriver.DOWN);
    assertEquals(first + 1, menu.selectedIndex[0]);
    GameDriver.press(GameDriver.UP);
    assertEquals(first, menu.selectedIndex[0]);
    GameDriver.paint();
  }
}
