package unnamed;

public final class Vector3 {

  public int z = 0;
  public int y = 0;
  public int x = 0;

  /**
   * When resetExisting is true the vector is zeroed first, so the call replaces it instead of
   * adding.
   */
  public final void add(int x, int y, int z, boolean resetExisting) {
    if (resetExisting) {
      this.z = 0;
      this.y = 0;
      this.x = 0;
    }
    // Components wrap silently on int overflow; no range is checked.
    this.x = this.x + x;
    this.y = this.y + y;
    this.z = this.z + z;
  }

  public final void addVector(Vector3 other, boolean resetExisting) {
    // Other's components are read before any reset, so addVector(this, true) leaves the vector
    // unchanged.
    add(other.x, other.y, other.z, resetExisting);
  }
}
