package unnamed;

/**
 * Holds one player's slot in a play: a grid cell, a route, a lineup role and flags.
 */
public final class PlayEvent {

  public short col;
  public short row;
  public int routeIndex;
  public int role;
  public int flags;

  public PlayEvent(short col, short row, int routeIndex, int role, int flags) {
    this.col = col;
    this.row = row;
    this.routeIndex = routeIndex;
    this.role = role;
    this.flags = flags;
  }
}
