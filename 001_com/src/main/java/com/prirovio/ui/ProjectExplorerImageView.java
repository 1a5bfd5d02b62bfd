/*
 * Runs at workbench startup to extend the Project Explorer: hovering an image file shows a preview
 * tooltip, double-clicking a PHP file triggers an install notice, and files or folders dropped
 * from outside are opened or imported. earlyStartup schedules a UI job that hooks an explorer that
 * is already open. The job also registers a part listener on the active window and a window
 * listener. The window listener adds the part listener to windows opened later, and the part
 * listener hooks explorers opened afterwards. One static tooltip is shared by all hooked trees and
 * is rebound whenever a different tree is hovered.
 */
package com.prirovio.ui;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.FileUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;
import com.prirovio.core.CoreActivator;
import com.prirovio.ui.action.ImportFolderAction;
import com.prirovio.ui.utils.IDEUtils;
import com.prirovio.ui.utils.InstallPluginUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.eclipse.ui.progress.UIJob;

public class ProjectExplorerImageView implements IStartup {
	/**
	 * Null until the first hover over an image file; it holds the tree it was created for.
	 */
	private static ImageToolTip toolTip;

	/**
	 * Only file paths from outside the workbench are accepted.
	 */
	private static final Transfer[] SUPPORTED_DROP_TRANSFERS = new Transfer[] { FileTransfer.getInstance() };

