/*
 * Builds a toolbar with three toggle buttons: trace, run slave simulation and serve masters. Each
 * button is tied to property-change listeners that keep its state in step with shared settings.
 * The constructor must call createToolBar before it registers the listeners, because each listener
 * is given a button object, which is null until created. Trace follows the common settings' trace,
 * log-to-file and log-to-window properties as well as the slave settings. The run button also
 * follows the environment data.
 */
package gui;

import data.SlaveSettings;

import misanix.AListPropertyChangeListener;
import misanix.TracePropertyChangeListener;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

class  AToolBar   {


      JToolBar              toolbar;
      JToggleButton         runslavesim;
      JToggleButton         servemasters;
      JToggleButton         trace;
      CommonResources       cRes;
      SlaveSettings         slaveSetsData;


/////////////////////////////  a T o o l B a r
    AToolBar(FrontEnd frontEnd, CommonResources cRes) {

      this.cRes = cRes;
      slaveSetsData = this.cRes.getSlaveSettingsData();
      createToolBar();
      this.cRes.getCommonSettingsData().addPropertyChangeListener(
               "trace",
               new TracePropertyChangeListener(
                            trace, this.cRes
                            ));
      this.cRes.getCommonSettingsData().addPropertyChangeListener(
               "logtofile",
               new TracePropertyChangeListener(
                            trace, this.cRes
                            ));
      this.cRes.getCommonSettingsData().addPropertyChangeListener(
               "logtowin",
               new TracePropertyChangeListener(
                            trace, this.cRes
                            ));
     /*  listen here for changes in slave settings  */
      this.cRes.getSlaveSettingsData().addPropertyChangeListener(
            new AListPropertyChangeListener(
                        servemasters,0,this.cRes.getSlaveSettingsData(), this.cRes));
      // Each slave-settings listener gets its own button and a distinct index (0, 1 or 2) along
      // with the shared settings and resources.
      this.cRes.getSlaveSettingsData().addPropertyChangeListener(
            new AListPropertyChangeListener(
                        runslavesim,1,this.cRes.getSlaveSettingsData(), this.cRes));
      this.cRes.getSlaveSettingsData().addPropertyChangeListener(
            new AListPropertyChangeListener(
                        trace,2,this.cRes.getSlaveSettingsData(), this.cRes));
      // environment changes also update the run slaves button
      this.cRes.getEnvData().addPropertyChangeListener(
            new AListPropertyChangeListener(
                        runslavesim,1,this.cRes.getSlaveSettingsData(), this.cRes));

    } //--------------------------------------------aToolBar (con)

    /**
     * The separator divides trace from the two run controls; rollover is on so button borders show
     * only under the mouse.
     */
    JToolBar createToolBar() {
        toolbar = new JToolBar();
        toolbar.setRollover(true);
        runslavesim = GuiFactory.createToggleB();
        servemasters = GuiFactory.createToggleB();
        trace = GuiFactory.createToggleB();

        toolbar.add(trace);
        toolbar.addSeparator();
        toolbar.add(runslavesim);
        toolbar.add(servemasters);

      return    toolbar;
    }

    /**
     * The accessors return the same button instances that the listeners update.
     */
    JToolBar    getToolBar(){return toolbar;}

    JToggleButton      getETraceC(){return  trace;}
    JToggleButton      getRunSlavesC(){return  runslavesim;}
    JToggleButton      getServeMastersC(){return  servemasters;}

} // end aToolbar
