// ActionQueue: the sound player. Plays /sound<id>.mid on one worker thread; a failed player is dropped silently.
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ActionQueue implements Runnable {
  public GameCanvas canvas;
  private Player player;
  /**
   * Holds -1 whenever nothing is playing; set only by the worker thread once a player has actually
   * started.
   */
  int playingId = -1;
  private int pendingId = -1;
  /**
   * Bumped by both add and clear, so the worker can tell whether a newer request arrived while it
   * was loading.
   */
  private int requests;

  public ActionQueue(GameCanvas canvas) {
    this.canvas = canvas;
    new Thread(this).start();
  }

  public synchronized void add(int id) {
    // Id 0 loops forever, so asking for it again while it already plays and nothing is queued
    // would only restart it.
    if (id == 0 && playingId == 0 && pendingId < 0) {
      return;
    }
    pendingId = id;
    requests++;
    notify();
  }

  public synchronized void clear() {
    pendingId = -1;
    requests++;
    stop();
  }

  public void run() {
    while (true) {
      int id;
      int request;
      synchronized (this) {
        while (pendingId < 0) {
          try {
            wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        id = pendingId;
        pendingId = -1;
        // Snapshot of the counter; compared again after the slow load.
        request = requests;
        stop();
      }
      Player p = null;
      try {
        InputStream in = getClass().getResourceAsStream("/sound" + id + ".mid");
        p = Manager.createPlayer(in, "audio/midi");
        p.realize();
        p.prefetch();
        if (id == 0) {
          p.setLoopCount(-1);
        }
        synchronized (this) {
          // A mismatch means add or clear ran meanwhile, so this player is never started and is
          // closed below instead.
          if (request == requests) {
            player = p;
            playingId = id;
            p.start();
            p = null;
          }
        }
      } catch (Throwable t) {
        synchronized (this) {
          // Matches only when start threw after the player was installed, so the half-started
          // state is reset.
          if (player == p) {
            player = null;
            playingId = -1;
          }
        }
      }
      if (p != null) {
        close(p);
      }
    }
  }

  private void stop() {
    if (player != null) {
      close(player);
      player = null;
    }
    playingId = -1;
  }

  private static void close(Player p) {
    try {
      p.stop();
    } catch (Throwable t) {
    }
    try {
      p.close();
    } catch (Throwable t) {
    }
  }
}
