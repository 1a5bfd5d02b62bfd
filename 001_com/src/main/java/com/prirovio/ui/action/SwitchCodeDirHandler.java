/*
 * Lets a logged-in user pick a new code directory and, if chosen, move projects into it. If no
 * user is logged in, the login dialog is shown first. A cancelled login ends the command. After
 * the switch dialog closes with OK and a move mode above zero, the move runs in a progress dialog.
 * The whole flow runs on the UI thread through Display.syncExec.
 */
package com.prirovio.ui.action;

import com.aptana.core.util.StringUtil;
import com.aptana.core.util.WorkspaceUtil;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.ui.UserLoginDialog;
import com.prirovio.ui.widget.SwitchCodeDirDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SwitchCodeDirHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// syncExec blocks the caller until the runnable has finished on the UI thread, so execute
		// returns only after the dialogs close.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				String userName = UserAuth.getUsername();
				if (StringUtil.isEmpty(userName)){
					UserLoginDialog loginDialog = new UserLoginDialog(parent);
					loginDialog.open();
				}
				// The name is read again after the login dialog. If login was cancelled, it is
				// still empty and nothing more happens.
				userName = UserAuth.getUsername();
				if (StringUtil.isNotEmpty(userName)){
					// The old directory is captured before the dialog opens and the new one after
					// it closes, so the move uses the values from either side of the dialog.
					final String oldCodeDir = WorkspaceUtil.getCodeDir(userName);
					final SwitchCodeDirDialog dialog = new SwitchCodeDirDialog(parent, WorkspaceUtil.getCodeDir(userName));
					int result = dialog.open();
					if (result == Window.OK && dialog.getMoveProjects() > 0) {
						final ProgressMonitorDialog pmd = new ProgressMonitorDialog(parent);  
						try {  
							final String newCodeDir = WorkspaceUtil.getCodeDir(userName);
				            // With fork true, the move runs off the UI thread while the progress
				            // dialog stays responsive. With cancelable false, the dialog has no
				            // cancel button.
				            pmd.run(true, false,new IRunnableWithProgress(){  
				               public void run(final IProgressMonitor monitor) throws InvocationTargetException,InterruptedException{
				            	   // 1: 移动原代码目录中的项目, 2: 移动工作空间中的项目
				            	   if (dialog.getMoveProjects() == 1) {
				            		   WorkspaceUtil.moveCodeDirProjects(oldCodeDir, newCodeDir, monitor);
				            	   } else if (dialog.getMoveProjects() == 2) {
				            		   WorkspaceUtil.moveWorkspaceProjects(newCodeDir, monitor);
				            	   }
				            	   // Any mode other than 1 or 2 moves nothing, but the monitor is
				            	   // still marked done.
				            	   monitor.done();
				               }
				            });  
				        } catch (Exception e){  
				            e.printStackTrace(); 
				        }  
					}
				}
			}
		});
		
		return null;
	}

}
