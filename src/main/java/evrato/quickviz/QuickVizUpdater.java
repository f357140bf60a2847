/*
 * Shows a dialog that offers a new version, with a label naming the version, the changelog
 * rendered as HTML in a read-only scroll pane, and Ok and Cancel buttons. The constructor stores
 * the version and changelog, then builds the layout. showDialog displays the dialog and returns
 * the choice that each button records just before it hides the dialog.
 */
package evrato.quickviz;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTMLEditorKit;

public class QuickVizUpdater extends JDialog {
  /**
   * Holds JOptionPane.OK_OPTION or CANCEL_OPTION once a button is pressed; it starts at 0, the
   * same value as OK_OPTION.
   */
  private int choice;
  private String version;
  private String changelog;

  public QuickVizUpdater(JFrame parent, String title, boolean modal, String version,
      String changelog) {
    super(parent, title, modal);
    this.version = version;
    this.changelog = changelog;
    // The window's close control does nothing, so on a modal dialog only the two buttons can end
    // showDialog.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setLocationRelativeTo(parent);
    initComponent();

  }

  private void initComponent() {
    JTextPane logArea = new JTextPane();
    logArea.setEditorKit(new HTMLEditorKit());
    logArea.setEditable(false);
    logArea.setText(changelog);

    JPanel buttonPanel = new JPanel();
    BoxLayout buttonLayout = new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS);
    buttonPanel.setLayout(buttonLayout);

    JButton okButton = new JButton("Ok");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        choice = JOptionPane.OK_OPTION;
        setVisible(false);
      }
    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        choice = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
    });

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.LINE_AXIS));
    labelPanel.add(new JLabel("New QuickViz version (" + version
        + ") is available.\n Do you want to download it?"));

    final JPanel logPanel = new JPanel();
    logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.LINE_AXIS));
    logPanel.add(new JScrollPane(logArea));
    logPanel.setBorder(BorderFactory.createTitledBorder("Change log"));

    // Puts the caret back at the start so the scroll pane shows the top of the changelog.
    logArea.setCaretPosition(0);

    mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    mainPanel.add(labelPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    mainPanel.add(logPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    mainPanel.add(buttonPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(0, 5)));

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    setSize(500, 500);
  }

  /**
   * When modal, setVisible blocks until a button hides the dialog, so the recorded choice is
   * returned; when not modal it returns at once with the current value.
   */
  public int showDialog() {
    setVisible(true);
    return choice;
  }

}
