// Sprite: the bobbing tutorial arrow; each instance keeps its own animation tick.
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
  private int tick;

  public void draw(Graphics g, int x, int y, Image img) {
    if (img == null) {
      return;
    }
    tick = (tick + 1) & 15;
    int step = tick >> 1;
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.drawImage(img, x, y + (step < 4 ? step : 8 - step), Graphics.TOP | Graphics.LEFT);
  }
}
