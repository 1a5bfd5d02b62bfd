/*
 * Tests the ways files and folders enter the workspace: the import-folder action, the
 * code-directory dialog and command, drops onto the project explorer, and the explorer's
 * double-click and hover handling. Drops are simulated by building SWT's DNDEvent through
 * reflection. DragOver, DropAccept and Drop are then sent to the drop target's listeners in that
 * order. Explorer tests first wait until the explorer hook's listeners are on the tree, because
 * those listeners are added some time after start.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.After;
import org.junit.Test;

import com.aptana.core.util.WorkspaceUtil;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.ui.ProjectExplorerImageView;
import com.prirovio.ui.action.ImportFolderAction;
import com.prirovio.ui.widget.SwitchCodeDirDialog;

public class ImportTest {

	@After
	public void closeEditors() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	private static File folder(String name) throws Exception {
		// Each call makes a new temporary parent, so two calls with the same name still give
		// distinct folders.
		File dir = Files.createTempDirectory("import").resolve(name).toFile();
		dir.mkdirs();
		Files.writeString(new File(dir, "index.html").toPath(), "<html></html>");
		return dir;
	}

	@Test
	public void importFolderActionMakesAProjectOnTheFolder() throws Exception {
		File dir = folder("imported");
		new ImportFolderAction(dir).run();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("imported");
		assertTrue(project.isOpen());
		// Both paths are made canonical, so a symbolic link in the temporary path does not break
		// the comparison.
		assertEquals(dir.getCanonicalPath(), project.getLocation().toFile().getCanonicalPath());
		assertTrue(project.getFile("index.html").exists());
	}

	@Test
	public void codeDirectoryDialogRefusesARelativePath() {
		SwitchCodeDirDialog dialog = new SwitchCodeDirDialog(UI.window().getShell(), "/tmp");
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			((Text) UI.field(dialog, "codeDirText")).setText("relative/dir");
			assertFalse(UI.findButton(dialog.getShell(), IDialogConstants.OK_ID).isEnabled());
			assertEquals("请输入合法的目录路径。", ((Label) UI.field(dialog, "warnLabel")).getText());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void switchingTheCodeDirectoryMovesItsProjects() throws Exception {
		File oldDir = Files.createTempDirectory("oldcode").toFile();
		File newDir = new File(Files.createTempDirectory("newcode").toFile(), "code");
		assertEquals("1001", UserAuthService.login(AccountTest.USER, "secret1").getRspcode());
		try {
			// The code directory must be set to the old directory first; the project is then
			// created inside it with an explicit location.
			assertEquals(0, WorkspaceUtil.setNewCodeDir(UserAuth.getUsername(), oldDir.getPath()));
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("moved");
			var description = ResourcesPlugin.getWorkspace().newProjectDescription("moved");
			description.setLocation(IPath.fromOSString(new File(oldDir, "moved").getPath()));
			project.create(description, null);
			project.open(null);
			Projects.file(project, "app.js", "var app;");
			// The dialog is modal inside the command, so its handling is registered before
			// executeCommand. setSelection alone sends no event, so a Selection event is fired
			// after ticking the check box.
			UI.whenOpen("变更默认代码存放目录", shell -> {
				((Text) UI.findByClass(shell, Text.class)).setText(newDir.getPath());
				Button box = checkBox(shell);
				box.setSelection(true);
				box.notifyListeners(SWT.Selection, new Event());
				UI.press(UI.findButton(shell, IDialogConstants.OK_ID));
			});
			UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.ui.switchCodeDir", null);
			assertEquals(newDir.getPath(), WorkspaceUtil.getCodeDir(UserAuth.getUsername()));
			// The project's location, its file and the files on disk must all have moved under the
			// new directory, and the old folder must be gone.
			assertEquals(new File(newDir, "moved").getPath(), project.getLocation().toOSString());
			IFile moved = project.getFile("app.js");
			assertTrue(moved.exists() && new File(newDir, "moved/app.js").isFile());
			assertFalse(new File(oldDir, "moved").exists());
		} finally {
			UserAuth.destroyUserAuth();
		}
	}

	private static Button checkBox(org.eclipse.swt.widgets.Composite root) {
		// Searches depth-first for the first check-box button under root and returns null when
		// there is none. A child composite that holds one is searched twice: once to test and once
		// to return.
		for (var c : root.getChildren()) {
			if (c instanceof Button b && (b.getStyle() & SWT.CHECK) != 0) {
				return b;
			}
			if (c instanceof org.eclipse.swt.widgets.Composite comp && checkBox(comp) != null) {
				return checkBox(comp);
			}
		}
		return null;
	}

	@Test
	public void droppingOnTheExplorerOpensFilesAndImportsFolders() throws Exception {
		IWorkbenchPage page = UI.window().getActivePage();
		CommonNavigator explorer = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		Tree tree = hooked(explorer);
		// Deleting every project while keeping its contents on disk makes the explorer's
		// StackLayout show the empty-workspace form instead of the tree.
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			p.delete(false, true, null);
		}
		// With no project Eclipse shows its "no projects" form in the tree's place.
		UI.waitUntil("the empty workspace form", 5000, () -> ((StackLayout) tree.getParent().getLayout()).topControl != tree);
		// While the form is on top, the drop goes to the target on the tree's parent. The imported
		// project brings the tree back, and the second drop goes to the tree's own target.
		dropAndCheck((DropTarget) tree.getParent().getData(DND.DROP_TARGET_KEY), "first");
		UI.waitUntil("the tree again", 5000, () -> ((StackLayout) tree.getParent().getLayout()).topControl == tree);
		dropAndCheck((DropTarget) tree.getData(DND.DROP_TARGET_KEY), "second");
	}

	private static void dropAndCheck(DropTarget target, String folder) throws Exception {
		// Each drop carries one loose file and one folder. The file must open as the active
		// editor, and the folder must become an open project with its name.
		File loose = Files.createTempFile("loose", ".txt").toFile();
		File dir = folder(folder);
		Event e = dropEvent(target);
		// Each drop phase must leave DROP_COPY as the accepted operation.
		assertEquals(DND.DROP_COPY, send(target, "DragOver", e));
		assertEquals(DND.DROP_COPY, send(target, "DropAccept", e));
		e.data = new String[] { loose.getPath(), dir.getPath() };
		send(target, "Drop", e);
		assertEquals(loose.getName(), UI.window().getActivePage().getActiveEditor().getEditorInput().getName());
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject(folder).isOpen());
	}

	/** The explorer's tree, once the start-up hook has added its listeners (half a second after start). */
	private static Tree hooked(CommonNavigator explorer) {
		Tree tree = explorer.getCommonViewer().getTree();
		// The hook is detected by a MouseHover TypedListener whose wrapped listener's class name
		// contains ProjectExplorerImageView.
		UI.waitUntil("explorer hooked", 5000, () -> java.util.Arrays.stream(tree.getListeners(SWT.MouseHover))
				.anyMatch(l -> l instanceof org.eclipse.swt.widgets.TypedListener t
						&& t.getEventListener().getClass().getName().contains("ProjectExplorerImageView")));
		return tree;
	}

	/** A drag of files from outside over the tree's empty area, as SWT builds it. */
	private static Event dropEvent(DropTarget target) throws Exception {
		// DNDEvent is not public, so it is loaded through SWT's class loader and built through its
		// no-argument constructor made accessible.
		Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTarget.class.getClassLoader());
		Constructor<?> make = type.getDeclaredConstructor();
		make.setAccessible(true);
		Event e = (Event) make.newInstance();
		e.widget = target;
		e.detail = DND.DROP_COPY;
		// The point lies 5 pixels in from the control's bottom-left corner, converted to display
		// coordinates.
		var at = target.getControl().toDisplay(5, target.getControl().getSize().y - 5);
		e.x = at.x;
		e.y = at.y;
		// The first type FileTransfer supports on this platform is offered as both the current and
		// the only data type; copy, move and link are all allowed, so the listeners can choose.
		TransferData file = FileTransfer.getInstance().getSupportedTypes()[0];
		set(e, "dataType", file);
		set(e, "dataTypes", new TransferData[] { file });
		set(e, "operations", DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		return e;
	}

	private static void set(Event e, String field, Object value) throws Exception {
		// The fields are looked up on the event's runtime class, DNDEvent, where they are
		// declared.
		var f = e.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(e, value);
	}

	/** Sends the event to every listener of the target, as SWT does; returns the operation they leave. */
	private static int send(DropTarget target, String event, Event e) throws Exception {
		// The event name is a field of DND read by reflection: "Drop" gives the int stored in
		// DND.Drop, which is used as the event type. Listeners write their chosen operation into
		// detail, so that field is returned.
		var id = DND.class.getDeclaredField(event);
		id.setAccessible(true);
		target.notifyListeners(id.getInt(null), e);
		return e.detail;
	}

	@Test
	public void openingAPhpFileGivesTheNotice() throws Exception {
		IFile php = Projects.file(Projects.project("web"), "index.php", "<?php ?>");
		CommonNavigator explorer = (CommonNavigator) UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.selectReveal(new StructuredSelection(php));
		Tree tree = hooked(explorer);
		String[] notice = new String[1];
		UI.whenOpen("提示", shell -> {
			notice[0] = UI.texts(shell);
			UI.press(UI.findButton(shell, IDialogConstants.OK_ID));
		});
		// DefaultSelection on the selected row stands in for a double-click on the php file. The
		// notice's texts are captured, its OK button is pressed, and the texts must mention PHP.
		Event e = new Event();
		e.item = tree.getSelection()[0];
		tree.notifyListeners(SWT.DefaultSelection, e);
		assertTrue(notice[0], notice[0].contains("PHP"));
	}

	@Test
	public void hoveringAnImageFileSetsUpItsPreview() throws Exception {
		IFile png = Projects.file(Projects.project("web"), "logo.png", "");
		// The png is created empty and then overwritten on disk with an icon from the bundle, so
		// the file holds a real image.
		Files.copy(new File(FileLocator.toFileURL(Platform.getBundle("com.prirovio.ui").getEntry("icons/right.png")).getPath()).toPath(),
				png.getLocation().toFile().toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The second pass runs after the explorer view was hidden, so it checks that hovering also
		// works on the new tree of a reopened explorer.
		for (int opened = 1; opened <= 2; opened++) {
			CommonNavigator explorer = (CommonNavigator) UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
			explorer.selectReveal(new StructuredSelection(png));
			Tree tree = hooked(explorer);
			Event hover = new Event();
			// The selected row's bounds are read again until a point 2 pixels inside them hits a
			// tree item, since the row may not be laid out yet.
			UI.waitUntil("the file's row", 5000, () -> {
				var bounds = tree.getSelection()[0].getBounds();
				hover.x = bounds.x + 2;
				hover.y = bounds.y + 2;
				return tree.getItem(new org.eclipse.swt.graphics.Point(hover.x, hover.y)) != null;
			});
			tree.notifyListeners(SWT.MouseHover, hover);
			// The preview is held in the static field toolTip, so its imagePath and control are
			// read from that object.
			var field = ProjectExplorerImageView.class.getDeclaredField("toolTip");
			field.setAccessible(true);
			assertEquals(png.getLocation(), UI.field(field.get(null), "imagePath"));
			assertEquals(tree, UI.field(field.get(null), "control"));
			if (opened == 1) {
				UI.window().getActivePage().hideView(explorer); // the second time in a reopened explorer, with a new tree
			}
		}
	}
}
