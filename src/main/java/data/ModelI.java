/*
 * Common interface for list-backed models: item count, selected item by name, data copies and a
 * generic property setter.
 */
package data;

import java.util.ArrayList;

public interface ModelI
{
    public int getModelNumber();
    public String getSelectedModelItem();
    public void setSelectedModelItem(String selected);
    public ArrayList getCopyAllData();
    public Object getCopyDataItem(String id);

    public void setProperty(String str, Object object);

}
