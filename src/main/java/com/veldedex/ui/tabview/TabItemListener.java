/*
 * Notification hook called when the user switches to the tab that a component fills.
 */
package com.veldedex.ui.tabview;

public interface TabItemListener {

	void itemSelected();

}
