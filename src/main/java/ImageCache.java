// ImageCache: the font images and section bands, loaded from the jar on demand.
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {
  public Image[] fonts = new Image[8]; // 10-px: dark, white, highlight, then each section's solved colour
  public Image[] otherFonts = new Image[2]; // [0] 18-px, [1] 8-px
  public Image[] bandImages = new Image[6];
  public Image[] cachedImages = new Image[0];

  /**
   * Loads /<kind><index>.png into fonts for size 10, otherFonts for 8 or 18, and bandImages for 0.
   * Any other size drops the image. On a failed load the slot keeps its old value.
   */
  public void loadImage(String kind, int index, int size) {
    try {
      Image image = Image.createImage("/" + kind + index + ".png");
      if (size == 10) {
        fonts[index] = image;
      } else if (size == 8 || size == 18) {
        otherFonts[index] = image;
      } else if (size == 0) {
        bandImages[index] = image;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
