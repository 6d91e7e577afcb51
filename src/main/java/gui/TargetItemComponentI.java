package gui;

/**
 * This is implemented by GUI components that need populating with list items.
 */
public interface TargetItemComponentI {
    /**
     * Inserts a specified Object to the component if not already there.
     *
     * @param obj item to add to the component.
     * @param source component whose list needs coping to this new component.
     */
    public void addAllEntries(Object obj, TargetItemComponentI source);
    
    /**
     * Inserts a specified Object to the component if not already there and sorts the combobox.
     *
     * @param obj item to add to the component.
     * @param source component whose list needs coping to this new component.
     */
    public void insertEntry(Object obj, TargetItemComponentI source);
    
    /**
     * Removes a specified Object from the component list.
     *
     * @param source component whose list needs coping to this new component
     * @param obj item to remove
     */
    public void removeEntry(final Object obj, TargetItemComponentI source);
    
    /**
     * Copies source component list onto the selected component.
     *
     * @param source component whose list needs coping to this new component.
     */
    public void removeAllEntries(TargetItemComponentI source);
    
    /**
     * Takes the item as a String and, unlike the entry methods above, no source component. So it
     * works on this component alone and copies no list.
     */
    public void setSelectedListItem(String str);
}