	/**
	 * earlyStartup
	 */
	public void earlyStartup() {
		// Widgets and workbench windows must be touched on the UI thread; the job is a system job,
		// which keeps it out of the progress views, and runs after 500 ms.
		UIJob work = new UIJob("") {//$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						addPartListener();
						return Status.OK_STATUS;
					}
				};
		work.setSystem(true);
		work.schedule(500);
	}

	/**
	 * addPartListener
	 */
	private void addPartListener() {
		IWorkbench workbench = null;
		// getWorkbench throws when the workbench is not running; the error is logged and no hooks
		// are added.
		try {
			workbench = PlatformUI.getWorkbench();
		} catch (Exception e) {
			IdeLog.logError(UiActivator.getDefault(), e);
		}

		if (workbench != null) {
			IViewPart view = null;
			if (workbench.getActiveWorkbenchWindow() != null
					&& workbench.getActiveWorkbenchWindow().getActivePage() != null) {
				view = workbench
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView(
								"org.eclipse.ui.navigator.ProjectExplorer");//$NON-NLS-1$
				// An explorer that is already open never fires partOpened, so it is hooked here
				// directly.
				if (view != null) {
					addMouseHoverListener(view);
					addMouseDoubleListener(view);
					addDragDropListener(view);
				}
			}
			// Only the window active now gets the part listener here; windows opened later receive
			// it from fWindowListener.
			if (workbench.getActiveWorkbenchWindow() != null) {
				workbench.getActiveWorkbenchWindow().getPartService()
						.addPartListener(fPartListener);
			}
			workbench.addWindowListener(fWindowListener);
		}
	}

	class CommonDropTarget extends DropTargetAdapter {
		/**
		 * Used to reach the workbench window in which dropped files are opened.
		 */
		private IWorkbenchPart view = null;

		public CommonDropTarget(IWorkbenchPart view) {
			this.view = view;
		}

		/**
		 * dragEnter and dropAccept reuse dragOver, so the same accept rule holds at every stage of
		 * the drag.
		 */
		public void dragEnter(DropTargetEvent event) {
			dragOver(event);
		}

		/**
		 * Eclipse's own drop adapter refuses the empty area (the workspace root), so files from
		 * outside are accepted here, or drop would never run.
		 */
		public void dragOver(DropTargetEvent event) {
			// A null item means the pointer is over empty space; the last supported type found
			// becomes current. Over an item the event is left untouched for other listeners.
			for (TransferData type : event.dataTypes) {
				if (event.item == null && FileTransfer.getInstance().isSupportedType(type)) {
					event.currentDataType = type;
					event.detail = DND.DROP_COPY;
				}
			}
		}

		public void dropAccept(DropTargetEvent event) {
			dragOver(event);
		}

		public void drop(DropTargetEvent event) {
			TransferData currentTransfer = event.currentDataType;
			Object obj = event.item;
			// 如果树根上有目录项，不应该执行拖拽事件
			if (obj != null) {
				return;
			}
			if (FileTransfer.getInstance().isSupportedType(currentTransfer)) {
				// FileTransfer delivers an array of absolute paths.
				String[] names = (String[]) event.data;
				for (int i = 0; i < names.length; i++) {
					File file = new File(names[i]);
					// Files open in an editor and directories are imported; paths that are
					// neither, such as ones that no longer exist, are skipped.
					if (file.isFile()) {
						IDEUtils.openLocalFile(file, view.getSite()
								.getWorkbenchWindow());
					} else if (file.isDirectory()) {
						ImportFolderAction action = new ImportFolderAction(file);
						action.run();
					}

				}

				return;
			}
			// DropTargetAdapter.drop does nothing, so unsupported transfers are ignored.
			super.drop(event);
		}

	}

	/**
	 * addDragDropListener
	 * 
	 * @param view
	 */
	private void addDragDropListener(IWorkbenchPart view) {
		// Callers pass either the part found under the Project Explorer id or one already checked
		// to be a ProjectExplorer.
		ProjectExplorer explorer = (ProjectExplorer) view;
		CommonViewer viewer = explorer.getCommonViewer();
		if (viewer == null) {
			return;
		}
		CommonDropTarget drop = new CommonDropTarget(view);
		// SWT allows one DropTarget per control and stores it under the DND.DROP_TARGET_KEY data
		// key. An existing target therefore gets the listener instead of a second target being
		// created.
		if (viewer.getControl().getData(DND.DROP_TARGET_KEY) != null) {
			DropTarget dropTarget = (DropTarget) viewer.getControl().getData(
					DND.DROP_TARGET_KEY);
			dropTarget.addDropListener(drop);
		} else {
			viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
					SUPPORTED_DROP_TRANSFERS, drop);
		}
		// While the workspace holds no project, Eclipse shows a form in the tree's place (a sibling in
		// the same parent); the parent takes the drops made over that form.
		Composite parent = viewer.getControl().getParent();
		// The DropTarget constructor stores itself under DND.DROP_TARGET_KEY, so the lookup below
		// finds either the new target or an existing one.
		if (parent.getData(DND.DROP_TARGET_KEY) == null) {
			new DropTarget(parent, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK)
					.setTransfer(SUPPORTED_DROP_TRANSFERS);
		}
		((DropTarget) parent.getData(DND.DROP_TARGET_KEY)).addDropListener(drop);
	}

	private final IWindowListener fWindowListener = new IWindowListener() {
		public void windowActivated(IWorkbenchWindow window) {
		}

		public void windowDeactivated(IWorkbenchWindow window) {
		}

		// The part listener is dropped with its window and added to each new window, so explorers
		// opened there are hooked too.
		public void windowClosed(IWorkbenchWindow window) {
			IPartService partService = window.getPartService();
			if (partService != null) {
				partService.removePartListener(fPartListener);
			}
		}

		public void windowOpened(IWorkbenchWindow window) {
			IPartService partService = window.getPartService();
			if (partService != null) {
				partService.addPartListener(fPartListener);
			}
		}
	};

	private final IPartListener fPartListener = new IPartListener() {

		public void partActivated(IWorkbenchPart part) {
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		// Each opened explorer has new controls, so all three hooks are added to them.
		public void partOpened(IWorkbenchPart part) {
			if (part != null && part instanceof ProjectExplorer) {
				addMouseHoverListener(part);
				addMouseDoubleListener(part);
				addDragDropListener(part);
			}
		}
	};

	/**
	 * addMouseDoubleListener
	 */
	private void addMouseDoubleListener(IWorkbenchPart part) {
		ProjectExplorer projectExplorer = (ProjectExplorer) part;
		CommonViewer viewer = projectExplorer.getCommonViewer();
		final Tree tree = viewer.getTree();
		// In a Tree, DefaultSelection fires on double-click or Enter; only a file that passes the
		// check against "php" triggers the notice.
		tree.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				if (e.item instanceof Item) {
					Item item = (Item) e.item;
					if (item != null && item.getData() instanceof IFile) {
						IFile file = (IFile) item.getData();
						if (FileUtil.checkFileExistsAndExtension(file, "php")) {
							InstallPluginUtils.notifyInstallPHP();

						}
					}
				}
			}
		});
	}

	private void addMouseHoverListener(IWorkbenchPart part) {
		ProjectExplorer projectExplorer = (ProjectExplorer) part;
		CommonViewer viewer = projectExplorer.getCommonViewer();
		final Tree tree = viewer.getTree();
		tree.addMouseTrackListener(new MouseTrackAdapter() {
			// mouseHover fires once the pointer rests; any hover that is not over an image file
			// hides the preview, so moving off an image clears it.
			public void mouseHover(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				Item item = tree.getItem(p);
				if (item != null && item.getData() instanceof IFile) {
					IFile file = (IFile) item.getData();
					// Files without a dot have a null extension; lowercasing lets an upper-case
					// extension match the list.
					if (file.getFileExtension() != null) {
						if (StringUtil.contains(CoreActivator.imageExtensions,
								file.getFileExtension().toLowerCase()))
							show(tree, file.getLocation());
						else
							hidden();
					} else {
						hidden();
					}
				} else {
					hidden();
				}
			}
		});
	}

	/**
	 * A tooltip whose tree has been disposed is left alone.
	 */
	private void hidden() {
		if (toolTip != null && !toolTip.control.isDisposed()) {
			toolTip.hide();
			toolTip.deactivate();
		}
	}

	private void show(Control parent, IPath iconPath) {
		// One tooltip serves the tree last hovered; a hover over another tree (an explorer reopened
		// or in another window) binds a new one to it. Otherwise only the image path changes. Zero
		// delay is used because the hover event has already waited.
		if (toolTip == null || toolTip.control != parent) {
			hidden();
			toolTip = new ImageToolTip(parent);
			toolTip.setPopupDelay(0);
		}
		// The path is only stored here; the content area reads it each time the tooltip is shown.
		toolTip.setImagePath(iconPath);
		toolTip.activate();
	}

	private class ImageToolTip extends ToolTip {
		private IPath imagePath;
		/**
		 * Compared against the hovered tree in show to decide whether a new tooltip is needed.
		 */
		private final Control control;

		public void setImagePath(IPath imagePath) {
			this.imagePath = imagePath;
		}

		public ImageToolTip(Control control) {
			super(control);
			this.control = control;
		}

		/**
		 * Places the popup 15 pixels right of and 3 pixels below the pointer, converted to display
		 * coordinates.
		 */
		@Override
		public Point getLocation(Point tipSize, Event event) {
			return ((Control) getToolTipArea(event)).toDisplay(new Point(
					event.x + 15, event.y + 3));
		}

		@Override
		protected Composite createToolTipContentArea(Event event,
				Composite parent) {
			// Built each time the tooltip appears; the file is loaded from disk and passed to
			// SWTUtils.scaleImage with 300 by 300.
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(GridLayoutFactory.swtDefaults().create());
			Label imageLabel = new Label(composite, SWT.NONE);
			if (imagePath != null) {
				try {
					Image image = SWTUtils.scaleImage(new Image(UIUtils
							.getDisplay(), imagePath.toOSString()),
							300.0, 300.0);
					if (image != null) {
						imageLabel.setImage(image);
						// Frees the scaled image when the label is disposed together with the
						// popup.
						imageLabel.addDisposeListener(new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								if (image == null || image.isDisposed())
									return;
								image.dispose();
							}
						});
					}
				} catch (SWTException e) {

				} catch (Exception e) {
					// An SWTException from loading is ignored and leaves an empty popup; any other
					// failure hides the tooltip and is logged.
					hidden();
					IdeLog.logError(UiActivator.getDefault(), e);
				}
			}
			return composite;
		}
	}
}
