/*
 * Lets the tips page add a tip through the addTips JavaScript function. addTips takes the first
 * argument as the tip and swaps a leading [user] marker for the current user name. It rejects the
 * tip with "1002" if an equal line exists in the bundled Tips.txt of the starters bundle or in
 * UserTips.txt at the workspace root. Otherwise it rewrites UserTips.txt with the new tip first,
 * returning "1001".
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;
import com.prirovio.core.auth.UserAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 开发秘籍的增加插件
 *
 */
public class TipsEditerAddnewFunction extends BrowserFunction{

	private static final String FUNCTION_NAME = "addTips";

	public TipsEditerAddnewFunction(final TipsEditerUI tipsEditerUI)
	{
		super(tipsEditerUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(tipsEditerUI.getBrowser(), FUNCTION_NAME) {
			public Object function(Object[] arguments)
			{
				return addTips(arguments);
			}
		};
	}

	/**
	 * 往开发秘籍文件中增加记录
	 * @param arguments
	 */
	public Object addTips(Object[] arguments){
		String newtips="";
				
		// With no argument the tip is the empty string, which is checked and stored like any other
		// text.
		if (arguments != null && arguments.length > 0){
			newtips = arguments[0].toString();
		}
		
		if(newtips.startsWith("[user]")){
			// replace swaps every occurrence, not only the leading one: for user bob, "[user] a
			// [user]" becomes "bob a bob".
			newtips = newtips.replace("[user]", UserAuth.getUsername());
		}
		//往开发秘籍文件中增加记录
		try{
			Bundle bundle = Platform.getBundle("com.prirovio.starters");
			File file = new File(FileLocator.toFileURL(bundle.getResource("Tips.txt")).getFile()); 
			ResourcesPlugin.getPlugin();  
			final URI url = ResourcesPlugin.getWorkspace().getRoot().getRawLocationURI();
			File userfile = new File(new File(url).getPath()+"/UserTips.txt");
			// The user file is created empty on first use, so the read below cannot fail for lack
			// of it.
			if(!userfile.exists()){
				userfile.createNewFile();
			}
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			List<String> tipslist=new ArrayList<String>();
			String lineTxt = null;
			while((lineTxt = bufferedReader.readLine()) != null){
				if(lineTxt.indexOf("/*")==0){
						continue;
				}
				
				// The stored line is compared untrimmed with the trimmed tip, so input " abc "
				// matches a line "abc", but a stored "abc " matches nothing.
				if(lineTxt.equals(newtips.trim())){
					read.close();
					return "1002";
				}
				tipslist.add(lineTxt);
			}
			read.close();
			
			
			InputStreamReader userread = new InputStreamReader(new FileInputStream(userfile), "utf-8");
			BufferedReader userbufferedReader = new BufferedReader(userread);
			List<String> usertipslist=new ArrayList<String>();
			lineTxt = "";
			while((lineTxt = userbufferedReader.readLine()) != null){
				if(lineTxt.indexOf("/*")==0){
						continue;
				}
				
				if(lineTxt.equals(newtips.trim())){
					userread.close();
					return "1002";
				}
				usertipslist.add(lineTxt);
			}
			userread.close();
			
			
			// The new tip goes first, so the newest user tip heads the file. Every line, kept
			// blank lines included, ends with "\n".
			StringBuffer buf=new StringBuffer();
			buf.append(newtips.trim());
			buf.append("\n");
			for(String s:usertipslist){
				buf.append(s);
				buf.append("\n");
			}
			// The file is recreated and written whole as UTF-8, replacing its earlier content.
			userfile.delete();
			userfile.createNewFile();
			FileOutputStream fos = new FileOutputStream(userfile);     
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "utf-8"));   
			pw.write(buf.toString().toCharArray());     
			pw.flush();     
			pw.close();     
			fos.close();   
			return "1001";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tip could not be read or saved.
		return "999";
	}
}
