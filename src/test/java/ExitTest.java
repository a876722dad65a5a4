/*
 * Moves the main menu to EXIT, opens the confirmation band, cancels it and checks the MIDlet is
 * still current, then confirms and checks it is no longer the current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// EXIT: the confirmation band; F2 closes it, F1 saves and quits the MIDlet.
public class ExitTest {
  @Test
  public void exitAsksThenQuits() {
    MainMidlet m = GameDriver.toMenu(false);
    MenuScreen ms = m.menuScreen;
    GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
    assertEquals("EXIT", ms.currentItems[ms.selectedIndex[0]]);
    GameDriver.press(GameDriver.SOFT_LEFT);
    assertTrue(ms.exitConfirmOpen);
    // Paints with the band open, so drawing it must not throw.
    GameDriver.paint();
    GameDriver.press(GameDriver.SOFT_RIGHT);
    assertFalse(ms.exitConfirmOpen);
    assertEquals(MIDletBridge.getCurrentMIDlet(), m);
    // The first SOFT_LEFT opens the band again and the second confirms.
    GameDriver.press(GameDriver.SOFT_LEFT, GameDriver.SOFT_LEFT);
    assertNotSame(m, MIDletBridge.getCurrentMIDlet());
  }
}
