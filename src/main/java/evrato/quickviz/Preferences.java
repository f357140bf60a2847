package evrato.quickviz;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>Preferences</code> holds preferences for
 * {@link evrato.quickviz.QuickViz QuickViz}. Preferences
 * can be stored in an XML file.
 * <p>XML file format is as follows :</p>
 * <pre><div class="content">
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;quickviz&gt;
 *   &lt;<em>pref1</em>&gt;<em>value1</em>&lt;/<em>pref1</em>&gt;
 *   &lt;<em>pref2</em>&gt;<em>value2</em>&lt;/<em>pref2</em>&gt;
 *   ...
 * &lt;/quickviz&gt;
 * </div>
 * </pre>
 */

public class Preferences {
    private static final String XMLROOT = "quickviz";
    private Document XMLPref;
    private Element XMLRoot;
    private File prefFile;

    /**
     * Constructor of the {@link Preferences Preferences} to hold
     * preferences. If the file is missing from the file system, it is
     * created according to the file name specified as the arg of the Constructor.
     * The structure of the file, if correctly created, is set minimal to be valid.
     * <p><b>Important Note :</b> Preferences file contents is not herein
     * checked ! no DTD (Document Type Definition) checking is done. It means that
     * if the contents are corrupt, preferences might not be available.</p>
     *
     * @param prefFile the file that will hold preferences. Should be non
     *                 <code>null</code>. If <tt>prefFile</tt> does not exist in file system a XML document is
     *                 built from a new one. If the parent directory of <tt>prefFile</tt> does not exist, it is
     *                 created.
     *                 Note that if an error occurs during the construction, the XML preferences is disactivated
     *                 so no preferences can be added or retreived during the session.
     */

    public Preferences(File prefFile) {
        this.prefFile = prefFile;
        // This is null when prefFile has no parent. The directory step is then skipped.
        File prefDir = prefFile.getParentFile();

        // Any failure below, including the QuickVizExceptions thrown here, leaves XMLPref and
        // XMLRoot null. That turns add(), get() and save() into no-ops for the session.
        try {
            if (!prefFile.exists()) {
                if ((prefDir != null) && !prefDir.exists()) {
                    if (!prefDir.mkdirs()) {
                        throw new QuickVizException("the user directory " +
                                prefDir + " cannot be created on the file system");
                    }
                }

                // create a new XML preference file
                DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                DocumentBuilder parser = factory.newDocumentBuilder();
                // The new document holds only the root element.
                XMLPref = parser.newDocument();
                XMLRoot = XMLPref.createElement(XMLROOT);
                XMLPref.appendChild(XMLRoot);
                Constants.logger.info("the preference file " + prefFile +
                        " has been successfully created");

                // save XML preference file
                save();
            } else {
                // open a XML preference file
                DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations so no external entity is resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setExpandEntityReferences(false);
                DocumentBuilder parser = factory.newDocumentBuilder();
                XMLPref = parser.parse(prefFile);
                // This searches the whole tree, so a nested element with the root's name makes the
                // count exceed one and the file is rejected.
                NodeList list = XMLPref.getElementsByTagName(XMLROOT);
                if (list.getLength() != 1) {
                    throw new QuickVizException("the preference file " +
                            prefFile +
                            " looks incorrect (zero or more than one \"" +
                            XMLROOT + "\" node(s) have been found)");
                }
                XMLRoot = (Element) list.item(0);
                Constants.logger.info("the preference file " + prefFile +
                        " has been successfully opened");
            }
        } catch (Exception t) {
            // Both are cleared together, and every method tests them for null before touching the
            // tree.
            XMLPref = null;
            XMLRoot = null;
            Constants.logger.warning(
                    "the preference file has not been loaded. Raised error: " +
                            t.getMessage());
            Constants.logger.warning(
                    "preferences will neither be loaded nor saved during this session");
        }
    }

    /**
     * Appends a new preference on the XML tree branch. If the
     * <code>keyword</code> is already defined in the tree, the associated text
     * is overwritten by <code>value</code>, otherwise it is created and given
     * specified value.
     *
     * @param keyword the id of the preference to add
     * @param value   the text associated to the preference
     * @return <code>true</code> if the preference has been correctly set into
     * the XML tree, <code>false</code> otherwise
     * @see #save()
     */

    public boolean add(String keyword, String value) {
        // set preference node
        boolean added = false;
        if ((XMLRoot != null) && (XMLPref != null)) {
            Element prefNode;
            // This matches at any depth below the root, not only direct children. With duplicates,
            // the first in document order is the one overwritten.
            NodeList list = XMLRoot.getElementsByTagName(keyword);

            if (list.getLength() == 0) {
                try {
                    // createElement throws DOMException for a keyword that is not a valid XML
                    // name. The method then returns false with the tree unchanged.
                    prefNode = XMLPref.createElement(keyword);
                    XMLRoot.appendChild(prefNode);
                } catch (DOMException e) {
                    prefNode = null;
                }
            } else {
                prefNode = (Element) list.item(0);
            }

            // set value
            if (prefNode != null) {
                // Replaces any children of the node with a single text node. The change stays in
                // memory until save() is called.
                prefNode.setTextContent(value);
                added = true;
            }
        }

        return added;
    }

    /**
     * Gets the text of the first node of the XML tree whose name is the
     * arg <code>keyword</code>.
     *
     * @param keyword the id of the preference to get
     * @return the text associated with the preference, or <code>null</code>
     * if no such preference exists.
     */

    public String get(String keyword) {
        String value = null;
        if ((XMLRoot != null) && (XMLPref != null)) {
            try {
                NodeList list = XMLRoot.getElementsByTagName(keyword);
                if (list.getLength() != 0) {
                    // Only the first match is read. An element with no text yields an empty
                    // string, not null.
                    value = ((Element) list.item(0)).getTextContent();
                }
            } catch (DOMException e) {
                value = null;
            }
        }

        return value;
    }

    /**
     * Saves XML tree into the file given to the constructor. If the
     * preference file exists in the file system it is overwritten. If an
     * error occurs, it is caught and logged as a warning.
     */

    public void save() {
        // With preferences disabled nothing is written and any existing file is left as is.
        if (XMLPref != null) {
            Source source = new DOMSource(XMLPref);
            Result result = new StreamResult(prefFile);
            try {
                Transformer xformer = TransformerFactory.newInstance()
                        .newTransformer();
                // Errors here are logged, not thrown, so callers cannot tell whether the write
                // succeeded.
                xformer.transform(source, result);
                Constants.logger.info(
                        "Preferences have been successfully saved in " +
                                prefFile);
            } catch (Exception t) {
                Constants.logger.warning(
                        "Preferences have not been saved. Raised error: " +
                                t.getMessage());
            }
        }
    }
}
