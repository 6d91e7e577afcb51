/*
 * Assembles the panel groups that fill the tabs of an editing dialog. It uses the frame, dialog
 * and resources that set stores in static fields, so set must run before any create method. Each
 * create*Panels method returns one flat Object[] group: BranchSubPanel headings, each a title plus
 * an HTML intro built from guiRes strings, followed by the panel and table-panel objects for that
 * branch. The create*Tab methods place those groups as the rows of an Object[][], one row per
 * group. cRes.getMultiFlag() adds extra entries: the slaves-connected table, the delete-all-slaves
 * panel and the environment-register group appear only when it is true.
 */
package gui;

import data.SlaveSettings;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JFrame;

class PanelsForTabs {

  /**
   * Owning frame for every panel built here; all four statics hold whatever the latest set call
   * passed.
   */
  private static JFrame parent;
  /**
   * Taken from cRes in set and never assigned separately; it supplies every localized title and
   * intro text used below.
   */
  private static ResourceBundle guiRes;
  private static CommonResources cRes;
  private static Window dialog;

  /**
   * guiRes is read from cRes here, so cRes must not be null.
   */
  static void set(JFrame parent, CommonResources cRes, Window dialog) {
    PanelsForTabs.parent = parent;
    PanelsForTabs.cRes = cRes;
    guiRes = cRes.getGuiRes();
    PanelsForTabs.dialog = dialog;
  }

  public static Object[][] createServerTab() {
    Object[][] obj = new Object[1][3];
    // Replaces the preallocated three-slot row with the returned array, so the row holds 3 entries
    // without the multi flag and 4 with it.
    obj[0] = createEditSlavesConnectionPanels();
    return obj;
  }

  static Object[] createEditSlavesConnectionPanels() {
    // Empty intro text for the leading "Edit" heading.
    String helpFile = "";
    // Built once and placed after the two headings in both branches below.
    EditSlavesConnectionPanel connectionPanel =
	new EditSlavesConnectionPanel(parent,
				      guiRes.getString("leaf_interface"),
				      "Apply",
				      dialog,
				      cRes);
    Object[] notMulti;

    // Multi mode adds the slaves-connected table and a second intro sentence about selecting
    // slaves.
    if (cRes.getMultiFlag()) {
      // Intro strings are wrapped in html and p tags, so the heading label renders them as HTML.
      String addE = "<html><p>" +
	  guiRes.getString("interfaceintro") +
	  guiRes.getString("interfaceintro_slavesel") +
	  "</p></html> ";
      String branch = guiRes.getString("branch_interface");
      SlaveSettings settings = cRes.getSlaveSettingsData();
      String cHTML = "editslavesconnectedleaf.html";
      // Model, table and panel are chained: the table wraps the model and the shared
      // SlaveSettings, and the CommonTablePanel wraps the table together with the cHTML name.
      SlavesConnectedTableModel slaveConnectedTableModel =
	  new SlavesConnectedTableModel(parent, cRes);
      SlavesConnectedTable sTable =
	  new SlavesConnectedTable(slaveConnectedTableModel, parent, settings,
				   cRes);
      CommonTablePanel connectedTable =
	  new CommonTablePanel(parent,
			       guiRes.getString("leaf_slavesconnected"),
			       "Apply",
			       dialog,
			       sTable,
			       cHTML,
			       false,
			       cRes);
      // Entry order in every group is the "Edit" heading, then the branch heading, then the leaf
      // panels.
      notMulti = new Object[]{
	  new EditSlavesD.BranchSubPanel("Edit", helpFile),
	  new EditSlavesD.BranchSubPanel(branch, addE),
	  connectionPanel,
	  connectedTable
      };
    } else {
      String addE = "<html><p>" +
	  guiRes.getString("interfaceintro") +
	  "</p></html> ";
      String branch = guiRes.getString("branch_interface");
      notMulti = new Object[]{
	  new EditSlavesD.BranchSubPanel("Edit", helpFile),
	  new EditSlavesD.BranchSubPanel(branch, addE),
	  connectionPanel
      };
    }
    return notMulti;
  }

