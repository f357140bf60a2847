package evrato.quickviz;

import cds.astro.Unit;

/**
 * <code>QVAnnotation</code> wraps an {@link Annotation} into
 * {@link QuickViz} framework.
 * <p><code>QVAnnotation</code> enables <code>Annotation</code> to:</p>
 * <ul>
 * <li>be spectral-dependent</li>
 * <li>be an element of a QuickViz list</li>
 * </ul>
 */

public class QVAnnotation extends QVListObject
        implements SpectralDependent {
    /**
     * Every method delegates to this annotation, so a null annotation makes each call throw
     * NullPointerException.
     */
    private Annotation annotation;

    /**
     * Constructs a QuickViz annotation from an {@link Annotation}. The
     * resulting <code>QVAnnotation</code> will be an object able to be used
     * in QuickViz.
     *
     * @param annotation the annotation to wrap and transform
     */

    public QVAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public double getMinSpectralValue() {
        return annotation.getMinSpectralValue();
    }

    public double getMaxSpectralValue() {
        return annotation.getMaxSpectralValue();
    }

    public Unit getSpectralUnit() {
        return annotation.getSpectralUnit();
    }

    /**
     * Returns annotation name.
     */

    @Override
    public String toString() {
        // Returns whatever the annotation reports as its name, null included.
        return annotation.getName();
    }
}
