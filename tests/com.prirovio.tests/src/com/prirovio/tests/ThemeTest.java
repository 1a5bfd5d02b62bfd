/*
 * Drives DefaultThemeUI with synthetic SWT events instead of real mouse and keyboard input, and
 * reaches its private widgets through UI.field. It covers the first-start flow, which applies a
 * theme, a text font and a brightness and stores them in the UI plugin's preference store. It also
 * covers the menu command that opens the picker as a modal shell, the layout of the brightness
 * row, and the recolouring of an open text editor when a theme tile is clicked. Each test closes
 * the picker with Escape, which disposes its shell and re-enables the parent.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import com.aptana.editor.common.contentassist.ImageSelectWidget;
import com.aptana.theme.ThemePlugin;
import com.prirovio.core.utils.ThemeUtils;
import com.prirovio.ui.DefaultThemeUI;
import com.prirovio.ui.UiActivator;

public class ThemeTest {

	private static String currentTheme() {
		return ThemePlugin.getDefault().getThemeManager().getCurrentTheme().getName();
	}

	/**
	 * Fires KeyUp straight at the shell's listeners, which needs no keyboard focus; the tests show
	 * this event alone is enough, e.g. Escape disposes the shell.
	 */
	private static void key(Shell shell, char c, int stateMask) {
		Event e = new Event();
		e.character = c;
		e.stateMask = stateMask;
		shell.notifyListeners(SWT.KeyUp, e);
	}

	/** The grey patch showing that image. */
	private static ImageSelectWidget patch(Composite root, Object image) {
		// Searches depth first and compares the private image field by identity (==), so it finds
		// a widget only when getImage returns the very object the widget holds.
		for (var c : root.getChildren()) {
			if (c instanceof ImageSelectWidget w && UI.field(w, "image") == image) {
				return w;
			}
			if (c instanceof Composite comp && patch(comp, image) != null) {
				return patch(comp, image);
			}
		}
		return null;
	}

	@Test
	public void firstStartGreyScaleTestAppliesTheThemeAndSavesTheChoice() {
		IPreferenceStore store = UiActivator.getDefault().getPreferenceStore();
		// Clears the stored choice so the run starts with no saved theme; after a choice is made
		// this key must read "true".
		store.setValue(UiActivator.SETTHEMEKEY, "");
		Shell parent = UI.window().getShell();
		DefaultThemeUI ui = new DefaultThemeUI(parent, false);
		Shell shell = UI.field(ui, "shell");
		// The picker is modal over the workbench shell, so the parent stays disabled while it is
		// open.
		assertFalse(parent.isEnabled());
		// Selecting a tile takes a MouseDown; the next button reacts to a MouseUp.
		patch(shell, UiActivator.getImage("icons/theme/light_13.png")).notifyListeners(SWT.MouseDown, new Event());
		UI.<ImageSelectWidget>field(ui, "nextImageWidget").notifyListeners(SWT.MouseUp, new Event());

		assertEquals("绿柔-淡雅", currentTheme());
		assertEquals("Courier New", JFaceResources.getFontRegistry().getFontData(JFaceResources.TEXT_FONT)[0].getName());
		assertEquals(10, JFaceResources.getFontRegistry().getFontData(JFaceResources.TEXT_FONT)[0].getHeight());
		assertEquals("true", store.getString(UiActivator.SETTHEMEKEY));
		assertEquals("绿柔-淡雅", store.getString(UiActivator.SYSTEM_DEFAULT_THEME_KEY));
		assertEquals(String.valueOf(ThemeUtils.getDeviceBright()), store.getString(UiActivator.SYSTEM_DEFAULT_BRIGHT_KEY));
		// The font is stored as name and height joined by a bar, matching the registry values
		// checked above.
		assertEquals("Courier New|10", store.getString("default_fontdata"));

		int shells = UI.display().getShells().length;
		// A second picker opened while one is showing must not add a shell; the shell count is
		// compared before and after.
		new DefaultThemeUI(parent, false);
		assertEquals(shells, UI.display().getShells().length);

		UI.<ImageSelectWidget>field(ui, "monokaiImgWidget").notifyListeners(SWT.MouseDown, new Event());
		assertEquals("Monokai", currentTheme());
		assertTrue(UI.<Composite>field(ui, "monokaiComposite").getVisible());
		// SWT.MOD3 with 'd' must bring back the saved default theme after Monokai was chosen.
		key(shell, 'd', SWT.MOD3);
		assertEquals("绿柔-淡雅", currentTheme());

		key(shell, SWT.ESC, 0);
		assertTrue(shell.isDisposed());
		assertTrue(parent.isEnabled());
	}

	@Test
	public void menuCommandOpensTheSettingsPage() throws Exception {
		List<Shell> before = List.of(UI.display().getShells());
		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.ui.theme", null);
		List<Shell> added = new ArrayList<>(List.of(UI.display().getShells()));
		added.removeAll(before);
		assertEquals(1, added.size());
		Shell shell = added.get(0);
		assertFalse(UI.window().getShell().isEnabled());
		key(shell, SWT.ESC, 0);
		assertTrue(shell.isDisposed());
		assertTrue(UI.window().getShell().isEnabled());
	}

	@Test
	public void settingsPageShowsTheBrightnessRowAndKeepsTheNightTipsOffTheirTile() {
		DefaultThemeUI ui = new DefaultThemeUI(UI.window().getShell(), true);
		Composite row = UI.field(ui, "setBrightComposite");
		for (String name : new String[] { "brightLabel", "offsetImgWidget", "brightImgWidget" }) {
			Rectangle b = UI.<Control>field(ui, name).getBounds();
			// A control fits inside its row when the intersection of the row's client area with
			// the control's bounds equals those bounds.
			assertTrue(name + " " + b, row.getClientArea().intersection(b).equals(b));
		}
		ImageSelectWidget night = UI.field(ui, "monokaiImgWidget");
		Composite tips = UI.field(ui, "monokaiComposite");
		// map() converts the tile's bounds from the row's coordinates into those of the tips'
		// parent, so both rectangles share one origin before the overlap check.
		assertFalse(UI.display().map(row, tips.getParent(), night.getBounds()).intersects(tips.getBounds()));

		ImageSelectWidget knob = UI.field(ui, "offsetImgWidget");
		knob.notifyListeners(SWT.MouseDown, new Event());
		Event move = new Event();
		// Drags the knob far to the left; the brightness shown must then be below 256 and match
		// the device brightness.
		move.x = -100;
		knob.notifyListeners(SWT.MouseMove, move);
		knob.notifyListeners(SWT.MouseUp, new Event());
		String shown = UI.<Label>field(ui, "brightText").getText();
		assertTrue(shown, Integer.parseInt(shown) < 256);
		assertEquals(shown, String.valueOf(ThemeUtils.getDeviceBright()));
		key(UI.field(ui, "shell"), SWT.ESC, 0);
	}

	@Test
	public void choosingAThemeRecoloursTheOpenTextEditor() throws Exception {
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(),
				Projects.file(Projects.project("themed"), "notes.txt", "some text"));
		StyledText text = (StyledText) editor.getAdapter(Control.class);
		DefaultThemeUI ui = new DefaultThemeUI(UI.window().getShell(), true);
		UI.<ImageSelectWidget>field(ui, "monokaiImgWidget").notifyListeners(SWT.MouseDown, new Event());
		// Drains pending events so any queued recolouring has run before the colours are read.
		UI.processEvents();
		assertEquals(new RGB(0x27, 0x28, 0x22), text.getBackground().getRGB());
		// HSB index 2 is brightness: here a light foreground on the dark background, and below a
		// dark one on the light theme.
		assertTrue(text.getForeground().getRGB().getHSB()[2] > 0.8f);

		UI.<ImageSelectWidget>field(ui, "lightThemeImgWidget").notifyListeners(SWT.MouseDown, new Event());
		UI.processEvents();
		assertEquals(ThemePlugin.getDefault().getThemeManager().getTheme("绿柔-淡雅").getBackground(), text.getBackground().getRGB());
		assertTrue(text.getForeground().getRGB().getHSB()[2] < 0.2f);
		key(UI.field(ui, "shell"), SWT.ESC, 0);
		UI.window().getActivePage().closeAllEditors(false);
	}
}
