package evrato.quickviz;

import cds.aladin.AladinData;
import cds.aladin.AladinException;

import java.util.Hashtable;
import java.util.Iterator;

import nom.tam.fits.Header;
import nom.tam.fits.HeaderCardException;

/**
 * Helpers that copy FITS header keywords from an Aladin plane into a 2D header string or a Header
 * object.
 */
public class FITSHeaderManagement {

	/**
	 * Create header of FITS data as an image.
	 * @param source the input FITS data.
	 * @return a string containing the header.
	 * @throws AladinException
	 */
	public static String create2DHeader(final AladinData source)
		throws AladinException {

		// Mandatory keywords are written first, in the order SIMPLE, BITPIX, NAXIS, NAXIS1,
		// NAXIS2, EXTEND. NAXIS is always forced to 2 because the result is a single image.
		String output = "";
		final Hashtable<String, String> header = source.seeFitsKeys();
		final Iterator<String> headerIterator = header.keySet().iterator();
		String key = "SIMPLE";
		if (header.containsKey(key)) {
			output += key + " = " + header.get(key) + "\n";
		}

		key = "BITPIX";
		if (header.containsKey(key)) {
			output += key + " = " + header.get(key) + "\n";
		}

		key = "NAXIS";
		output += key + " = 2" + "\n";

		key = "NAXIS1";
		if (header.containsKey(key)) {
			output += key + " = " + header.get(key) + "\n";
		}

		key = "NAXIS2";
		if (header.containsKey(key)) {
			output += key + " = " + header.get(key) + "\n";
		}

		key = "EXTEND";
		if (header.containsKey(key)) {
			output += key + " = " + header.get(key) + "\n";
		}

		// Remaining keys follow in Hashtable order, which is unspecified. Third-axis keywords,
		// XTENSION and those already written are skipped, ignoring case.
		while (headerIterator.hasNext()) {
			key = headerIterator.next();
			if (!key.equalsIgnoreCase("SIMPLE")
				&& !key.equalsIgnoreCase("BITPIX")
				&& !key.equalsIgnoreCase("NAXIS")
				&& !key.equalsIgnoreCase("NAXIS1")
				&& !key.equalsIgnoreCase("NAXIS2")
				&& !key.equalsIgnoreCase("EXTEND")
				&& !key.equalsIgnoreCase("CUNIT3")
				&& !key.equalsIgnoreCase("CTYPE3")
				&& !key.equalsIgnoreCase("CRVAL3")
				&& !key.equalsIgnoreCase("CDELT3")
				&& !key.equalsIgnoreCase("CD3_3")
				&& !key.equalsIgnoreCase("CD3_1")
				&& !key.equalsIgnoreCase("CD3_2")
				&& !key.equalsIgnoreCase("CD1_3")
				&& !key.equalsIgnoreCase("CD2_3")
				&& !key.equalsIgnoreCase("CRPIX3")
				&& !key.equalsIgnoreCase("CROTA3")
				&& !key.equalsIgnoreCase("NAXIS3")
				&& !key.equalsIgnoreCase("XTENSION")) {
				output += key + " = " + header.get(key) + "\n";
			}
		}

		return output;
	}

	/**
	 * Copies a header for another one.
	 * @param source the input FITS data.
	 * @param destHeader the output header.
	 * @throws AladinException
	 * @throws HeaderCardException
	 */
	public static void copyHeader(final AladinData source, final Header destHeader)
		throws AladinException, HeaderCardException {

		final Hashtable<String, String> header = source.seeFitsKeys();
		final Iterator<String> headerIterator = header.keySet().iterator();

		while (headerIterator.hasNext()) {
			final String key = headerIterator.next();

			// Each value is typed by trying int, then double, then logical, then string. For example
			// "16" becomes an int, "1.5E3" a double, "T" a logical and "'DEG'" a string.
			try {
				final int valueInt = Integer.parseInt(header.get(key));
				destHeader.addValue(key, valueInt, "");
			} catch (NumberFormatException e1) {
				try {
					final double valueDouble = Double.parseDouble(header.get(key));
					destHeader.addValue(key, valueDouble, "");
				} catch (NumberFormatException e2) {
					final String value = header.get(key).trim();
					if (value.equals("T") || value.equals("F"))
						destHeader.addValue(key, value.equals("T"), "");
					else
						destHeader.addValue(key, header.get(key), "");
				}
			}
		}
	}

	/**
	 * Removes every space and every single and double quote, e.g. "'DEG  '" becomes "DEG".
	 */
	public static String formatFitsStringValue(String value) {
		return value.replace(" ", "").replace("'", "").replace("\"", "");
	}
}
