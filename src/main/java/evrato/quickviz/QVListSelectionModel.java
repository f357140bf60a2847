package evrato.quickviz;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model of the {@link QVList}.
 */
public class QVListSelectionModel extends DefaultListSelectionModel {
}
