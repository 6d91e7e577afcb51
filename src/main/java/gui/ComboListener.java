/*
 * On every combo action, clears the status bar, ignores an empty selection, and copies the
 * selected item into the model. The copy happens only when the item differs from the model's
 * current, non-empty selection. newSelect records whether the last event changed the model.
 */
package gui;

import data.ModelI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Listener that passes a new combo selection to the model.
 */
public class ComboListener implements ActionListener {

  JComboBox combo;
  ModelI bmodel;
  StatusBar statusBar;
  boolean newSelect = false;
  String comboforpanel;
  String itemsel;
  String indexsel;
  EditSlavesD.LeafSubPanel panel;

  ComboListener(EditSlavesD.LeafSubPanel panel, JComboBox combo, ModelI bmodel, StatusBar statusBar) {
    this.panel = panel;
    this.combo = combo;
    this.bmodel = bmodel;
    this.statusBar = statusBar;
    comboforpanel = " COMBO [" + combo.getName() + "] (combo listener) " + panel.toString();
    itemsel = "\tSelected combo item [";
    indexsel = "] combo selected index [";
  }

  @Override
public String toString() {
    return "ComboListener";
  }

  /**
   * actionPerformed
   * Called when action occurs
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    String item = null;
    // Reset on each event, so true only when this event updated the model.
    newSelect = false;

    if (statusBar != null) {
      statusBar.clear();
    }
    item = (String) combo.getSelectedItem();
    int index = combo.getSelectedIndex();
    // Guard against {selected = null, index = -1} and NullPointerException
    if (item == null || index == -1) {
      return;
    }

    setSharedItemIfNew();
  }

  private void setSharedItemIfNew() {
    String newItem = (String) combo.getSelectedItem();
    String test1 = bmodel.getSelectedModelItem();
    String item = newItem;

    // When the model has no current selection (empty string), the model is left unchanged.
    if (test1.equals("")) {
      return;
    }

    // Re-selecting the item the model already holds causes no update.
    if (item.equals(test1)) {
      return;
    }

    // Otherwise proceed with resetting selected slave in model
    if (!test1.equals("")) {
      newSelect = true;
      // newSelect is set before the model is changed, so it stays true even if the setter throws.
      bmodel.setSelectedModelItem(newItem);
    } else {
      if (combo.getName().equals("slaves")) {
        throw new IllegalStateException(CommonResources.getGuiRes().getString("illgslavesel"));
      }
    }
  }

}
