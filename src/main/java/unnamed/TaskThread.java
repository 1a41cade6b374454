/*
 * Runs one numbered job on its own thread after an optional delay. A new TaskThread sets
 * cancelRequested and yields until the running thread clears current.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

public final class TaskThread extends Thread {

  public static volatile TaskThread current;

  public static int task;
  public static int delay;
  public static volatile boolean cancelRequested;

  public TaskThread(int task, int delay) {
    if (current != null) {
      cancelRequested = true;
      while (current != null) {
        yield();
      }
    }
    current = this;
    TaskThread.task = task;
    TaskThread.delay = delay;
    cancelRequested = false;
    start();
  }

  public final void run() {
    if (delay > 0) {
      waitMillis(delay);
    }
    switch (task) {
      default:
        break;

      case 1:
        NFLMidlet.instance.quit();
        break;

      case 2:
        GameMain.preloadAssets();
        break;

      case 3:
        GameMain.loadGameData();
        break;
    }
    current = null;
  }

  /**
   * Waits on the current thread's monitor, so a notify on it ends the wait early; exceptions are
   * swallowed.
   */
  public static final void waitMillis(int millis) {
    synchronized (current) {
      try {
        current.wait(millis);
      } catch (Exception e) {
      }
    }
  }

  public static final boolean isCancelled() {
    // When no cancel is pending it pauses 1 ms on each poll.
    if (!cancelRequested) {
      waitMillis(1);
      return false;
    }
    return true;
  }
}
