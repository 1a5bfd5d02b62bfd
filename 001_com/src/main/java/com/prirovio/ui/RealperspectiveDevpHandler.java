package com.prirovio.ui;

import com.aptana.core.logging.IdeLog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that switches perspective through the shared toolbar combo.
 */
public class RealperspectiveDevpHandler extends AbstractHandler
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		PerspectiveCombo pc = new PerspectiveCombo();

		// The combo is static and set by createControl, so the toolbar contribution must exist
		// before this runs.
		final CCombo combo = pc.getCombo();
		ModifyListener listener = new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				// once: the perspective listener sets the combo's text again while the perspective opens
				combo.removeModifyListener(this);
				String perspectiveId = (String) combo.getData(combo.getText());

				if (perspectiveId != null)
				{
					try
					{
						pc.openPerspective(perspectiveId, PlatformUI
								.getWorkbench().getActiveWorkbenchWindow());
					}
					catch (ExecutionException ex)
					{
						IdeLog.logError(UiActivator.getDefault(), ex);
					}
				}
			}
		};
		combo.addModifyListener(listener);
		// Selecting the real-time entry fires the modify listener above, which opens its perspective.
		combo.select(combo.indexOf(Messages.PerspectiveCombo_RealTimeView));
		combo.removeModifyListener(listener);
		return null;
	}
}
