/*
 * Lets the tips page delete a tip through the delTips JavaScript function. delTips parses the
 * first argument as XML with a div root and takes that element's text as the tip. It removes every
 * line equal to it from the bundled Tips.txt. Only if no line matched there does it do the same in
 * UserTips.txt at the workspace root. It returns "1001" when a file was rewritten, and "999" when
 * nothing matched or I/O failed.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXException;

/**
 * 开发秘籍的删除
 *
 */
public class TipsEditerDelFunction extends BrowserFunction{

	private static final String FUNCTION_NAME = "delTips";

	public TipsEditerDelFunction(final TipsEditerUI tipsEditerUI)
	{
		super(tipsEditerUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(tipsEditerUI.getBrowser(), FUNCTION_NAME) {
			public Object function(Object[] arguments)
			{
				return delTips(arguments);
			}
		};
	}
	
	//从开发秘籍文件中删除该条记录
	public Object delTips(Object[] arguments){
		String newtips="";
		// With no argument newtips stays empty, which does not parse as XML.
		if (arguments != null && arguments.length > 0)
			newtips = arguments[0].toString();
		
		String deltips="";
		try
		{
			SAXReader reader=new SAXReader();
			//禁止DOCTYPE声明，防止外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc=reader.read(new StringReader(newtips));
			// getText returns only the div's own text, without child elements: "<div>Use F5</div>"
			// gives "Use F5", and "<div>a<b>c</b></div>" gives "a". If parsing fails, deltips
			// stays empty and only blank lines match below.
			deltips=doc.selectSingleNode("div").getText();
		} catch (DocumentException e1)
		{
			e1.printStackTrace();
		} catch (SAXException e1)
		{
			e1.printStackTrace();
		}
		
		boolean existtips=false;
		boolean existusertips=false;
		//从开发秘籍文件中删除记录
		try{
			Bundle bundle = Platform.getBundle("com.prirovio.starters");
			File file = new File(FileLocator.toFileURL(bundle.getResource("Tips.txt")).getFile()); 
			ResourcesPlugin.getPlugin();  
			final URI url = ResourcesPlugin.getWorkspace().getRoot().getRawLocationURI();
			File userfile = new File(new File(url).getPath()+"/UserTips.txt");
			if(!userfile.exists()){
				userfile.createNewFile();
			}
				
			InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			StringBuffer buf=new StringBuffer();
			
			String lineTxt = null;
			while((lineTxt = bufferedReader.readLine()) != null){
				
				if(lineTxt.equals(deltips)){
					existtips=true;
					continue;
				}
				buf.append(lineTxt);
				buf.append("\n");
			}
			// The bundled file is overwritten at the local path toFileURL returned. Each kept line
			// ends with "\n", whatever separator it had before.
			if(existtips){
				read.close();
				FileOutputStream fos = new FileOutputStream(file);     
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "utf-8"));   
				pw.write(buf.toString().toCharArray());     
				pw.flush();     
				pw.close();     
				fos.close();
				return "1001";
			}
			
			read.close();
			
			// Reached only when the bundled file had no match, so a tip in both files is removed
			// from the bundled file alone.
			buf=new StringBuffer("");
			InputStreamReader userread = new InputStreamReader(new FileInputStream(userfile), "utf-8");
			BufferedReader userbufferedReader = new BufferedReader(userread);
			 lineTxt = "";
			while((lineTxt = userbufferedReader.readLine()) != null){
				
				if(lineTxt.equals(deltips)){
					existusertips=true;
					continue;
				}
				buf.append(lineTxt);
				buf.append("\n");
			}
			// The user file is rewritten only on a match; otherwise it is left as it was.
			if(existusertips){
				userread.close();
				FileOutputStream fos = new FileOutputStream(userfile);     
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "utf-8"));   
				pw.write(buf.toString().toCharArray());     
				pw.flush();     
				pw.close();     
				fos.close();
				return "1001";
			}
			userread.close();
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tip was in neither file, or a file could not be read or written.
		return "999";
	}


}
