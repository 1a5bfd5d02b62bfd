/*
 * Makes any editor whose input is a CreateAppEditorInput match any requested CreateAppEditorInput,
 * so opening the start page again reuses the existing editor. A null argument, or a failure
 * reading the reference's input, gives no match.
 */
package com.prirovio.ui.startpage;

import com.prirovio.core.wizard.CreateAppEditorInput;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class WelcomeEditorMatchingStrategy implements IEditorMatchingStrategy {

	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		if (editorRef != null && input != null) {
			try {
				if (input instanceof CreateAppEditorInput
						&& editorRef.getEditorInput() instanceof CreateAppEditorInput) {
					return true;
				}
				return false;

			} catch (PartInitException e) {

				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

}
