package evrato.quickviz;

/**
 * Name and position (RA, DEC in degrees) of an object shown in the Aladin catalog.
 */
public final class Tag {
  private final String name;
  private final double ra;
  private final double dec;

  public Tag(String name, double ra, double dec) {
    this.name = name;
    this.ra = ra;
    this.dec = dec;
  }

  public String getName() {
    return name;
  }

  public double getRA() {
    return ra;
  }

  public double getDEC() {
    return dec;
  }
}
