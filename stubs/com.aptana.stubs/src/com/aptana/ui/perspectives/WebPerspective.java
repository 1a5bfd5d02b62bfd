// Stand-in for Aptana Studio 3's web perspective (com.aptana.ui.WebPerspective): Project Explorer
// beside the editor area.
package com.aptana.ui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class WebPerspective implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
