// ArrowIcon: the text renderer. Draws text with the MIDP Font nearest each bitmap-font size (8, 10, 18)
// in the colour of the placeholder font image, lays out wrapped text, loads text resources and draws list arrows.
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds two wrapped layouts at once: a panel, wrapped by layout and drawn whole or centred, and a
 * scrolling list, wrapped by layoutList with an item number per line so solved items can be struck
 * through. Set text before either layout call, and set solvedItems before drawing the list.
 */
public final class ArrowIcon {
  public MainMidlet midlet;
  public String text;
  public String displayItems;
  public boolean[] solvedItems;
  public int scrollPos;
  public int visibleLines;
  public int totalLines;
  /**
   * Pixels added below each line, so the line pitch is size + lineGap; size 10 steps 12 px.
   */
  public int lineGap = 2;

  private String[] panelLines = new String[0];
  private int panelWidth;
  private int panelHeight;
  private String[] listLines = new String[0];
  /**
   * Parallel to listLines: the item index of each wrapped line, which is -1 only when the text has
   * no '<B>' at all.
   */
  private int[] listItems = new int[0];
  /**
   * Together with color, a one-entry cache for colorOf, so getRGB runs only when a different image
   * is passed.
   */
  private Image colorImage;
  private int color = 0xFFFFFF;

  public ArrowIcon(MainMidlet midlet) {
    this.midlet = midlet;
  }

  /**
   * Draws a triangle three rows high and up to 5 px wide. With dir 0 the rows are 1, 3 and 5 px
   * wide from y down, so the tip is on top; any other dir puts the tip on the bottom row.
   */
  public static void draw(Graphics g, int dir, int x, int y) {
    for (int i = 0; i < 3; i++) {
      int r = dir == 0 ? i : 2 - i;
      g.drawLine(x + 2 - r, y + i, x + 2 + r, y + i);
    }
  }

  /**
   * Splits rows at '\n' and cells at every '#', so "A#B#" gives {"A", "B", ""}. The trailing
   * newline is cut first so it adds no empty row, and a '\r' ending a line is removed for CRLF
   * files. A missing resource reads as "" and gives zero rows.
   */
  public String[][] loadTable(String name) {
    String all = readResource(name);
    if (all.endsWith("\n")) {
      all = all.substring(0, all.length() - 1);
    }
    Vector<String[]> rows = new Vector<String[]>();
    int start = 0;
    while (start < all.length()) {
      int end = all.indexOf('\n', start);
      if (end < 0) {
        end = all.length();
      }
      String line = all.substring(start, end);
      if (line.endsWith("\r")) {
        line = line.substring(0, line.length() - 1);
      }
      Vector<String> cells = new Vector<String>();
      int c = 0;
      while (true) {
        int hash = line.indexOf('#', c);
        if (hash < 0) {
          cells.addElement(line.substring(c));
          break;
        }
        cells.addElement(line.substring(c, hash));
        c = hash + 1;
      }
      String[] row = new String[cells.size()];
      cells.copyInto(row);
      rows.addElement(row);
      start = end + 1;
    }
    String[][] table = new String[rows.size()][];
    rows.copyInto(table);
    return table;
  }

  /**
   * Turns each line break into '|', the separator wrap splits paragraphs on, and drops every '\r'.
   */
  public String loadText(String name) {
    StringBuffer buffer = new StringBuffer();
    String all = readResource(name);
    for (int i = 0; i < all.length(); i++) {
      char ch = all.charAt(i);
      if (ch == '\n') {
        buffer.append('|');
      } else if (ch != '\r') {
        buffer.append(ch);
      }
    }
    return buffer.toString();
  }

  /**
   * A null string measures 0.
   */
  public int stringWidth(String s, int size) {
    return s == null ? 0 : fontFor(size).stringWidth(s);
  }

  /**
   * The Font argument is ignored and the font comes from size; h is kept as panelHeight for
   * drawPanelCentred and drawPanelAt.
   */
  public void layout(int w, int h, Font unused, int size) {
    panelLines = wrap(text, w, size, null);
    panelWidth = w;
    panelHeight = h;
  }

  public void layoutList(int w, int h, Font unused, int size) {
    Vector<Integer> items = new Vector<Integer>();
    listLines = wrap(text, w, size, items);
    listItems = new int[items.size()];
    for (int i = 0; i < listItems.length; i++) {
      listItems[i] = items.elementAt(i).intValue();
    }
    totalLines = listLines.length;
    // Counts whole pitches: h 100 at size 10 gives 100 / 12 = 8 lines. scrollPos keeps its value
    // across calls.
    visibleLines = h / (size + lineGap);
  }

