package unnamed;

/**
 * Holds a grid cell, a tick range and a value.
 */
public final class PlayEvent {

  public short col;
  public short row;
  public int shapeIndex;
  public int role;
  public int flags;

  public PlayEvent(short col, short row, int startTick, int endTick, int value) {
    this.col = col;
    this.row = row;
    this.shapeIndex = startTick;
    this.role = endTick;
    this.flags = value;
  }
}
