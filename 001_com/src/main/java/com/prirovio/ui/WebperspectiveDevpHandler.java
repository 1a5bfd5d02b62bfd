package com.prirovio.ui;

import com.aptana.core.logging.IdeLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.PlatformUI;

public class WebperspectiveDevpHandler extends AbstractHandler {
	@SuppressWarnings("restriction")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		final PerspectiveCombo pc = new PerspectiveCombo();
		final CCombo combo = pc.getCombo();

		ModifyListener listener = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// once: the perspective listener sets the combo's text again while the perspective opens
				combo.removeModifyListener(this);
				// Each entry's display text is a data key holding its perspective id. Text with no
				// such key gives null and opens nothing.
				String perspectiveId = (String)combo.getData(combo.getText());
				if (perspectiveId != null) {
					try {
						pc.openPerspective(perspectiveId, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					} catch (ExecutionException ex) {
						IdeLog.logError(UiActivator.getDefault(), ex);
					}
				}
			}};
		combo.addModifyListener(listener);
		// The selection happens after the listener is attached, so the text change reaches
		// modifyText and opens the development perspective's entry.
		combo.select(combo.indexOf(Messages.PerspectiveCombo_DevelopmentView));
		combo.removeModifyListener(listener);
		return null;
	}

}
