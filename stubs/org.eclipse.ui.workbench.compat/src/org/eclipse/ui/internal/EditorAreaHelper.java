// Stand-in for the Eclipse 3.x workbench's EditorAreaHelper (gone in Eclipse 4): finds the editor
// workbook of a page; in Eclipse 4 the shared editor area of the page's window.
package org.eclipse.ui.internal;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;

public class EditorAreaHelper {
	private static final String KEY = EditorStack.class.getName();
	private final WorkbenchPage page;

	public EditorAreaHelper(WorkbenchPage page) {
		this.page = page;
	}

	/** The workbook of the id "DefaultEditorWorkbook", or null when the editor area is not shown. */
	public EditorStack getWorkbookFromID(String id) {
		if (!"DefaultEditorWorkbook".equals(id)) {
			return null;
		}
		EModelService modelService = page.getWorkbenchWindow().getService(EModelService.class);
		MUIElement element = modelService.find(IPageLayout.ID_EDITOR_AREA, page.getWorkbenchWindow().getService(MWindow.class));
		if (element instanceof MPlaceholder placeholder) {
			element = placeholder.getRef(); // the area shared by all perspectives
		}
		if (element == null || !(element.getWidget() instanceof Control area) || area.isDisposed()) {
			return null;
		}
		if (!(area.getData(KEY) instanceof EditorStack)) {
			area.setData(KEY, new EditorStack(area));
		}
		return (EditorStack) area.getData(KEY);
	}
}
