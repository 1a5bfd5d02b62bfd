/*
 * Builds a dynamic menu of snippet files from a static table that maps item keys to snippet paths
 * under the user bundles folder, grouped by the plug-in id that must be installed for those items
 * to show. On each fill it makes sure the snippet's ruble folder exists there, copying it from
 * this plug-in's templates/Rubles folder if not, and keeps a one-time snippets.rb.bak beside it.
 * Each item stores its absolute file path as widget data, and the shared selection listener opens
 * that file in an editor.
 */
package com.prirovio.templates.ui;

import com.aptana.core.util.FileUtil;
import com.aptana.core.util.ResourceUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.scripting.model.BundleManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EditorCodeBlocksItem extends ContributionItem  implements  SelectionListener{

	/**
	 * Widget data key under which each menu item keeps the absolute path of its snippet file, read
	 * back in widgetSelected.
	 */
	private final static String DATA_KEY = "url";
	/**
	 * Plug-in id to (item key to snippet path) table; paths are relative to the user bundles
	 * folder and begin with the ruble folder name, and the leading digit of each key fixes the
	 * menu order.
	 */
	private static HashMap<String, HashMap<String,String>> SNIPPETS_BUNDLE_MAP = new HashMap<String, HashMap<String,String>>();
	static 
	{
		// com.prirovio.templates.ui
		HashMap<String,String> snippets_paths_map = new HashMap<String,String>();
		snippets_paths_map.put("1html代码块","/html.ruble/snippets/html_snippets.rb");
		snippets_paths_map.put("2js代码块","/js.ruble/snippets/js_snippets.rb");
		snippets_paths_map.put("3css代码块","/css.ruble/snippets/css_snippets.rb");
		snippets_paths_map.put("5jquery代码块","/jquery.ruble/snippets/jquery_snippets.rb");
		
		SNIPPETS_BUNDLE_MAP.put("com.prirovio.templates.ui",snippets_paths_map);
		
		// com.aptana.editor.php
		HashMap<String,String> php_snippets_paths_map = new HashMap<String,String>();
		php_snippets_paths_map.put("4php代码块","/php.ruble/snippets/php_snippets.rb");
		SNIPPETS_BUNDLE_MAP.put("com.aptana.editor.php",php_snippets_paths_map);
	}
	
	
	@Override
	public void fill(Menu menu, int index) {
		super.fill(menu, index);
		
		// 首先清空
		for (MenuItem item : menu.getItems()) {
			if(!item.isDisposed())
				item.dispose();
		}
		
		// 安装过的bundle所有的menu mapping
		HashMap<String, String> mMaps = new HashMap<String, String>();
		
		// 已配置的插件包名
		Set<String> bundleSet = SNIPPETS_BUNDLE_MAP.keySet();
		
		// 获取用户bundle路径
		BundleManager manager = BundleManager.getInstance();
		String userBundlePath = manager.getUserBundlesPath();
		
		Bundle templateBundle = Activator.getDefault().getBundle();
		URL templateUrl = templateBundle.getEntry("templates/Rubles");
		
		// Entries of plug-ins that are not installed are skipped; if two plug-ins used the same
		// key, the later one visited would replace the earlier path in mMaps.
		for (String bundleId : bundleSet) {
			// 获取bundle
			Bundle bundle = Platform.getBundle(bundleId);
			if(bundle == null){
				continue;
			}
			
			// 获取插件下item配置
			HashMap<String, String> snippets_paths_map = SNIPPETS_BUNDLE_MAP.get(bundleId);
			if(snippets_paths_map != null && !snippets_paths_map.isEmpty()){
				Set<String> keys = snippets_paths_map.keySet();
				for (String itemName : keys) {
					if(StringUtil.isBlank(itemName))continue;
					String path = snippets_paths_map.get(itemName);
					if(StringUtil.isBlank(path))continue;
					
					String itemUrl = userBundlePath + path;
					File file = new File(itemUrl);
					try {
						File parentFile = file.getParentFile();
						// 文件不存在时从模板拷贝整个ruble文件夹
						if(!file.exists()){
							// For "/html.ruble/snippets/html_snippets.rb" the grandparent is the
							// html.ruble folder, so templates/Rubles/html.ruble is copied to the
							// user bundles html.ruble folder.
							File parentParentFile = parentFile.getParentFile();
							File templateFile = new File(ResourceUtil.resourcePathToString(FileLocator.toFileURL(templateUrl)));
							FileUtil.copyDirectiory(templateFile.getAbsolutePath()
									+ "/" + parentParentFile.getName(), parentParentFile.getAbsolutePath());
						}
						
						// 备份snippets配置文件
						File backTargetFile = new File(parentFile.getAbsolutePath() + "/snippets.rb.bak");
						// The backup is made only once; an existing snippets.rb.bak is never
						// overwritten.
						if(!backTargetFile.exists()){
							// Same example: oldPath becomes "/html.ruble/snippets/snippets.rb",
							// looked up as bundles/html.ruble/snippets/snippets.rb in this
							// plug-in.
							String oldPath = path.substring(0, path.lastIndexOf("/")) + "/snippets.rb";
							URL url = templateBundle.getEntry("bundles" + oldPath);
							if(url != null){
								String backUrl = ResourceUtil.resourcePathToString(FileLocator.toFileURL(url));
								Version version = templateBundle.getVersion();
								// The running bundle version inside the resolved path is swapped
								// for a fixed version string, so the lookup targets the path
								// containing that string; the copy happens only when that file
								// exists.
								backUrl = backUrl.replace(version.toString(), "1.0.0.201403170114");
								File backSnippetsFile = new File(backUrl);
								if(backSnippetsFile.exists())
									FileUtil.copyFile(backSnippetsFile, backTargetFile);
							}
						}
					
					} catch (IOException e) {
						e.printStackTrace();
						// An I/O failure drops only this item from the menu.
						continue;
					}
					mMaps.put(itemName,userBundlePath + path);
				}
			}

		}
		
		// 排序
		Set<String> itNames = mMaps.keySet();
		String[] itemNames = itNames.toArray(new String[itNames.size()]);
		Arrays.sort(itemNames, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				// Case-insensitive order; since each key starts with a digit, the menu reads html,
				// js, css, php, jquery.
				return o1.toLowerCase().compareTo(o2.toLowerCase());
			}
		});
		for (String itName : itemNames) {
			MenuItem item = new MenuItem(menu, SWT.CASCADE);
			// Drops the first and last character of the key, so "1html代码块" shows as "html代码".
			item.setText(itName.substring(1,itName.length()-1));
			item.setData(DATA_KEY, mMaps.get(itName));
			item.setEnabled(true);
			item.addSelectionListener(this);
		}
	}

	@Override
	public boolean isDynamic() {
		// Marks the item dynamic so JFace calls fill on every show instead of keeping the earlier
		// items.
		return true;
	}

	public EditorCodeBlocksItem() {
	}
	
	public EditorCodeBlocksItem(String id) {
		super(id);
		
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		Object object = event.getSource();
		if(object instanceof MenuItem){
			MenuItem item = (MenuItem) object;
			String url = item.getData(DATA_KEY).toString();
			if(StringUtil.isNotBlank(url)){
				File file = new File(url);
				// Nothing opens if the file was removed after the menu was filled.
				if(!file.exists())return;
				
				try {
					// The file is opened through EFS as an external file store, so it need not
					// belong to a workspace project.
					IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), EFS.getStore(file.toURI()));
				} catch (PartInitException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
 
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
