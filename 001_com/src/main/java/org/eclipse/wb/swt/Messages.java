/*
 * On first class load, NLS fills the public static String fields from the
 * org.eclipse.wb.swt.messages bundle.
 */
package org.eclipse.wb.swt;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "org.eclipse.wb.swt.messages"; //$NON-NLS-1$
	public static String SWTResourceManager_ErrorMessage;
	private Messages() {}
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }
}
