/*
 * Copies a resource's project-relative path to the system clipboard, with forward slashes. The
 * path comes from the first element of a structured selection, such as a tree view, or from the
 * file behind the active editor when the selection is text.
 */
package com.prirovio.ui.action;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CopyFilePathHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Returns null on every path. Each missing window, selection service or selection ends the
	 * command without copying anything.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();  
       
		if(window == null) {  
            return null;  
        }  
		ISelectionService selectService = window.getSelectionService();  
        if(selectService == null) {  
            return null;  
        }  
		ISelection selection = selectService.getSelection();  
        if (selection == null) {  
            return null;  
        }
        if (selection instanceof IStructuredSelection) { 
            IStructuredSelection ss = (IStructuredSelection) selection;  
			// With several items selected, only the first one is used.
			Object obj = ss.getFirstElement();  
            if (obj == null){  
                return null;  
            }
            // Selected elements that are not IResource instances are ignored.
            if(obj instanceof IResource) {
            	IResource resource = (IResource) obj;
            	copyResourcePathToClip(resource);
            }
        }else if(selection instanceof TextSelection) {
        	IEditorPart part = window.getActivePage().getActiveEditor();
        	// A text selection in a view while no editor is open copies nothing.
        	IEditorInput  editorInput= part == null ? null : part.getEditorInput();
        	// Editors whose input is not a workspace file, such as external files, copy nothing.
        	if(editorInput instanceof IFileEditorInput) {
        		IFileEditorInput fileInput = (IFileEditorInput) editorInput;
        		IFile resource = fileInput.getFile();
        		copyResourcePathToClip(resource);
        	}
        }
		return null;
	}
	
	protected void copyResourcePathToClip(IResource resource){
		// The project name is not included, so src/app/main.js in any project yields
		// "src/app/main.js".
		IPath path = resource.getProjectRelativePath();
        String filePath = path.toOSString();
		// The regex "\\\\" matches one backslash, so on Windows "src\app\main.js" becomes
		// "src/app/main.js" and the text is the same on every platform.
		filePath = filePath.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
        Clipboard clip = new Clipboard(Display.getDefault()); 
        TextTransfer textTransfer = TextTransfer.getInstance(); 
        // Each data object is paired with the Transfer at the same index, which here is plain
        // text.
        clip.setContents(new Object[]{filePath}, new Transfer[]{textTransfer}); 
        // The system clipboard keeps the contents after this handle is released.
        clip.dispose();
	}
}
