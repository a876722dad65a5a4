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

  /**
   * Only the first call boots the emulator. Later calls return the same MainMidlet, so state
   * carries from test to test in one JVM.
   */
  public static synchronized MainMidlet start() {
    if (midlet == null) {
      // Runs the emulator on its own thread so this thread can poll for the MIDlet.
      new Thread(new Runnable() {
        public void run() {
          Headless.main(new String[] { "--usesystemclassloader", "MainMidlet" });
        }
      }).start();
      // 30 s deadline. Comparing the difference with 0 stays correct even if nanoTime wraps.
      long end = System.nanoTime() + 30000000000L;
      // Also waits for the canvas, since press and paint use midlet.canvas.
      while (!(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet) || ((MainMidlet) MIDletBridge.getCurrentMIDlet()).canvas == null) {
        sleep(50);
        if (System.nanoTime() - end > 0) {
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
    long end = System.nanoTime() + 60000000000L; // a clock that the machine's time setting can't move
    while (!condition.holds()) {
      if (System.nanoTime() - end > 0) {
        throw new AssertionError("timed out waiting for " + what + state());
      }
      sleep(20);
    }
  }

  // Key codes are delivered on the display's event thread, in order with the paints, as on the device; each is
  // handled (a key may load images for a while) before the next step.
  public static void press(int... keys) {
    for (final int key : keys) {
      // The latch lets the test wait until the event thread has run this key.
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
        if (!handled.await(30, TimeUnit.SECONDS)) {
          throw new AssertionError("key " + key + " not handled" + state());
        }
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      // The extra 300 ms lets paints and the canvas thread react before the next key.
      sleep(300);
    }
  }

  // What a timed-out wait saw: the screen and paint flags, and where each thread stood (in the test's output).
  private static String state() {
    for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      System.err.println("thread " + e.getKey().getName() + " " + java.util.Arrays.toString(e.getValue()));
    }
    GameCanvas c = midlet.canvas;
    return " (screen " + GameCanvas.currentScreen + ", painting " + c.painting + ", intro " + c.iconIndex + "/" + c.introPlayed + ")";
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
