/*
 * Callbacks a window gives ButtonPanel for help, resetting and Apply.
 */
package gui;

import java.awt.event.ActionListener;

interface ButtonPanelInterface {
  String getHelpResource();
  void resetFields();
  ActionListener getApplyActionListener();
}
