/*
 * Draws each list cell as the parent renderer does, with the spectrum colour, a bold font when
 * variance exists and a tooltip, then adds a two-pixel black border. Its tooltip puts a hint about
 * the K key where the parent shows the name.
 */
package evrato.quickviz;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;

/**
 * Extension of <code>QVSpectrumRenderer</code> that adds a black 
 * two-pixel border and an explanation of the function of 'K' (letter <b>K</b>).
 * </p>
 * @see QVSpectrumRenderer
 */
public class QVUniqueSpectrumRenderer extends QVSpectrumRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The parent sets colour, font and tooltip; its call to getTooltip reaches the override
		// below, so that tooltip is the one shown.
		super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
		
		// Set after the parent call because the parent sets the cell border on each call, which
		// would replace this one.
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
		
		return this;
	}
	
	@Override
	public String getTooltip(QVSpectrum object)
	{
		SpectrumView spectrum = object.getSpectrumView();
		String output = "<html><p style=\"font-size:90%\">";
		
		output += " <i>Press 'K' to permanently <b>K</b>eep and set a name</i>";
		
		// An empty unit string is shown as "Unitless".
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
		
		// The cast relies on comesFromAladin meaning the origin is an AladinOrigin.
		if(spectrum.comesFromAladin())
		{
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

}
