/*
 * Keeps one tab per list item, ordered by numeric id, and links tab selection to the model in both
 * directions. ids mirrors the tabs index for index, so every insert or removal updates both
 * together. The selecting flag is raised around each programmatic tab change, so the change
 * listener forwards only the user's own selections to the model.
 */
package gui;

import data.ModelI;
import data.Settings;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane with one tab a list item (a slave), in id order. The maker builds each tab's
 * component; choosing a tab selects its item in the model.
 */
public class CommonTabbedPane implements TargetItemComponentI {

  private final JTabbedPane tabPane = new JTabbedPane();
  private final ComponentMakerI maker;
  private final ModelI model;
  /** The item id of each tab, in tab order. */
  private final ArrayList<String> ids = new ArrayList<String>();
  private boolean selecting = false;

  public CommonTabbedPane(ComponentMakerI maker, CommonResources cRes, ModelI model) {
    this.maker = maker;
    this.model = model;
    tabPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        int i = tabPane.getSelectedIndex();
        // Skips index -1, which occurs once no tabs remain, and skips an id the model already has
        // selected.
        if (!selecting && i >= 0 && !ids.get(i).equals(CommonTabbedPane.this.model.getSelectedModelItem())) {
          CommonTabbedPane.this.model.setSelectedModelItem(ids.get(i));
        }
      }
    });
  }

  public String toString() {
    return "(CommonTabbedPane)";
  }

  public JTabbedPane getTabPane() {
    return tabPane;
  }

  /**
   * @return the component makeComponent built for the id, or null if there is no such tab.
   */
  public Component getTabComponentForId(String id) {
    int i = ids.indexOf(id);
    return i < 0 ? null : tabPane.getComponentAt(i);
  }

  public void addAllEntries(Object obj, TargetItemComponentI source) {
    if (obj != null) {
      for (Object o : (ArrayList) obj) {
        insertEntry(String.valueOf(((Settings) o).getSlaveId()), source);
      }
    }
  }

  public void insertEntry(Object obj, TargetItemComponentI source) {
    String id = String.valueOf(obj);
    if (ids.contains(id)) {
      return;
    }
    int i = 0;
    // Ids are compared as integers, so "12" goes after "5": with ids 1, 5, 12, inserting 7 stops
    // at index 2 and gives 1, 5, 7, 12. A duplicate id has already returned above.
    while (i < ids.size() && Integer.parseInt(ids.get(i)) < Integer.parseInt(id)) {
      i++;
    }
    ids.add(i, id);
    selecting = true;
    try {
      tabPane.insertTab(id, null, maker.makeComponent(id), null, i);
    } finally {
      selecting = false;
    }
  }

  public void removeEntry(Object obj, TargetItemComponentI source) {
    int i = ids.indexOf(String.valueOf(obj));
    if (i >= 0) {
      ids.remove(i);
      selecting = true;
      try {
        tabPane.removeTabAt(i);
      } finally {
        selecting = false;
      }
    }
  }

  public void removeAllEntries(TargetItemComponentI source) {
    ids.clear();
    selecting = true;
    try {
      tabPane.removeAll();
    } finally {
      selecting = false;
    }
  }

  public void setSelectedListItem(String str) {
    int i = ids.indexOf(str);
    if (i < 0) {
      return;
    }
    selecting = true;
    try {
      tabPane.setSelectedIndex(i);
    } finally {
      selecting = false;
    }
    // The component is refreshed only after its tab is selected, and not at all when the id has no
    // tab.
    maker.updateComponent(tabPane.getComponentAt(i));
  }
}
