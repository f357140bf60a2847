package evrato.quickviz;

import cds.astro.Unit;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public abstract class SpectrumModel {
	protected WCSCalibration calibration;

	public SpectrumModel (WCSCalibration calibration) {
		this.calibration = calibration;
	}

	public void setCalibration(WCSCalibration calibration) {
		this.calibration = calibration;
	}

	public WCSCalibration getCalibration() {
		return calibration;
	}

	abstract public double get (int index);
	abstract public double getMinIntensity();
	abstract public double getMaxIntensity();
	abstract public double getMean();
	abstract public double getStd();
	abstract public void set (int index, double value);
	abstract public int length();

	final public double getMinSpectral() {
		// On an inverted axis index 0 carries the largest spectral value, so the minimum sits at
		// the last index.
		if (!(calibration.spectralAxisInverted())) return indexToSpectral (0);
		else return indexToSpectral (length() - 1);
	}

    public double getMaxSpectral() {
        if (!(calibration.spectralAxisInverted())) return indexToSpectral (length() - 1);
        else return indexToSpectral (0);
    }

	/**
	 * Renvoie une valeur exprimee dans l'unites desiree.
	 * @throws QuickVizException si la conversion est impossible.
	 **/
	final public double get (int index, Unit unit) throws QuickVizException {
		Unit intensityUnit = calibration.getIntensityUnit();

		// Exception :
		if (!(unit.isCompatibleWith(intensityUnit))) {
			throw new QuickVizException("QVCalibratedArray.get(int, Unit): cannot convert "
				+ intensityUnit.getUnit() + " to " + unit.getUnit());
        }

        // NaN marks a missing sample and is returned without unit conversion.
        double value = get (index);
		if (Double.isNaN(value)) return value;
		else {
			// The converted value is read back from the caller's unit object, whose value is
			// overwritten as a side effect.
			intensityUnit.setValue (value);
			Unit.convertUnit (intensityUnit, unit);
			return unit.getValue();
		}
	}

	/**
	 * Fixe une valeur d'intensite exprimee dans l'unites desiree.
	 * @throws QuickVizException si la conversion est impossible.
	 **/
	final public void set (int index, double value, Unit unit) throws QuickVizException {
		Unit intensityUnit = calibration.getIntensityUnit();

		//Exception :
		if(!(unit.isCompatibleWith(intensityUnit))) {
			throw new QuickVizException("QVCalibratedArray.set(int, double, Unit): cannot convert "
								+ unit.getUnit() + " to " + intensityUnit.getUnit());
        }


		if (Double.isNaN(value)) set (index, value);
		else {
			// The caller's unit object has its value overwritten here.
			unit.setValue (value);
			Unit.convertUnit (unit, intensityUnit);
			set (index, intensityUnit.getValue());
		}
	}

	final public void reset (double value) {
		for (int k=0; k<length(); k++) set (k, value);
	}

	final public void reset (double value, Unit unit) throws QuickVizException {
		for (int k=0; k<length(); k++) set (k, value, unit);
	}

	/**
	 * Renvoie vrai si l'index est sur cette courbe.
	 **/
	final public boolean isIn (double index) {
		// Half-open range [0, length()); fractional indexes count, e.g. 9.5 is in a spectrum of
		// length 10 but 10 is not.
		if ( 0 <= index && index < length() ) return true;
		else return false;
	}

	final public double indexToSpectral (int index) {return calibration.indexToSpectral (index);}

	/**
	 * @throws QuickVizException si la conversion est impossible.
	 **/
	final public double indexToSpectral (int index, Unit unit) throws QuickVizException {
		Unit spectralUnit = calibration.getSpectralUnit();
 		if (!(unit.isCompatibleWith(spectralUnit))) {
 			throw new QuickVizException("QVCalibratedArray.indexToSpectral(int, Unit): cannot convert "
							   					+ spectralUnit.getUnit() + " to " + unit.getUnit());
		}
		spectralUnit.setValue (indexToSpectral (index));
		Unit.convertUnit (spectralUnit, unit);
		return unit.getValue();
	}

	final public double spectralToIndex (double value) {
		return calibration.spectralToIndex (value);
	}

	final public double spectralToIndex (double value, Unit unit) throws QuickVizException {
		Unit spectralUnit = calibration.getSpectralUnit();

		// Exception :
  		if( !(spectralUnit.isCompatibleWith(unit))) {
  			throw new QuickVizException("QVCalibratedArray.spectralToIndex(double, Unit): cannot convert "
						   					+ unit.getUnit() + " to " + spectralUnit.getUnit());
        }

		// The caller's unit object has its value overwritten. The returned index may be fractional
		// and outside 0..length()-1.
		unit.setValue (value);
		Unit.convertUnit (unit, spectralUnit);
		return spectralToIndex (spectralUnit.getValue());
	}

	/**
	 * Retourne l'intersection d'un interval d'index et du domaine du spectre.
	 * Si il n'y a pas d'intersection renvoie null.
	 **/
	final public Point intersection (Point range) {
		// The cases assume range.x <= range.y. With length 10: (3,7) is kept, (-2,15) becomes
		// (0,9), (-3,4) becomes (0,4), (5,20) becomes (5,9), and (12,15) or (-5,-1) give null.
		if( range.x >= 0 && range.x <= (length() - 1) &&
			range.y >= 0 && range.y <= (length() - 1) ) return new Point (range.x, range.y);

		else if ( range.x <= 0 && range.y >= 0 &&
			range.x <= (length() - 1) && (length() - 1) <= range.y) return new Point (0, length() - 1);

		else if ( range.y >= 0 && range.y <= (length() - 1) ) return new Point (0, range.y);
		else if ( range.x >= 0 && range.x <= (length() - 1) ) return new Point (range.x, length() - 1);
		else return null;
	}

	/**
	 * Convertit un intervale de frequence en intervale d'index. Contrairement à la méthode
	 * selectedIndexRange, elle donne la 1/2 pixel non inclus contenant en partie la plage spectrale
	 * referencee. L'objet en sortie signale que la plage doit etre etendue de 1/2 pixel de plus
	 * que la surface engendree par les index (intersectionSpectralRange et selectedIndexRange).
	 * Renvoie null si la plage de frequence en entree ne recouvre pas du tout le spectre (en tenant
	 * compte du demi pixel).
	 * @throws @see spectralToIndex
	 **/
	final public Point getSurroundedSpectralRange(Point2D.Double range, Unit rangeUnit)
												  throws QuickVizException {
		Point output = null;
		int x, y;
		double tempx, tempy;

		tempx = spectralToIndex(range.x, rangeUnit);
		tempy = spectralToIndex(range.y, rangeUnit);

		// Null only when both ends lie below 0 or both lie at or beyond length(). A range that
		// overhangs one side is kept here and clipped later by intersection.
		if( !((tempx < length() || tempy < length()) &&
			(tempx >= 0 || tempy >= 0)) ) return null;

		if( !(calibration.spectralAxisInverted()) ) {
			// Le decoupage est naturel.
			if (Math.abs((int)Math.floor(tempx) - tempx) <= 0.0000000001) {
				x = (int)Math.floor(tempx);
			} else {
				x = (int)Math.ceil(tempx);
			}

			// The end snaps to the last index at or below tempy with the same tolerance, e.g. 4.7
			// gives 4 and 4.99999999999 gives 5.
			if (Math.abs((int)Math.ceil(tempy) - tempy) <= 0.0000000001) {
				y = (int)Math.ceil(tempy);
			} else {
				y = (int)Math.floor(tempy);
			}
		}
		else {
			// Decoupage inverse.
			if (Math.abs((int)Math.floor(tempy) - tempy) <= 0.0000000001) {
				x = (int)Math.floor(tempy);
			} else {
				x = (int)Math.ceil(tempy);
			}

			if(Math.abs((int)Math.ceil(tempx) - tempx) <= 0.0000000001) {
				y = (int)Math.ceil(tempx);
			} else {
				y = (int)Math.floor(tempx);
			}
		}

		// x > y when the range falls between two neighbouring samples, e.g. tempx 2.2 and tempy
		// 2.8 give 3 and 2; the result is null then.
		if (x <= y) output = new Point (x, y);

		return output;
	}

	/**
	 * @throws QuickVizException
	 **/
	 public Point selectedIndexRange (Point2D.Double range, Unit rangeUnit) throws QuickVizException {
		Point output = null;
		Point surrounded;
		surrounded = getSurroundedSpectralRange (range, rangeUnit);
		// The surrounded range may overhang the spectrum; intersection clips it to 0..length()-1.
		if (surrounded != null) output = intersection (surrounded);
		return output;
	}

	/**
	 * @throws QuickVizException
	 **/
	public List<Integer> selectedIndexes(Point2D.Double range, Unit rangeUnit)
										 throws QuickVizException {
		ArrayList<Integer> output = new ArrayList<Integer>();
		Point indexes = null;

		indexes = selectedIndexRange(range, rangeUnit);

		if (indexes != null) {
			// L'intersection est non nulle :
			for (int j=indexes.x; j<=indexes.y; j++) output.add(j);
		}
		return output;
	}

	/**
	 * @throws QuickVizException
	 */
	public List<Integer> selectedIndexes(List<Point2D.Double> ranges,
								 List<Unit> rangeUnits) throws QuickVizException {
		if(ranges.size() != rangeUnits.size()) {
			throw new QuickVizException("CalibratedArray.selectedIndexes: range list and range unit " +
								"list must have the same size");
		}

		ArrayList<Integer> output = new ArrayList<Integer>();
		Point indexes = null;

		// Test des unites :
		for(int i=0; i<ranges.size() - 1; i++) {
			if (!(rangeUnits.get(i).isCompatibleWith(rangeUnits.get(i+1)))) {
				throw new QuickVizException("CalibratedArray.selectedIndexes: cannot convert " +
									   rangeUnits.get(i).getUnit() + " to " +
									   rangeUnits.get(i+1).getUnit());
			}
		}

		// Indexes are appended range by range, neither sorted nor deduplicated, so overlapping
		// ranges repeat indexes.
		for(int i=0; i<ranges.size(); i++) {
			indexes = selectedIndexRange(ranges.get(i), rangeUnits.get(i));
			if (indexes != null) {
				// L'intersection est non nulle :
				for (int j=indexes.x; j<=indexes.y; j++) output.add(j);
			}
		}

		return output;
	}

	public abstract boolean hasVariance();

	public abstract double getMinVariance() throws QuickVizException;

	public abstract double getMaxVariance() throws QuickVizException;

	public abstract double getVariance (int position) throws QuickVizException;

	public abstract  void setVariance (double[] array) throws QuickVizException;

	public abstract void setVariance (int position, double value) throws QuickVizException;
}
