/*
 * Builds the tips window. The constructor resolves template/tips.html from the UI bundle to a file
 * URL, fills the given shell with a composite and a WebKitBrowser at the shell's size, focuses the
 * browser and opens the shell. After each completed page load, the progress listener registers the
 * five function objects of this package on the browser. It then pushes the current tips into the
 * page through the page's loadTips function. TipsCloseFunction reads the shell field, and every
 * function object reaches the browser through getBrowser.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.WebKitBrowser;
import com.prirovio.ui.UiActivator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * 开发秘籍编辑器
 *
 * 采用webkit浏览器实现。加载本地的内置界面ui进行显示，支持增删查，数据存储在Tips.txt和UserTips.txt文件
 */
public class TipsEditerUI {
	/**
	 * Package-visible so TipsCloseFunction can re-enable its parent and close it.
	 */
	Shell shell;
	private Composite composite;

	public static boolean userinfoShow = false;
	/**
	 * @wbp.parser.entryPoint
	 */
	public Composite getComposite() {
		return composite;
	}

	private WebKitBrowser browser;
	public void setBrowser(WebKitBrowser browser) {
		this.browser = browser;
	}

	public WebKitBrowser getBrowser() {
		return browser;
	}

	/**
	 * Points to this instance, because inside the anonymous listener below "this" means the
	 * listener.
	 */
	public TipsEditerUI tipsEditerUI;
	/**
	 * Stays empty if resolving the page fails, and the browser is then given that empty URL.
	 */
	public String tipsEditerUrl="";
	public TipsEditerUI(Shell shell)
	{
		this.shell = shell;
		
		this.tipsEditerUI = this;
		try {
			tipsEditerUrl = FileLocator.toFileURL(UiActivator.getDefault().getBundle().getResource("template/tips.html")).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The composite must exist first, because the browser is created as its child. Both take
		// the shell's size at this moment, and nothing here resizes them later.
		createUIComposite();
		createBrowser();
		browser.forceFocus();
		shell.open();
	}
	
	
	
	public void createBrowser(){
		browser=new WebKitBrowser(composite, SWT.NONE);
		browser.setUrl(tipsEditerUrl);
		browser.setJavascriptEnabled(true);
		browser.setEnabled(true);
		browser.setBounds(0, 0, this.shell.getSize().x, this.shell.getSize().y);
		// Runs on every completed load, so reloading the page registers the functions again and
		// resends the tips.
		browser.addProgressListener(new ProgressListener()
		{
			@Override
			public void completed(ProgressEvent event)
			 {
				tipsEditerUI.setBrowser(browser);
				
				new TipsEditerGetAllFunction(tipsEditerUI);
				new TipsCloseFunction(tipsEditerUI);
				new TipsEditerAddnewFunction(tipsEditerUI);
				new TipsEditerDelFunction(tipsEditerUI);
				new TipsEditerReloadFunction(tipsEditerUI);
				
				try {
					Bundle bundle = Platform.getBundle("com.prirovio.starters");
					String lineTxt = null;
					List<String> tipslist=new ArrayList<String>();
					ResourcesPlugin.getPlugin();  
					final URI url = ResourcesPlugin.getWorkspace().getRoot().getRawLocationURI();
					File userfile = new File(new File(url).getPath()+"/UserTips.txt");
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
					JSONArray obj=new JSONArray();
					obj.addAll(tipslist);
					System.out.println(obj.toString());
					// The JSON text is put straight into the script, e.g. loadTips(["mine","Use
					// F5"]), so the page receives an array, not a string.
					browser.execute("loadTips("+obj+")");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			 
			 @Override
			public void changed(ProgressEvent event)
			 {
			 }
		});
	}

	/**
	 * Create the composite holding the browser.
	 */
	private void createUIComposite() {
		
		composite = new Composite(shell, 4);
		composite.setBounds(0, 0, this.shell.getSize().x, this.shell.getSize().y);
	}
}
