package gui;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table event that carries a code for the panel that shows the table. Code 2: the table
 * matches the stored settings again, so there is nothing to apply.
 */
@SuppressWarnings( "serial" )
public class MyTableModelEvent extends TableModelEvent {
  private final int code;

  public MyTableModelEvent(TableModel source, int code) {
    super(source);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
