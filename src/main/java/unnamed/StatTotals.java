package unnamed;

public final class StatTotals {

  public int points = 0;
  public int yards = 0;
  public int plays = 0;

  /**
   * When resetExisting is true the totals are zeroed first, so the call replaces them instead of
   * adding.
   */
  public final void add(int plays, int yards, int points, boolean resetExisting) {
    if (resetExisting) {
      this.points = 0;
      this.yards = 0;
      this.plays = 0;
    }
    this.plays = this.plays + plays;
    this.yards = this.yards + yards;
    this.points = this.points + points;
  }

  public final void addTotals(StatTotals other, boolean resetExisting) {
    add(other.plays, other.yards, other.points, resetExisting);
  }
}
