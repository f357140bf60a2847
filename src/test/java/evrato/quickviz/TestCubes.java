package evrato.quickviz;

import java.io.File;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;

/** Writes the small FITS cubes the Aladin tests load. Cube values are known functions of (x, y, z). */
public class TestCubes {
  public static final int NX = 5, NY = 4, NZ = 12;

  /** Data value of 0-based pixel (x, y) (y from the bottom row) at channel z. */
  public static double data(int x, int y, int z) {
    return 1 + 100 * x + 10 * y + 0.5 * z;
  }

  /** Variance value at the same place. */
  public static double variance(int x, int y, int z) {
    return 0.25 + x + 0.1 * y + 0.01 * z;
  }

  static float[][][] cube(boolean variance) {
    float[][][] c = new float[NZ][NY][NX];
    for (int z = 0; z < NZ; z++)
      for (int y = 0; y < NY; y++)
        for (int x = 0; x < NX; x++)
          c[z][y][x] = (float) (variance ? variance(x, y, z) : data(x, y, z));
    return c;
  }

  static BasicHDU<?> hdu(boolean variance, String extname) throws Exception {
    return hdu(cube(variance), extname);
  }

  static BasicHDU<?> hdu(Object data, String extname) throws Exception {
    BasicHDU<?> hdu = FitsFactory.hduFactory(data);
    Header h = hdu.getHeader();
    h.addValue("CTYPE1", "RA---TAN", "");
    h.addValue("CTYPE2", "DEC--TAN", "");
    h.addValue("CRVAL1", 150.0, "");
    h.addValue("CRVAL2", 2.0, "");
    h.addValue("CRPIX1", 3.0, "");
    h.addValue("CRPIX2", 2.0, "");
    h.addValue("CDELT1", -1 / 3600.0, "");
    h.addValue("CDELT2", 1 / 3600.0, "");
    h.addValue("CUNIT1", "deg", "");
    h.addValue("CUNIT2", "deg", "");
    if (data instanceof float[][]) {
      h.addValue("EXTNAME", extname, "");
      return hdu;
    }
    h.addValue("CTYPE3", "WAVE", "");
    h.addValue("CRVAL3", 500.0, "");
    h.addValue("CRPIX3", 1.0, "");
    h.addValue("CDELT3", 2.0, "");
    h.addValue("CUNIT3", "nm", "");
    h.addValue("BUNIT", "ct", "");
    if (extname != null)
      h.addValue("EXTNAME", extname, "");
    return hdu;
  }

  static File write(File file, BasicHDU<?>... hdus) throws Exception {
    file.delete();
    Fits fits = new Fits();
    for (BasicHDU<?> h : hdus)
      fits.addHDU(h);
    BufferedFile out = new BufferedFile(file.getPath(), "rw");
    fits.write(out);
    out.close();
    return file;
  }

  /** A data cube (or a variance cube) in the primary HDU. */
  public static File writeCube(File file, boolean variance) throws Exception {
    return write(file, hdu(variance, null));
  }

  /** A MUSE-like file: empty primary HDU, then DATA and STAT cubes and a RECIMA image. */
  public static File writeMuse(File file) throws Exception {
    float[][][] data = cube(false);
    // Cube borders are often NaN.
    for (int z = 0; z < NZ; z++)
      data[z][0][0] = Float.NaN;
    return write(file, FitsFactory.hduFactory(new float[0]), hdu(data, "DATA"), hdu(true, "STAT"),
        hdu(cube(false)[0], "RECIMA"));
  }
}
