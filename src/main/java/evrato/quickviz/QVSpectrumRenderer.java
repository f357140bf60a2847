package evrato.quickviz;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer which accepts QVSpectrum objects and paints them in the
 * color of the spectrum. In addition to this:</p> 
 * <ul>
 * <li>it adds <code>ToolTip</code> describing the main characteristic of the spectrum;</li>
 * <li>it prints underlined <code>QVAnnotation</code>'s combinations (i.e. their label).</li>
 * </p><p>
 * @see QVListRenderer
 * @see QVAnnotationRenderer
 */
public class QVSpectrumRenderer extends DefaultListCellRenderer implements QVListRenderer
{

	/** The font attributes for the annotations combinations labels. */
	private Map<TextAttribute, Object> mapFont = new Hashtable<TextAttribute, Object>();
	
	
	/**
	 * Builds a new <code>QVSpectrumRenderer</code>.
	 */
	public QVSpectrumRenderer()
	{
		// The underline attribute is stored once here; every font derived for an annotation cell
		// picks it up through deriveFont.
		mapFont.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_TWO_PIXEL);
	}
	
	/**
	 * Returns a label that explains the spectrum. Actually, it extensively uses
	 * HTML+CSS to generate the label. The returned string starts with <code>
	 * \<html\></code> and ends with <code>\</html\></code> so that you do not
	 * have to do it yourself.</p>
	 * @param object Spectrum to describe.
	 * @return String containing the tooltip, with HTML tags.
	 */
	public String getTooltip(QVSpectrum object)
	{
		SpectrumView spectrum = object.getSpectrumView();
		String output = "<html><p style=\"font-size:90%\">";
		
		output += " <b>Name:</b> " + spectrum.getName();
		
		// An empty unit string is shown as "Unitless" so the line is never left blank.
		if(spectrum.getSpectralUnit().getUnit().equals(""))
		{
			output += "<br> <b>Spectral units:</b> Unitless";
		}
		else
		{
			output += " <br><b>Spectral units:</b> " + spectrum.getSpectralUnit().getUnit();
		}
		
		if(spectrum.getIntensityUnit().getUnit().equals(""))
		{
			output += "<br> <b>Intensity units:</b> Unitless";
		}
		else
		{
			output += "<br> <b>Intensity units:</b> "+spectrum.getIntensityUnit().getUnit();
		}
		
		if(spectrum.comesFromAladin())
		{
			// The cast relies on comesFromAladin() being true only for spectra whose origin is an
			// AladinOrigin.
			output += "<br> <b>Source plane:</b> " + ((AladinOrigin) spectrum.getOrigin()).getLabel();
		}
		
		if(spectrum.hasVariance())
		{
			output += "<br> <b>Variance:</b> available";
		}
		else
		{
			output += "<br> <b>Variance:</b> unavailable";
		}
		
		output += "<br> <b>Type:</b> spectrum";
		
		output += "</p></html>";
		
		return output;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The parent resets text, colours, font and border from the list on every call, so bold or
		// underline set for an earlier cell does not carry over.
		super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
		
		if(object instanceof QVSpectrum)
		{
			QVSpectrum qvobject = (QVSpectrum) object;
			SpectrumView spectrum = qvobject.getSpectrumView();

			// Spectrum color
			setForeground(spectrum.getColor());
			
			int font_parameter = Font.PLAIN;
			
			// Spectrum variance present?
			if(spectrum.hasVariance())
			{
				// Bold marks spectra that carry variance; others keep the list's plain font.
				font_parameter |= Font.BOLD;
				setFont(new Font(getFont().getName(), font_parameter, getFont().getSize()));
			}
			
			// Adding ToolTip
			this.setToolTipText(getTooltip(qvobject));

		}
		else
		{
			this.setToolTipText(null);
		}
		
		// If the item is an annotation
		if(object instanceof QVAnnotation)
		{
			// deriveFont keeps the current family, style and size and only adds the underline.
			Font font = getFont().deriveFont(mapFont);
			setFont(font);
		}
		
		return this;
	}

}
