package unnamed;

/**
 * Holds a grid cell, a tick range and a value.
 */
public final class PlayEvent {

  public short col;
  public short row;
  public int startTick;
  public int endTick;
  public int value;

  public PlayEvent(short col, short row, int startTick, int endTick, int value) {
    this.col = col;
    this.row = row;
    this.startTick = startTick;
    this.endTick = endTick;
    this.value = value;
  }
}