  public static Object[][] createLogTab() {
    // As in createServerTab, row 0 is replaced by the returned three-entry array.
    Object[][] obj = new Object[1][3];
    obj[0] = createLogPanels();
    return obj;
  }

  static Object[] createLogPanels() {
    String helpAdd = "";
    LogPanel logPanel = new LogPanel(parent,
				     guiRes.getString("leaf_log"),
				     "Apply",
				     dialog,
				     cRes);

    String addE = "<html><p>" +
	guiRes.getString("logintro") + "</p></html> ";
    String branch = guiRes.getString("branch_log");
    return new Object[] {
	new EditSlavesD.BranchSubPanel("Edit", helpAdd),
	new EditSlavesD.BranchSubPanel(branch, addE),
	logPanel
    };
  }

  /**
   * Rows are filled in order: slave panels, single-slave register panels, environment registers
   * (multi only), and misc panels last. i counts the filled rows, so misc lands at index 3 in
   * multi mode and at index 2 otherwise. Each row is replaced by its group's array, so the
   * 10-column allocation does not limit it.
   */
  static Object[][] createSimTab() {
    Object[][] obj;
    int i = 0;
    if (cRes.getMultiFlag()) {
      obj = new Object[4][10];
      obj[i++] = createEditSlavePanels();
      obj[i++] = createEditASlavePanels();
      obj[i++] = createEditEnvPanels();
    } else {
      obj = new Object[3][10];
      obj[i++] = createEditSlavePanels();
      obj[i++] = createEditASlavePanels();
    }
    obj[i] = createEditMiscPanels();
    return obj;
  }

  /**
   * Only this first group of the simulation tab starts with an "Edit" heading; the later groups
   * begin directly with their branch heading.
   */
  static Object[] createEditSlavePanels() {
    String helpAdd = "";
    String addE = "<html><p>"+guiRes.getString("slavesintro")+"</p></html>";
    String branch = guiRes.getString("branch_slaves");
    AddSlavePanel addSlave =
      new AddSlavePanel(parent,
                        guiRes.getString("leaf_addslave"),
                        "Add", dialog, cRes);
    DeleteSlavePanel delSlave =
      new DeleteSlavePanel(parent,
                           guiRes.getString("leaf_delslave"),
                           "Delete", dialog, cRes);
    // Stays null outside multi mode and is placed in the array only in the multi branch, so no
    // null entry reaches the result.
    DeleteAllSlavesPanel delAllSlaves = null;
    if (cRes.getMultiFlag()) {
      delAllSlaves =
        new DeleteAllSlavesPanel(parent,
                                 guiRes.getString("leaf_delallslave"),
                                 "Delete", dialog, cRes);
    }

    // Both tables below share this SlaveSettings object and cRes.
    SlaveSettings settings = cRes.getSlaveSettingsData();
    String cHTML = "mapaddr.html";
    AddrMapTableModel addrMapTableModel =
        new AddrMapTableModel(parent, cRes);
    AddrMapTable aTable = new AddrMapTable(addrMapTableModel,
                                           parent, settings, cRes);
    // Address-map table panel, built like the connected table with mapaddr.html as its page name.
    CommonTablePanel addrMapTable =
        new CommonTablePanel(parent,
                             guiRes.getString("leaf_addmap"),
                             "Apply", dialog, aTable,
                             cHTML, true, cRes);

    String bHTML = "32-64bit.html";
    BigValTableModel bigvalTableModel =
	new BigValTableModel(parent, cRes);
    BigValTable bTable =
	new BigValTable(bigvalTableModel, parent, settings, cRes);
    // Same construction for the 32/64-bit value table.
    CommonTablePanel bigvalTable =
	new CommonTablePanel(parent,
			     guiRes.getString("leaf_bigval"),
			     "Apply",
			     dialog,
			     bTable,
			     bHTML,
			     true,
			     cRes);


    // Multi mode yields 7 entries, with delAllSlaves after delSlave; otherwise there are 6.
    Object[] editSlavePanels = null;
    if (cRes.getMultiFlag()) {
      editSlavePanels = new Object[] {
        new EditSlavesD.BranchSubPanel("Edit", helpAdd),
        new EditSlavesD.BranchSubPanel(branch, addE),
        addSlave,
        delSlave,
        delAllSlaves,
        addrMapTable,
        bigvalTable
      };
    } else {
      editSlavePanels = new Object[] {
        new EditSlavesD.BranchSubPanel("Edit", helpAdd),
        new EditSlavesD.BranchSubPanel(branch, addE),
        addSlave,
        delSlave,
        addrMapTable,
        bigvalTable
      };
    }
    return editSlavePanels;
  }

