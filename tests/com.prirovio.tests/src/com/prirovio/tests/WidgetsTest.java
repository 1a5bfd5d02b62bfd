/*
 * Checks four widgets of the UI plugin in isolation. Each test builds its widget in a fresh child
 * shell of the workbench window and disposes it in a finally block, or, for the dialog, opens it
 * without blocking. The toggle test checks the userClick flag of the selection callback, the
 * button test reads a private icon width, the dialog test presses each of three buttons, and the
 * browser test registers a Java function the page can call.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.prirovio.ui.widget.DefaultBrowserComposite;
import com.prirovio.ui.widget.MobileNotFoundDialog;
import com.prirovio.ui.widget.PrettyButton;
import com.prirovio.ui.widget.PrettyToggleButton;

public class WidgetsTest {

	@Test
	public void toggleFlipsOnAClickAndTellsWhoChangedIt() {
		Shell shell = new Shell(UI.window().getShell());
		try {
			PrettyToggleButton toggle = new PrettyToggleButton(shell, SWT.NONE, null, null);
			List<String> heard = new ArrayList<>();
			toggle.addSelectListener((t, userClick) -> heard.add(t.isSelect() + "/" + userClick));
			// A MouseUp counts as a user click, so the first entry reports true as its second
			// part; setSelect from code reports false.
			toggle.notifyListeners(SWT.MouseUp, new Event());
			toggle.setSelect(false);
			assertEquals(List.of("true/true", "false/false"), heard);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void prettyButtonTakesTheSizeOfANewIcon() {
		Shell shell = new Shell(UI.window().getShell());
		Image small = new Image(shell.getDisplay(), 16, 16), big = new Image(shell.getDisplay(), 32, 32);
		try {
			PrettyButton button = new PrettyButton(shell, SWT.NONE, "button", small);
			button.setIconImage(big);
			assertEquals(32, (int) UI.field(button, "iconWidth"));
		} finally {
			shell.dispose();
			small.dispose();
			big.dispose();
		}
	}

	@Test
	public void mobileNotFoundDialogButtonsCloseIt() {
		for (int id : new int[] { MobileNotFoundDialog.ANDROID_ID, MobileNotFoundDialog.ITUNES_ID, MobileNotFoundDialog.CANCEL_ID }) {
			MobileNotFoundDialog dialog = new MobileNotFoundDialog(UI.window().getShell());
			dialog.setBlockOnOpen(false);
			dialog.open();
			UI.press(UI.findButton(dialog.getShell(), id));
			// getShell() returns null once a JFace window has closed, so null proves the pressed
			// button closed the dialog.
			assertNull(String.valueOf(id), dialog.getShell());
		}
	}

	@Test
	public void browserCompositeFunctionAnswersThePage() {
		Shell shell = new Shell(UI.window().getShell());
		try {
			DefaultBrowserComposite composite = new DefaultBrowserComposite("about:blank", shell, SWT.NONE);
			boolean[] loaded = new boolean[1];
			composite.getBrowser().addProgressListener(new ProgressAdapter() {
				public void completed(ProgressEvent event) {
					loaded[0] = true;
				}
			});
			UI.waitUntil("page", 10000, () -> loaded[0]);
			composite.registerFunction("greet", arguments -> "Hello " + arguments[0]);
			// The Java function receives the JavaScript arguments as an array, and its return
			// value becomes the result of evaluate.
			assertEquals("Hello page", composite.getBrowser().evaluate("return greet('page')"));
		} finally {
			shell.dispose();
		}
	}
}
