/*
 * Groups a bold title label, a value label and a separator label with a check-box menu item that
 * shows or hides all three together. Selecting or clearing the check box calls setVisible, and
 * setVisible also updates the check box, so the menu and the labels stay in step whichever side
 * changes. The getters hand out the Swing components so a container can lay them out.
 */
package evrato.quickviz;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;

public class InformationComponent {
    private static String separatorString = "   ";
    private JLabel label;
    private JLabel value;
    private JLabel separator;
    private JCheckBoxMenuItem checkBox;

    public InformationComponent(String label, String value, String menu) {
        // Uses the default separator of three spaces.
        this(label, value, menu, separatorString);
    }

    public InformationComponent(String label, String value, String menu, String separator) {
        this.label = new JLabel(label);
        this.value = new JLabel(value);
        this.separator = new JLabel(separator);

        this.checkBox = new JCheckBoxMenuItem(menu);
        Font f = this.label.getFont();
        // XOR toggles the bold bit, so a base font that is already bold becomes plain.
        this.label.setFont(f.deriveFont((f.getStyle() ^ Font.BOLD)));

        this.checkBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    InformationComponent.this.setVisible(checkBox.isSelected());
                }});
    }

    protected JLabel getLabel() {
        return label;
    }
    public void setLabelTitle(String title) {
        this.label.setText(title);
    }
    public String getLabelTitle() {
        return this.label.getText();
    }

    protected JLabel getValue() {
        return value;
    }
    public void setValueTitle(String title) {
        this.value.setText(title);
    }
    public String getValueTitle() {
        return this.value.getText();
    }

    protected JLabel getSeparator() {
        return separator;
    }
    public void setSeparatorTitle(String title) {
        this.separator.setText(title);
    }
    public String getSeparatorTitle() {
        return this.separator.getText();
    }

    protected JCheckBoxMenuItem getMenuItem() {
        return this.checkBox;
    }
    public void setMenuTitle(String title) {
        this.checkBox.setText(title);
    }
    public String getMenuTitle() {
        return this.checkBox.getText();
    }

    public void setVisible(boolean visible) {
        this.label.setVisible(visible);
        this.value.setVisible(visible);
        this.separator.setVisible(visible);
        // JCheckBoxMenuItem.setSelected does not fire an ActionEvent, so this does not call back
        // into the listener and loop.
        this.getMenuItem().setSelected(visible);
    }
    public boolean isVisible() {
        // Reports visible if any one of the three labels is visible, even when the others were
        // hidden through the getters.
        if(this.label.isVisible() || this.value.isVisible() || this.separator.isVisible()) {
            return true;
        }
        return false;
    }
}