  /**
   * Register-editing group: the branch heading, then the add, delete, delete-all and
   * statement-editing panels, with no "Edit" heading.
   */
  static Object[] createEditASlavePanels() {
    String addE = "<html><p>"+guiRes.getString("aslaveintro")+"</p></html> ";
    String branch = guiRes.getString("branch_aslave");
    AddRegPanel addRegister =
      new AddRegPanel(parent, guiRes.getString("leaf_addreg"),
                      "Add", dialog, cRes);
    DeleteRegisterPanel delRegister =
      new DeleteRegisterPanel(parent,
                              guiRes.getString("leaf_delreg"),
                              "Delete", dialog, cRes);
    DeleteAllRegistersPanel delAllRegisters =
      new DeleteAllRegistersPanel(parent,
                                  guiRes.getString("leaf_delallreg"),
                                  "Delete", dialog, cRes);
    EditRegStatementPanel regStatement =
      new EditRegStatementPanel(parent,
                                guiRes.getString("leaf_editregexpr"),
                                "Apply", dialog, cRes);
    return new Object[] {
      new EditSlavesD.BranchSubPanel(branch, addE),
      addRegister,
      delRegister,
      delAllRegisters,
      regStatement
    };
  }

  /**
   * Mirrors createEditASlavePanels with the environment-register panel classes and their own
   * resource keys; createSimTab calls it only in multi mode.
   */
  static Object[] createEditEnvPanels() {
    String addE = "<html><p>"+guiRes.getString("envintro")+"</p></html> ";
    String branch = guiRes.getString("branch_env");
    AddEnvRegPanel addRegister =
      new AddEnvRegPanel(parent, guiRes.getString("leaf_addereg"),
                      "Add", dialog, cRes);
    DeleteEnvRegisterPanel delRegister =
      new DeleteEnvRegisterPanel(parent,
                              guiRes.getString("leaf_delereg"),
                              "Delete", dialog, cRes);
    DeleteAllEnvRegistersPanel delAllRegisters =
      new DeleteAllEnvRegistersPanel(parent,
                                  guiRes.getString("leaf_delallereg"),
                                  "Delete", dialog, cRes);
    EditEnvRegStatementPanel regStatement =
      new EditEnvRegStatementPanel(parent,
                                guiRes.getString("leaf_editeregexpr"),
                                "Apply", dialog, cRes);
    return new Object[] {
      new EditSlavesD.BranchSubPanel(branch, addE),
      addRegister,
      delRegister,
      delAllRegisters,
      regStatement
    };
  }

  /**
   * Last group of the simulation tab: the cycle interval panel and the simulation name panel after
   * the branch heading.
   */
  static Object[] createEditMiscPanels() {
    String addE = "<html><p>" +
	guiRes.getString("editmiscintro") + "</p></html> ";
    String branch = guiRes.getString("branch_misc");
    EditCycleIntervalPanel cp =
      new EditCycleIntervalPanel(parent,
                                 guiRes.getString("leaf_run"),
                                 "Apply", dialog, cRes);
    EditSimNamePanel nameP =
	new EditSimNamePanel(parent,
			     guiRes.getString("leaf_simname"),
			     "Apply", dialog, cRes);

    return new Object[] {
      new EditSlavesD.BranchSubPanel(branch, addE),
      cp,
      nameP
    };
  }

}
