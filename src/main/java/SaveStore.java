/*
 * Writes the stats arrays, together with the state CONTINUE needs from MenuScreen, GameCanvas and
 * InGameScreen, into one byte record, then reads it back into the same objects. save and load must
 * handle the same fields in the same order and types, because the record holds no field names.
 * load needs menuScreen, canvas and gameScreen to exist already. Arrays and grids are written as a
 * length followed by the elements, with -1 for null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

// The save store: the stats per section and what CONTINUE needs, kept in one MIDP RecordStore record.
public final class SaveStore {
  public static final String STORE_NAME = "progress";
  public MainMidlet midlet;
  /**
   * These hold one entry per section, and load replaces them with arrays of whatever length was
   * saved.
   */
  public int[] puzzlesSolved = new int[5];
  public int[] bestTimes = new int[5];
  public int[] sectionScores = new int[5];
  public int[] totalTimes = new int[5];

  public SaveStore(MainMidlet midlet) {
    this.midlet = midlet;
  }

  public void save() throws RecordStoreException, IOException {
    // The record is built fully in memory before the store opens, so an IOException while writing
    // it leaves the stored record untouched.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    writeInts(out, puzzlesSolved);
    writeInts(out, bestTimes);
    writeInts(out, sectionScores);
    writeInts(out, totalTimes);
    MenuScreen menu = midlet.menuScreen;
    out.writeBoolean(menu.canContinue);
    out.writeInt(menu.selectedSlot);
    out.writeInt(menu.maxChoice[2]);
    writeBytes(out, menu.goodieClaimed);
    writeBooleans(out, menu.goodieUnlocked);
    GameCanvas canvas = midlet.canvas;
    out.writeInt(canvas.puzzleIndex);
    out.writeInt(canvas.sectionType);
    out.writeBoolean(canvas.bonusRound);
    writeBooleans(out, canvas.wordSolved);
    writeGrid(out, canvas.foundMarks);
    writeGrid(out, canvas.flameMarks);
    out.writeInt(canvas.foundCount);
    out.writeInt(canvas.timeLeft);
    out.writeInt(canvas.timeTaken);
    out.writeInt(canvas.tickDelay);
    out.writeInt(canvas.timeBonus);
    out.writeInt(canvas.selectorX);
    out.writeInt(canvas.selectorY);
    out.writeInt(canvas.selectorRow);
    out.writeInt(canvas.selectorCol);
    out.writeBoolean(canvas.goalPowerup);
    out.writeInt(canvas.goodieThreshold);
    out.writeInt(canvas.clueSegOffset);
    out.writeInt(canvas.bonusWordIndex);
    out.writeInt(canvas.bonusTicks);
    out.writeInt(canvas.pickCount);
    out.writeInt(canvas.bonusListOffset);
    writeInts(out, canvas.bonusListSlots);
    writeInts(out, canvas.unsolvedIndices);
    out.writeInt(canvas.unsolvedCursor);
    out.writeByte(canvas.toggleTier);
    InGameScreen game = midlet.gameScreen;
    // state is static, so it is read from the class, not from the screen object.
    out.writeInt(InGameScreen.state);
    out.writeBoolean(game.podiumRound);
    writeBooleans(out, game.podiumReached);
    out.writeByte(game.goalsFound);
    out.writeBoolean(game.flameWordPending);
    out.writeBoolean(game.flameBannerPending);
    out.writeBoolean(game.glowPending);
    out.writeBoolean(game.freezeBannerPending);
    out.writeBoolean(game.glowBannerPending);
    out.writeBoolean(game.flameActive);
    out.writeByte(game.flameWordIndex);
    out.writeBoolean(game.goodieCollected);
    byte[] record = bytes.toByteArray();
    // true creates the store on first save; closing in finally keeps it from staying open when
    // addRecord or setRecord throws.
    RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
    try {
      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        // Record ids start at 1, and a record is added only when the store is empty, so id 1 holds
        // the save.
        store.setRecord(1, record, 0, record.length);
      }
    } finally {
      store.closeRecordStore();
    }
  }

  // A store that does not exist yet leaves everything as a new game.
  public void load() throws RecordStoreException, IOException {
    RecordStore store;
    try {
      store = RecordStore.openRecordStore(STORE_NAME, false);
    } catch (RecordStoreNotFoundException e) {
      return;
    }
    byte[] record;
    try {
      // An empty store also leaves everything unchanged.
      if (store.getNumRecords() == 0) {
        return;
      }
      record = store.getRecord(1);
    } finally {
      store.closeRecordStore();
    }
    // The store is already closed here. A record that ends early throws EOFException to the
    // caller, with the fields read so far already assigned.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
    puzzlesSolved = readInts(in);
    bestTimes = readInts(in);
    sectionScores = readInts(in);
    totalTimes = readInts(in);
    MenuScreen menu = midlet.menuScreen;
    menu.canContinue = in.readBoolean();
    menu.selectedSlot = in.readInt();
    menu.maxChoice[2] = in.readInt();
    menu.goodieClaimed = readBytes(in);
    menu.goodieUnlocked = readBooleans(in);
    GameCanvas canvas = midlet.canvas;
    canvas.puzzleIndex = in.readInt();
    canvas.sectionType = in.readInt();
    canvas.bonusRound = in.readBoolean();
    boolean[] solved = readBooleans(in);
    // A saved null word list keeps the current array instead of clearing it.
    if (solved != null) {
      canvas.wordSolved = solved;
    }
    canvas.foundMarks = readGrid(in);
    canvas.flameMarks = readGrid(in);
    canvas.foundCount = in.readInt();
    canvas.timeLeft = in.readInt();
    canvas.timeTaken = in.readInt();
    canvas.tickDelay = in.readInt();
    canvas.timeBonus = in.readInt();
    canvas.selectorX = in.readInt();
    canvas.selectorY = in.readInt();
    canvas.selectorRow = in.readInt();
    canvas.selectorCol = in.readInt();
    canvas.goalPowerup = in.readBoolean();
    canvas.goodieThreshold = in.readInt();
    canvas.clueSegOffset = in.readInt();
    canvas.bonusWordIndex = in.readInt();
    canvas.bonusTicks = in.readInt();
    canvas.pickCount = in.readInt();
    canvas.bonusListOffset = in.readInt();
    canvas.bonusListSlots = readInts(in);
    canvas.unsolvedIndices = readInts(in);
    canvas.unsolvedCursor = in.readInt();
    canvas.toggleTier = in.readByte();
    InGameScreen game = midlet.gameScreen;
    InGameScreen.state = in.readInt();
    game.podiumRound = in.readBoolean();
    game.podiumReached = readBooleans(in);
    game.goalsFound = in.readByte();
    game.flameWordPending = in.readBoolean();
    game.flameBannerPending = in.readBoolean();
    game.glowPending = in.readBoolean();
    game.freezeBannerPending = in.readBoolean();
    game.glowBannerPending = in.readBoolean();
    game.flameActive = in.readBoolean();
    game.flameWordIndex = in.readByte();
    game.goodieCollected = in.readBoolean();
    // points isn't stored; it is rebuilt as the sum of sectionScores, so 120, 80, 0, 0, 0 gives
    // 200.
    menu.points = 0;
    for (int i = 0; i < sectionScores.length; i++) {
      menu.points += sectionScores[i];
    }
  }

  private static void writeInts(DataOutputStream out, int[] values) throws IOException {
    // -1 stands for null, so readInts can return null rather than an empty array; a 3-element
    // array writes 4 ints.
    out.writeInt(values == null ? -1 : values.length);
    for (int i = 0; values != null && i < values.length; i++) {
      out.writeInt(values[i]);
    }
  }

  private static int[] readInts(DataInputStream in) throws IOException {
    int length = in.readInt();
    // A negative length gives null and skips the loop; otherwise the length is used exactly as
    // read.
    int[] values = length < 0 ? null : new int[length];
    for (int i = 0; i < length; i++) {
      values[i] = in.readInt();
    }
    return values;
  }

  private static void writeBooleans(DataOutputStream out, boolean[] values) throws IOException {
    out.writeInt(values == null ? -1 : values.length);
    for (int i = 0; values != null && i < values.length; i++) {
      out.writeBoolean(values[i]);
    }
  }

  private static boolean[] readBooleans(DataInputStream in) throws IOException {
    int length = in.readInt();
    boolean[] values = length < 0 ? null : new boolean[length];
    for (int i = 0; i < length; i++) {
      values[i] = in.readBoolean();
    }
    return values;
  }

  private static void writeBytes(DataOutputStream out, byte[] values) throws IOException {
    out.writeInt(values == null ? -1 : values.length);
    if (values != null) {
      // Writes the bytes in one call, with no per-element loop.
      out.write(values);
    }
  }

  private static byte[] readBytes(DataInputStream in) throws IOException {
    int length = in.readInt();
    byte[] values = length < 0 ? null : new byte[length];
    if (values != null) {
      // readFully throws EOFException if the record has fewer bytes than the length says.
      in.readFully(values);
    }
    return values;
  }

  /**
   * Each row carries its own length, so ragged or null rows survive the round trip; a 10x10 grid
   * takes 4 + 10 * (4 + 10) = 144 bytes.
   */
  private static void writeGrid(DataOutputStream out, byte[][] grid) throws IOException {
    out.writeInt(grid == null ? -1 : grid.length);
    for (int i = 0; grid != null && i < grid.length; i++) {
      writeBytes(out, grid[i]);
    }
  }

  private static byte[][] readGrid(DataInputStream in) throws IOException {
    int length = in.readInt();
    byte[][] grid = length < 0 ? null : new byte[length][];
    for (int i = 0; i < length; i++) {
      grid[i] = readBytes(in);
    }
    return grid;
  }
}
