/*
 * Drives the top-level menu labelled "代码块" and checks what showing it does in the user bundles
 * folder. Showing it must lay out the html and js snippet files and a backup that a later show
 * leaves alone. Choosing an entry must open that snippet file in an editor. A second test reads
 * the platform log and checks that the Android plug-in's paths exist as files and were written
 * there.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

import com.aptana.scripting.model.BundleManager;
import com.prirovio.tools.android.AndroidPlugin;

public class CodeBlocksTest {

	/**
	 * Finds the menu by its exact visible label and fires SWT.Show as opening it would, so that
	 * whatever its show listeners build is in place before the test reads it. No matching label
	 * ends in an AssertionError.
	 */
	private static Menu codeBlocksMenu() {
		for (MenuItem item : UI.window().getShell().getMenuBar().getItems()) {
			if ("代码块".equals(item.getText())) {
				Menu menu = item.getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				return menu;
			}
		}
		throw new AssertionError("no 代码块 menu");
	}

	@Test
	public void menuCopiesTheRublesBacksUpOnceAndOpensTheSnippetFile() throws Exception {
		File html = new File(BundleManager.getInstance().getUserBundlesPath(), "html.ruble/snippets");
		Menu menu = codeBlocksMenu();
		String[] labels = new String[menu.getItemCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = menu.getItem(i).getText();
		}
		assertArrayEquals(new String[] { "html代码", "js代码", "css代码", "jquery代码" }, labels);
		assertTrue(new File(html, "html_snippets.rb").isFile());
		File bak = new File(html, "snippets.rb.bak");
		assertTrue(Files.readString(bak.toPath()).contains("html ruble"));
		// Overwriting the backup and showing the menu again proves that a second show keeps an
		// existing backup.
		Files.writeString(bak.toPath(), "kept");
		menu = codeBlocksMenu();
		assertEquals("kept", Files.readString(bak.toPath()));

		File js = new File(BundleManager.getInstance().getUserBundlesPath(), "js.ruble");
		// Removing the whole js ruble folder checks that the next show recreates its snippet file
		// from nothing.
		Projects.delete(js);
		menu = codeBlocksMenu();
		assertTrue(new File(js, "snippets/js_snippets.rb").isFile());

		// Item 1 is "js代码" in the label order asserted above, so selecting it must open
		// js_snippets.rb.
		menu.getItem(1).notifyListeners(SWT.Selection, new Event());
		assertEquals("js_snippets.rb", UI.window().getActivePage().getActiveEditor().getEditorInput().getName());
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void androidPluginStartsWithTheIdeAndLogsItsPaths() throws Exception {
		String log = Files.readString(Platform.getLogFileLocation().toFile().toPath());
		for (String path : new String[] { AndroidPlugin.ADB_PATH, AndroidPlugin.ANDROID_BASE, AndroidPlugin.IPHONE_BASE }) {
			assertTrue(path, new File(path).isFile());
			assertTrue(path, log.contains(path));
		}
	}
}
