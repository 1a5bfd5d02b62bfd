package com.prirovio.ui.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CompareTips {
	
	/**
	 * Ensures the workspace file exists before reading it, so a first run starts from an empty
	 * list and adds every bundled tip.
	 */
	public static void compareTips() throws IOException {
		ResourcesPlugin.getPlugin();
		URI url =  ResourcesPlugin.getWorkspace().getRoot().getRawLocationURI(); 
        File workspace = new File(url);   
		// Builds the path by joining the workspace root location and "/Tips.txt".
		File tipsfile = new File(workspace.getPath()+"/Tips.txt");
		if(!tipsfile.exists()){
			tipsfile.createNewFile();
		}
		Bundle bundle = Platform.getBundle("com.prirovio.ui"); //$NON-NLS-1$
		// FileLocator.toFileURL turns the bundle resource URL into a local file URL, so the
		// bundled tips can be opened as an ordinary File.
		File sysfile =  new File(FileLocator.toFileURL(bundle.getResource("Tips.txt")).getFile()); //$NON-NLS-1$
		
		//读取用户工作空间记录
		List<String> usertipslist = new ArrayList<String>();
		// The same lineTxt variable is reused by both read loops below.
		String lineTxt = null; 
		if(tipsfile.exists()){
			   InputStreamReader userread = new InputStreamReader(new FileInputStream(tipsfile), "utf-8");
		       BufferedReader userbufferedReader = new BufferedReader(userread);
		       while((lineTxt = userbufferedReader.readLine()) != null){
		    	   if(lineTxt.indexOf("/*") == 0 || "".equals(lineTxt.trim())) { //$NON-NLS-1$ //$NON-NLS-2$
		    		   continue;
		    	   }
		    	   usertipslist.add(lineTxt);
		       }
		       userbufferedReader.close();
		       userread.close();
		}
		//读取系统记录
		List<String> systipslist = new ArrayList<String>();
		if(sysfile.exists()){
			//读取系统文件
			   InputStreamReader userread = new InputStreamReader(new FileInputStream(sysfile), "utf-8"); //$NON-NLS-1$
		       BufferedReader userbufferedReader = new BufferedReader(userread);
		       while((lineTxt = userbufferedReader.readLine()) != null){
		    	   if(lineTxt.indexOf("/*") == 0 || "".equals(lineTxt.trim())) { //$NON-NLS-1$ //$NON-NLS-2$
		    		   continue;
		    	   }
		    	   systipslist.add(lineTxt);
		       }
		       userbufferedReader.close();
		       userread.close();
		}
		
		//对比
		List<String> newtipslist= new ArrayList<String>();
		for(String s:systipslist){
			// Matching is exact, case-sensitive string equality on whole lines, with the bundled
			// line trimmed as it is stored.
			if(!usertipslist.contains(s.trim())){
				newtipslist.add(s);
			}
		}
		// When every bundled line already exists, the workspace file is left untouched.
		if(newtipslist!=null && !newtipslist.isEmpty()){
			//写入記錄文件
			StringBuffer buf  = new StringBuffer();
			// New tips go to the top, so bundled A, B and workspace B give the order A, B; user
			// lines keep their order after them, joined with CRLF.
			for(String s:newtipslist){
				buf.append(s.trim());
				buf.append("\r\n"); //$NON-NLS-1$
			}
			for(String s:usertipslist){
				buf.append(s);
				buf.append("\r\n"); //$NON-NLS-1$
			}
			// All content is already held in buf, so the old file can be deleted and recreated
			// before the write.
			tipsfile.delete();
			tipsfile.createNewFile();
			FileOutputStream fos = new FileOutputStream(tipsfile); 
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "utf-8")); //$NON-NLS-1$
			pw.write(buf.toString().toCharArray()); 
			pw.flush(); 
			pw.close(); 
			fos.close();
		}
	}

}
