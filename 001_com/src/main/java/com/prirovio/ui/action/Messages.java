/*
 * Fills the status-line login and logout texts from com.prirovio.ui.action.messages into the
 * same-named fields when the class is first used.
 */
package com.prirovio.ui.action;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.prirovio.ui.action.messages"; //$NON-NLS-1$
	public static String StatusLineManager_ComfirmLogout;
	public static String StatusLineManager_Login;
	public static String StatusLineManager_Logout;
	public static String StatusLineManager_Logout1;
	private Messages() {}
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }
}
