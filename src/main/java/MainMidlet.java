import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet MicroEmulator starts: shows the GameCanvas and builds the screens and the save store.
public final class MainMidlet extends MIDlet {
  public GameCanvas canvas;
  public MenuScreen menuScreen;
  public InGameScreen gameScreen;
  public SaveStore progress;
  public String gameName;
  public String version;
  public String vendor;
  public String ownerWeb;
  public String ownerWap;

  /**
   * Each JAD or manifest property falls back to its built-in default when absent.
   */
  public MainMidlet() {
    this.gameName = property("MIDlet-Name", "Football Word Search");
    this.version = property("MIDlet-Version", "1.0");
    this.vendor = property("MIDlet-Vendor", "Sample Club Co.");
    this.ownerWeb = property("Owner-Web", "www.club.example");
    this.ownerWap = property("Owner-Wap", "wap.club.example");
  }

  private String property(String key, String fallback) {
    String value = getAppProperty(key);
    return value == null ? fallback : value;
  }

  // Called by the canvas thread while the loading bar runs; the run loop calls it again after an exception.
  public void createObjects() {
    // Waits for startApp to create the canvas, because SaveStore.load writes into midlet.canvas.
    while (this.canvas == null) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
      }
    }
    // Each object is made only once, so a repeat call after an exception builds only what is still
    // missing.
    if (this.progress == null) {
      this.progress = new SaveStore(this);
    }
    if (this.menuScreen == null) {
      this.menuScreen = new MenuScreen(this);
    }
    // load runs only after menuScreen and gameScreen exist, since it writes into both.
    if (this.gameScreen == null) {
      this.gameScreen = new InGameScreen(this);
      try {
        this.progress.load(); // a saved game shows CONTINUE and the stats after a restart
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  protected void startApp() {
    if (this.canvas == null) {
      this.canvas = new GameCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (this.canvas != null) {
      this.canvas.actionQueue.clear();
    }
  }
}
