/*
 * Fills the public static String fields with the same-named keys of the com.prirovio.ui.messages
 * bundle when the class is first loaded, through NLS.initializeMessages. The field names are the
 * keys, so renaming a field needs the same rename in each properties file.
 */
package com.prirovio.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS looks up messages.properties and its locale variants in the com/prirovio/ui folder of
	 * the class path.
	 */
	private static final String BUNDLE_NAME = "com.prirovio.ui.messages"; //$NON-NLS-1$
	public static String DiscussControlContribution_0;
	public static String DiscussDialog_0;
	public static String DiscussDialog_1;
	public static String DiscussDialog_10;
	public static String DiscussDialog_11;
	public static String DiscussDialog_2;
	public static String DiscussDialog_3;
	public static String DiscussDialog_4;
	public static String DiscussDialog_8;
	public static String PerspectiveCombo_DevelopmentView;
	public static String PerspectiveCombo_RealTimeView;
	public static String PerspectiveCombo_Suffix;
	public static String PerspectiveCombo_TeamView;
	public static String UserLoginDialog_Cancel;
	public static String UserLoginDialog_EmailStyleError;
	public static String UserLoginDialog_Login;
	public static String UserLoginDialog_LoginFail1;
	public static String UserLoginDialog_Login_Network_Anomaly;
	public static String UserLoginDialog_Password;
	public static String UserLoginDialog_Process;
	public static String UserLoginDialog_Process1;
	public static String UserLoginDialog_RegFail;
	public static String UserLoginDialog_Reg_Network_Anomaly;
	public static String UserLoginDialog_UorPEmpty;
	public static String UserLoginDialog_UserLogin;
	public static String UserLoginDialog_UserName;
	/**
	 * The class is never instantiated; only its static fields are used.
	 */
	private Messages() {}
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }
}
