package com.prirovio.ui;

public class UserInfoUiHelper {
	/** Whether the user-info popup is showing. */
	public static boolean isshow = false;
}
