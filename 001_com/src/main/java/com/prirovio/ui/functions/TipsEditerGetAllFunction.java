/*
 * Registers a getAllTips JavaScript function for the tips page. Its handler calls
 * ResourceManager.getFile for Tips.txt in the starters bundle, discards the result and returns
 * null to the page.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;

import org.eclipse.wb.swt.ResourceManager;

/**
 * 开发秘籍的获取插件
 *
 */
public class TipsEditerGetAllFunction extends BrowserFunction{

	private static final String FUNCTION_NAME = "getAllTips";

	public TipsEditerGetAllFunction(final TipsEditerUI tipsEditerUI)
	{
		super(tipsEditerUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(tipsEditerUI.getBrowser(), FUNCTION_NAME) {
			public Object function(Object[] arguments)
			{
				return getAllTips(arguments);
			}
		};
	}
	
	//定位开发秘籍文件，不返回内容
	public Object getAllTips(Object[] arguments){
		ResourceManager.getFile("com.prirovio.starters", "/Tips.txt");
		return null;
	}
}
