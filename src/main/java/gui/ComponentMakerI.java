package gui;

import java.awt.Component;

/**
 * This is implemented by the window that builds the component shown for each list item, such as
 * the register table of a slave's tab.
 */
public interface ComponentMakerI {
    /**
     * Builds the component for a list item.
     *
     * @param item the list item, e.g. a slave id.
     * @return the new component.
     */
    public Component makeComponent(String item);

    /**
     * Brings a component built by makeComponent up to date with its data.
     *
     * @param comp the component.
     */
    public void updateComponent(Component comp);
}
