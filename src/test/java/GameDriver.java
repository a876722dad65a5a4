import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the real MainMidlet in headless MicroEmulator (one per test JVM) and drives it with key codes.
public final class GameDriver {
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  private static MainMidlet midlet;

  public static synchronized MainMidlet start() {
    if (midlet == null) {
      new Thread(new Runnable() {
        public void run() {
          Headless.main(new String[] { "--usesystemclassloader", "MainMidlet" });
        }
      }).start();
      long end = System.currentTimeMillis() + 30000;
      while (!(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet) || ((MainMidlet) MIDletBridge.getCurrentMIDlet()).canvas == null) {
        sleep(50);
        if (System.currentTimeMillis() > end) {
          throw new AssertionError("MainMidlet did not start");
        }
      }
      midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }

  // Start-up as a player runs it: sound prompt (F1 yes / F2 no), intro, copyright, splash (Enter), main menu.
  public static MainMidlet toMenu(boolean sound) {
    MainMidlet m = start();
    waitFor("sound prompt", new Condition() { public boolean holds() { return GameCanvas.currentScreen == 1; } });
    press(sound ? SOFT_LEFT : SOFT_RIGHT);
    waitFor("splash", new Condition() { public boolean holds() { return GameCanvas.currentScreen == 2; } });
    press(FIRE);
    waitFor("menu", new Condition() { public boolean holds() { return GameCanvas.currentScreen == 3; } });
    return m;
  }

  public interface Condition {
    boolean holds();
  }

  public static void waitFor(String what, Condition condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(20);
    }
  }

  // Key codes are delivered on the display's event thread, in order with the paints, as on the device; each is
  // handled (a key may load images for a while) before the next step.
  public static void press(int... keys) {
    for (final int key : keys) {
      final CountDownLatch handled = new CountDownLatch(1);
      Display.getDisplay(midlet).callSerially(new Runnable() {
        public void run() {
          try {
            midlet.canvas.keyPressed(key);
          } finally {
            handled.countDown();
          }
        }
      });
      try {
        handled.await(30, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      sleep(300);
    }
  }

  // An incoming call: another screen takes the display for 3.5 s, then the canvas is shown again. The host calls
  // hideNotify and showNotify itself. Returns once the canvas thread has run its resume path.
  public static void interrupt() {
    Display display = Display.getDisplay(midlet);
    display.setCurrent(new Form("Incoming call"));
    sleep(3500);
    display.setCurrent(midlet.canvas);
    waitFor("the game to resume", new Condition() { public boolean holds() { return !midlet.canvas.wasHidden; } });
  }

  // Paints the current screen into an off-screen 176x220 image, as the device would.
  public static Image paint() {
    Image image = Image.createImage(176, 220);
    midlet.canvas.paint(image.getGraphics());
    return image;
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