  /**
   * -1 and -2 are the up and down key codes. Scrolling stops at 0 and at totalLines -
   * visibleLines, so 12 lines with 8 visible end at 4, and a list that fits never moves.
   */
  public void scroll(int keyCode) {
    if (keyCode == -1 && scrollPos > 0) {
      scrollPos--;
    } else if (keyCode == -2 && scrollPos < Math.max(0, totalLines - visibleLines)) {
      scrollPos++;
    }
  }

  public void drawText(Graphics g, Image font, String s, int x, int y, int anchor, int size) {
    // The clip is reset to the whole screen so a clip left by earlier drawing can't cut the text;
    // the image supplies only the colour, and only the anchor's horizontal bits are used.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    if (s != null) {
      g.setFont(fontFor(size));
      g.setColor(colorOf(font));
      g.drawString(s, x, y, Graphics.TOP | horizontal(anchor));
    }
  }

  public void drawPanelCentredOn(Graphics g, Image font, int y, int anchor, int size) {
    // Centres the box on centerX, then boxX turns its left edge into the x the anchor needs. With
    // a 100-px box and centerX 88, the left edge is 38; HCENTER gives 88 and RIGHT gives 138.
    int x = boxX(GameCanvas.centerX - panelWidth / 2, panelWidth, anchor);
    int top = y - blockHeight(panelLines.length, size) / 2;
    drawLines(g, font, panelLines, null, 0, panelLines.length, x, top, anchor, size);
  }

  public void drawPanelCentred(Graphics g, Image font, int anchor, int size) {
    // Three lines at size 10 take 3 * 12 - 2 = 34 px, so in a 100-px panel they start at (100 -
    // 34) / 2 = 33.
    int top = (panelHeight - blockHeight(panelLines.length, size)) / 2;
    drawLines(g, font, panelLines, null, 0, panelLines.length, boxX(0, panelWidth, anchor), top, anchor, size);
  }

  public void drawPanelAt(Graphics g, int x, int y, Image font, int anchor, int size) {
    // Draws only the lines that fit from the top, without scrolling. The last line needs no gap,
    // hence the added lineGap: 34 px at size 10 fits (34 + 2) / 12 = 3 lines.
    drawLines(g, font, panelLines, null, 0, (panelHeight + lineGap) / (size + lineGap), x, y, anchor, size);
  }

  public void drawList(Graphics g, int x, int y, Image font, int anchor, int size) {
    drawLines(g, font, listLines, listItems, scrollPos, visibleLines, x, y, anchor, size);
  }

  public void drawChar(Graphics g, Image font, char c, int x, int y, int size) {
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setFont(fontFor(size));
    g.setColor(colorOf(font));
    // centred in the 14-px grid cell whose left edge is x
    g.drawChar(c, x + 7, y, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Draws the existing lines from first to first + count, one pitch apart, and strikes through
   * every wrapped line of an item marked in solvedItems, not only its first line.
   */
  private void drawLines(Graphics g, Image font, String[] lines, int[] items, int first, int count, int x, int y,
      int anchor, int size) {
    Font f = fontFor(size);
    int h = horizontal(anchor);
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setFont(f);
    g.setColor(colorOf(font));
    for (int i = Math.max(0, first); i < first + count && i < lines.length; i++) {
      g.drawString(lines[i], x, y, Graphics.TOP | h);
      // Panels pass null items, so no panel line is ever struck through.
      int k = items == null ? -1 : items[i];
      if (k >= 0 && solvedItems != null && k < solvedItems.length && solvedItems[k]) {
        int w = f.stringWidth(lines[i]);
        // The strike begins where the text begins for the anchor: a 40-px line drawn HCENTER at x
        // 88 runs from 68 to 107.
        int left = h == Graphics.HCENTER ? x - w / 2 : h == Graphics.RIGHT ? x - w : x;
        // Two thirds of the baseline offset puts the line across the middle of the letters.
        int strikeY = y + f.getBaselinePosition() * 2 / 3;
        g.drawLine(left, strikeY, left + w - 1, strikeY);
      }
      y += size + lineGap;
    }
  }

  // Lines split at '|' and wrapped at spaces to width w; '<B>' starts list item k (recorded per line in items).
  private String[] wrap(String s, int w, int size, Vector<Integer> items) {
    Vector<String> lines = new Vector<String>();
    if (s == null) {
      s = "";
    }
    // Text before the first '<B>' is dropped, so a list starts with item 0.
    int first = s.indexOf("<B>");
    if (first > 0) {
      s = s.substring(first);
    }
    Font f = fontFor(size);
    int item = -1;
    StringBuffer para = new StringBuffer();
    // Running up to i == length flushes the last paragraph. A trailing '|', or two in a row, adds
    // an empty line, and empty text still gives one empty line.
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || s.charAt(i) == '|') {
        addParagraph(lines, items, para.toString(), item, f, w);
        para.setLength(0);
      } else if (s.startsWith("<B>", i)) {
        // A '<B>' inside a paragraph first flushes the earlier text under the old item number; one
        // at a paragraph start adds no empty line.
        if (para.length() > 0) {
          addParagraph(lines, items, para.toString(), item, f, w);
          para.setLength(0);
        }
        item++;
        // Skips the rest of the tag; the loop's i++ steps past its last character.
        i += 2;
      } else {
        para.append(s.charAt(i));
      }
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * Fills lines greedily, a word at a time, starting a new line when the next word would pass w.
   * Single spaces split words, so a double space keeps an empty word. The loop runs once more at
   * start == length to take the last word, and the final line is added even when empty.
   */
  private static void addParagraph(Vector<String> lines, Vector<Integer> items, String para, int item, Font f, int w) {
    String line = "";
    int start = 0;
    while (start <= para.length()) {
      int space = para.indexOf(' ', start);
      if (space < 0) {
        space = para.length();
      }
      String word = para.substring(start, space);
      String next = line.length() == 0 ? word : line + " " + word;
      if (line.length() > 0 && f.stringWidth(next) > w) {
        addLine(lines, items, line, item);
        line = word;
      } else {
        line = next;
      }
      // Cuts the longest prefix that fits, but never fewer than one character, so every pass
      // shortens the line and the loop ends; a single character wider than w stays on its own
      // line.
      while (line.length() > 1 && f.stringWidth(line) > w) {
        // a word wider than the box (an e-mail address) is broken where the box ends
        int n = line.length() - 1;
        while (n > 1 && f.stringWidth(line.substring(0, n)) > w) {
          n--;
        }
        addLine(lines, items, line.substring(0, n), item);
        line = line.substring(n);
      }
      start = space + 1;
    }
    addLine(lines, items, line, item);
  }

  private static void addLine(Vector<String> lines, Vector<Integer> items, String line, int item) {
    lines.addElement(line);
    if (items != null) {
      items.addElement(new Integer(item));
    }
  }

  /**
   * There is no gap after the last line.
   */
  private int blockHeight(int lines, int size) {
    return lines * (size + lineGap) - lineGap;
  }

  private static int horizontal(int anchor) {
    int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    // An anchor with no horizontal bits draws left-aligned.
    return h == 0 ? Graphics.LEFT : h;
  }

  private static int boxX(int left, int w, int anchor) {
    int h = horizontal(anchor);
    return h == Graphics.HCENTER ? left + w / 2 : h == Graphics.RIGHT ? left + w : left;
  }

  // 8 -> small plain, 10 -> small bold (a 12-px font, the nearest to 10 px), 18 -> large bold (17 px).
  private static Font fontFor(int size) {
    if (size <= 8) {
      return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    // Every size from 9 to 17 gets the small bold font, not only 10.
    if (size < 18) {
      return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  }

  /**
   * The text colour is the top-left pixel of the font image, with alpha masked off; a null image
   * draws white.
   */
  private int colorOf(Image font) {
    if (font == null) {
      return 0xFFFFFF;
    }
    if (font != colorImage) {
      int[] pixel = new int[1];
      font.getRGB(pixel, 0, 1, 0, 0, 1, 1);
      color = pixel[0] & 0xFFFFFF;
      colorImage = font;
    }
    return color;
  }

  /**
   * Reads the whole resource as UTF-8 and drops a leading byte-order mark. Any failure returns "",
   * including a missing resource, where getResourceAsStream gives null, so callers can't tell a
   * missing file from an empty one.
   */
  private String readResource(String name) {
    try {
      InputStream in = getClass().getResourceAsStream("/" + name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      in.close();
      String s = new String(out.toByteArray(), "UTF-8");
      return s.startsWith("\uFEFF") ? s.substring(1) : s;
    } catch (Exception e) {
      return "";
    }
  }
}
