package com.prirovio.ui.action;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.widgets.Menu;

/**
 * Puts the encoding submenu (EncodeMenu) into a menu each time the menu is filled.
 */
public class EncodeMenuContribution extends ContributionItem {

	@Override
	public void fill(Menu menu, int index) {
		new EncodeMenu().fill(menu, index);
	}

	@Override
	public boolean isDynamic() {
		return true;
	}
}
