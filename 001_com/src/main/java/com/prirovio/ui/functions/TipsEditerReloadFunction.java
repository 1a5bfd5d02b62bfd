/*
 * Lets the tips page re-read all tips through the reloadtips JavaScript function. reloadtips
 * collects the lines of UserTips.txt at the workspace root, if that file exists, and then those of
 * the bundled Tips.txt. It returns them as a JSON array string, or null after printing an I/O
 * error. TipsEditerUI runs the same reading when the page first loads.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 开发秘籍重新加载
 *
 */
public class TipsEditerReloadFunction extends BrowserFunction{

	private static final String FUNCTION_NAME = "reloadtips";

	public TipsEditerReloadFunction(final TipsEditerUI tipsEditerUI)
	{
		super(tipsEditerUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(tipsEditerUI.getBrowser(), FUNCTION_NAME) {
			public Object function(Object[] arguments)
			{
				return reloadtips(arguments);
			}
		};
	}
	
	//从开发秘籍文件中重新加载Tips,返回json
	
	public Object reloadtips(Object[] arguments){
		try{
			Bundle bundle = Platform.getBundle("com.prirovio.starters");
			String lineTxt = null;
			List<String> tipslist=new ArrayList<String>();
			ResourcesPlugin.getPlugin();  
			final URI url = ResourcesPlugin.getWorkspace().getRoot().getRawLocationURI();
			File userfile = new File(new File(url).getPath()+"/UserTips.txt");
			// A missing user file just means no user tips; unlike the add and delete paths, it is
			// not created here.
			if(userfile.exists()){
				InputStreamReader userread = new InputStreamReader(new FileInputStream(userfile), "utf-8");
				BufferedReader userbufferedReader = new BufferedReader(userread);
				while((lineTxt = userbufferedReader.readLine()) != null){
					if(lineTxt.indexOf("/*")==0||"".equals(lineTxt.trim())){
						continue;
					}
					tipslist.add(lineTxt);
				}
				userread.close();
			}
			// The bundled tips are added after the user tips, so the page lists user tips first,
			// and lines found in both files appear twice.
			File file = new File(FileLocator.toFileURL(bundle.getResource("Tips.txt")).getFile()); 
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			while((lineTxt = bufferedReader.readLine()) != null){
				if(lineTxt.indexOf("/*")==0||"".equals(lineTxt.trim())){
					continue;
				}
				tipslist.add(lineTxt);
			}
			read.close();
			// Serialising escapes quotes and backslashes in each line, e.g. ["mine","Use F5"].
			JSONArray obj=new JSONArray();
			obj.addAll(tipslist);
			return obj.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
