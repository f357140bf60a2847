/*
 * Mirrors a set of Catalogable objects as circle sources in a single Aladin catalog plane named
 * NAME, and keeps that plane on top of Aladin's plane stack. catalogables maps each object to the
 * source made for it. Each public operation first checks isReady. If the plane has gone,
 * createCatalog rebuilds it, re-adding each mapped tag and carrying over its selection, and the
 * operation then looks its source up again, because the old one belonged to the dropped plane.
 * Changes end with objModified and setOnTop.
 */
package evrato.quickviz;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.aladin.Obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Catalog {
	
	public static final String NAME = "QuickVizCatalog";
	
	private static int SHAPE = Obj.CIRCLE;
	
	private Aladin aladin;
	private AladinData catalog;
	
	/**
	 * Hashtable keys and values can't be null; a key with no source can't be stored.
	 */
	private Map<Catalogable, Obj> catalogables;
	
	public Catalog(final Aladin aladin) {
	
		this.catalog = null;
		
		this.aladin = aladin;
		this.catalogables = new Hashtable<Catalogable, Obj>();
		
		// setOnTop is attempted only after the plane was created.
		if (createCatalog()) setOnTop();
	}
	
	/**
	 * Aladin drops an empty catalog plane when a file is loaded: the plane must still be in the stack.
	 */
	public boolean isReady() {return (this.catalog == null) ? false : this.catalog.isReady() && Arrays.asList(this.aladin.getAladinStack()).contains(NAME);}
	
	/**
	 * Also used to rebuild: the new map is built in temp because catalogables can't be changed
	 * while it is iterated. Entries whose tag is now null or whose addSource fails are dropped. On
	 * the first call the map is empty, so only the plane and its three columns are made.
	 */
	private boolean createCatalog() {
		
		boolean created = false;
		
		try {
			
			this.catalog = this.aladin.createAladinCatalog(Catalog.NAME);
			this.catalog.setName(new String[] {"Name", "RA", "DEC"});
			this.catalog.setDatatype(new String[] {"char", "double", "double"});
			this.catalog.setWidth(new String[] {"20", "20", "20"});
			
			final Map<Catalogable, Obj> temp = new Hashtable<Catalogable, Obj>();
			
			Iterator<Map.Entry<Catalogable, Obj>> it = catalogables.entrySet().iterator();
			
			while (it.hasNext()) {
				
				final Map.Entry<Catalogable, Obj> pair = it.next();
				final Tag tag = pair.getKey().getTag();
				if (tag == null) continue;
				
				try {
					
					final Obj object = this.catalog.addSource(tag.getName(), tag.getRA(), tag.getDEC(), 
							         			     new String[] {tag.getName(), Double.toString(tag.getRA()), Double.toString(tag.getDEC())});
					temp.put(pair.getKey(), object);
					object.setSelected(pair.getValue().isSelected());
					object.setShape(SHAPE);
					
				} catch (AladinException e) {}
			}
			
			catalogables.clear();
			
			it = temp.entrySet().iterator();

			while (it.hasNext()) {
				
				final Map.Entry<Catalogable, Obj> pair = it.next();
				catalogables.put(pair.getKey(), pair.getValue());
			}
			
			Constants.logger.info("Catalog " + NAME + " has been successfully created");
			created = true;
			
		} catch (AladinException e) {
			
			Constants.logger.info("Catalog " + NAME + " has not been successfully created");
		}
		
		return created;
	}
	
	/**
	 * A null tag does nothing. Re-adding a known object first makes the new source, then removeTag
	 * drops the old source and entry, and the old selection moves over. The put comes last so that
	 * removeTag can't remove the new source.
	 */
	public void addTag(final Catalogable cat) {
		
		final Tag tag = cat.getTag();
		
		if (tag != null) {
		
			boolean catalogOk = isReady();
			if (!catalogOk) catalogOk = createCatalog();
			
			if (catalogOk) {
				
				try {
					
					// Aladin's objModified fails on a catalog of exactly one source with no
					// projection yet, so an empty catalog takes its default projection first.
					if (this.catalog.getNbObj() == 0) this.catalog.objModified();
					final Obj object = this.catalog.addSource(tag.getName(), tag.getRA(), tag.getDEC(),
							         			    new String[] {tag.getName(), Double.toString(tag.getRA()), Double.toString(tag.getDEC())});
					object.setShape(SHAPE);
					
					if (catalogables.containsKey(cat)) {
						
						final boolean selected = catalogables.get(cat).isSelected();
						removeTag(cat);
						object.setSelected(selected);
					}
					
					catalogables.put(cat, object);
					this.catalog.objModified();
					
				} catch (AladinException e) {
					
					Constants.logger.info("The tag " + tag.getName() + " cannot be added to the catalog");
				}
				
				setOnTop();
			}
		}
	}

	/**
	 * If rmObj or objModified throws, the map entry stays, so a later call can retry.
	 */
	public void removeTag(final Catalogable cat) {
		
		Obj obj = catalogables.get(cat);
		
		if (obj != null) {
			
			boolean catalogOk = isReady();
			if (!catalogOk) { 
				
				catalogOk = createCatalog();
				if (catalogOk) obj = catalogables.get(cat);
			}
			
			if (catalogOk && (obj != null)) {

				try {
					
					this.catalog.rmObj(obj);
					this.catalog.objModified();
					
					catalogables.remove(cat);
					
				} catch (AladinException e) {}
				
				setOnTop();
			}
		}
	}
	
	/**
	 * Already selected sources are left alone, with no objModified or setOnTop call.
	 */
	public void selectTag(final Catalogable cat) {
		
		Obj obj = catalogables.get(cat);
		
		if (obj != null) {
			
			boolean catalogOk = isReady();
			if (!catalogOk) { 
				
				catalogOk = createCatalog();
				if (catalogOk) obj = catalogables.get(cat);
			}
			
			if (catalogOk && (obj != null) && !obj.isSelected()) {
			
				obj.setSelected(true);
				
				try {
					
					this.catalog.objModified();
					
				} catch (AladinException e) {}
				
				setOnTop();			
			}
		}
	}

	public void unselectTag(final Catalogable cat) {
		
		Obj obj = catalogables.get(cat);
		
		if (obj != null) {
			
			boolean catalogOk = isReady();
			if (!catalogOk) { 
				
				catalogOk = createCatalog();
				if (catalogOk) obj = catalogables.get(cat);
			}
			
			if (catalogOk && (obj != null) && obj.isSelected()) {
			
				obj.setSelected(false);
				
				try {
					
					this.catalog.objModified();
					
				} catch (AladinException e) {}
				
				setOnTop();
			}
		}
	}	
	
	/**
	 * Keys are copied first because removeTag deletes from the map being read.
	 */
	public void clear() {
		
		final List<Catalogable> toBeRemoved = new ArrayList<Catalogable>();
		
		for (final Catalogable cat : catalogables.keySet()) toBeRemoved.add(cat);
		for (final Catalogable cat : toBeRemoved) removeTag(cat);
		
		toBeRemoved.clear();
	}
	
	public void setOnTop() {
		
		boolean catalogOk = isReady();
		if (!catalogOk) catalogOk = createCatalog();
		
		if (catalogOk) {
			
			final String[] planeID = this.aladin.getAladinStack();
			
			// With planes A, B, NAME, C: C is not a folder and the second from top isn't NAME, so
			// NAME is moved onto C and then C onto NAME; if C is a folder, only the second move is
			// issued.
			if (!planeID[planeID.length - 1].equals(NAME)) {
			
				// Queued to Aladin's command thread: a synchronous mv waits for the repaint of the
				// previous one, which the event thread cannot do while it waits.
				try {
					
					if (this.aladin.getAladinData(planeID[planeID.length - 1]).getPlaneType().equals("Folder"))
						this.aladin.execAsyncCommand("mv \"" + planeID[planeID.length - 1] + "\" \"" + NAME + "\"");
					else {
						
						if (!planeID[planeID.length - 2].equals(NAME)) 
							this.aladin.execAsyncCommand("mv \"" + NAME + "\" \"" + planeID[planeID.length - 1] + "\"");
						
						this.aladin.execAsyncCommand("mv \"" + planeID[planeID.length - 1] + "\" \"" + NAME + "\"");
					}
					
				} catch (AladinException e) {}
			}
		}
	}
}
