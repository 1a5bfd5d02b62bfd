/*
 * Exposes an "openurl" function to JavaScript in the UserInfoUI browser that opens a given http or
 * https address in the system browser. The constructor registers this object and an anonymous
 * BrowserFunction under the same name; the anonymous one forwards its arguments to OpenURL, which
 * returns "1001" after calling browse and null otherwise.
 */
package com.prirovio.ui;

import com.aptana.core.util.StringUtil;
import com.aptana.swt.webkitbrowser.BrowserFunction;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class OpenURLFunction extends BrowserFunction {
	public static final String FUNCTION_NAME="openurl";
	public OpenURLFunction(UserInfoUI userLoginUI) {
		super(userLoginUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(userLoginUI.getBrowser(),"openurl"){
			
			@Override
			public Object function(Object[] arguments) {
				return OpenURL(arguments);
			}
		};
	}
	
	/**
	 * Opens the first argument as a URL in the system browser.
	 */
	protected Object OpenURL(Object[] arguments){
		 Desktop desktop= Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		 if (Desktop.isDesktopSupported()&&desktop.isSupported(Desktop.Action.BROWSE))
		 {		
			 try{
				 String url="";
				 // Only the first argument is used; a null or missing argument leaves the URL
				 // empty, which returns null.
				 if(arguments!=null&&arguments.length>0&&arguments[0]!=null){
					 url=arguments[0].toString();
				 }
				if(!StringUtil.isNotBlank(url)){
					return null;
				}else{
					URI u=new URI(url);
					if(!isWebScheme(u.getScheme())){
						return null;
					}
					desktop.browse(u);
					return "1001";
				}
			 } catch (URISyntaxException e){
				e.printStackTrace();
				return null;
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		 }else{
			 return null;
		 }
	}

	private static boolean isWebScheme(String scheme){
		return "http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme);
	}
}
