/*
 * Tests the tips window and the merging of bundled tips into the workspace tip file. The first
 * test opens the window by command, then calls the page's JavaScript functions addTips,
 * reloadtips, delTips and closeWindow, checking both their answers and UserTips.txt in the
 * workspace root. The second calls CompareTips.compareTips directly on Tips.txt. It temporarily
 * appends a line to the bundle's own Tips.txt and writes the original bytes back in a finally
 * block.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.ui.action.CompareTips;

public class TipsTest {
	/**
	 * Tip files are read and written in the workspace root folder on disk.
	 */
	private static final File WORKSPACE = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();

	private static Browser find(Shell shell) {
		return (Browser) UI.findByClass(shell, Browser.class);
	}

	@Test
	public void tipsWindowListsAddsDeletesReloadsAndCloses() throws Exception {
		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.ui.tips", null);
		Shell shell = UI.findShell("开发秘籍");
		assertFalse(UI.window().getShell().isEnabled());
		Browser page = find(shell);
		UI.waitUntil("tips shown", 10000, () -> ((Double) page.evaluate("var t = document.getElementById('tips'); return t ? t.children.length : 0")) > 0);
		assertTrue(((String) page.evaluate("return document.body.textContent")).contains("Alt+F1"));

		File userTips = new File(WORKSPACE, "UserTips.txt");
		assertEquals("1001", page.evaluate("return addTips('my own tip 我的')"));
		assertEquals("my own tip 我的", Files.readAllLines(userTips.toPath()).get(0));
		assertEquals("1002", page.evaluate("return addTips('my own tip 我的')"));
		assertEquals("1002", page.evaluate("return addTips('Alt+F1 打开交流平台，把问题和截图发给我们。')"));
		// While logged in, the [user] prefix is replaced by the account name; the finally block
		// logs out so the login does not outlast this check.
		assertEquals("1001", UserAuthService.login(AccountTest.USER, "secret1").getRspcode());
		try {
			assertEquals("1001", page.evaluate("return addTips('[user] 喜欢 tips')"));
		} finally {
			UserAuth.destroyUserAuth();
		}
		assertEquals(AccountTest.USER + " 喜欢 tips", Files.readAllLines(userTips.toPath()).get(0));

		JSONArray all = new JSONArray((String) page.evaluate("return reloadtips()"));
		assertEquals(AccountTest.USER + " 喜欢 tips", all.get(0));
		assertEquals("my own tip 我的", all.get(1));
		assertTrue(all.contains("Alt+F1 打开交流平台，把问题和截图发给我们。"));
		assertFalse(all.toString().contains("/*"));

		// delTips takes the tip as the page shows it, wrapped in its div, and removes only that
		// line from the file.
		assertEquals("1001", page.evaluate("return delTips('<div>my own tip 我的</div>')"));
		assertEquals(List.of(AccountTest.USER + " 喜欢 tips"), Files.readAllLines(userTips.toPath()));

		// setTimeout defers closeWindow, so the shell is disposed after execute() has returned
		// rather than inside it.
		page.execute("setTimeout(closeWindow, 0)");
		UI.waitUntil("tips window closed", 5000, shell::isDisposed);
		assertTrue(UI.window().getShell().isEnabled());
	}

	@Test
	public void mergePutsMissingBundledTipsFirstAndLeavesAnUpToDateFile() throws Exception {
		File tips = new File(WORKSPACE, "Tips.txt");
		Files.write(tips.toPath(), "a tip of the user\r\n".getBytes(StandardCharsets.UTF_8));
		CompareTips.compareTips();
		List<String> lines = Files.readAllLines(tips.toPath());
		assertEquals("Ctrl+P 切换到边看边改视图，保存即可在浏览器中看到效果。", lines.get(0));
		assertEquals("a tip of the user", lines.get(lines.size() - 1));
		assertFalse(lines.toString().contains("/*"));
		// An old timestamp reveals whether the second merge rewrote the file; a file already up to
		// date must stay untouched.
		tips.setLastModified(1000);
		CompareTips.compareTips();
		assertEquals(1000, tips.lastModified());

		File bundled = new File(FileLocator.toFileURL(Platform.getBundle("com.prirovio.ui").getEntry("Tips.txt")).getPath());
		byte[] given = Files.readAllBytes(bundled.toPath());
		try {
			// Appends a tip padded with spaces to the bundled file; two merges must add it trimmed
			// and only once.
			Files.write(bundled.toPath(), " a padded tip \r\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
			CompareTips.compareTips();
			CompareTips.compareTips();
			assertEquals(1, Files.readAllLines(tips.toPath()).stream().filter("a padded tip"::equals).count());
		} finally {
			Files.write(bundled.toPath(), given);
		}
	}
}
