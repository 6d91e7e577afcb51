package gui;

/**
 * This is implemented by all GUI components that need enabling and selection.
 */
public interface TargetComponentI {
    /**
     * Enables/disables all of the target components.
     *
     * @param brdValue true=enabled, false=disabled.
     */
    public void setTargetEnabled(boolean brdValue);
    
    /**
     * Enables/disables specified target component.
     *
     * @param target target component to Enable/Disable.
     * @param brdValue true=Enable, false=Disable.
     */
    public void setTargetEnabled(final String target, boolean brdValue);
    
    /**
     * Selects/deselects specified target component.
     *
     * @param target target component to select/deselect.
     * @param brdValue true=select, false=deselect.
     */
    public void setTargetSelection(final String target, boolean brdValue);
}
