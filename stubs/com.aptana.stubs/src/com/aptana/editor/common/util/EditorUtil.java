// Stand-in for Aptana Studio 3's EditorUtil.
package com.aptana.editor.common.util;

import org.eclipse.ui.IFileEditorInput;

import com.aptana.editor.common.AbstractThemeableEditor;
import com.aptana.index.core.Index;

public class EditorUtil {
	/** The index of the project of the editor's file, or null for a file outside the workspace. */
	public static Index getIndex(AbstractThemeableEditor editor) {
		if (editor.getEditorInput() instanceof IFileEditorInput input) {
			return new Index(input.getFile().getProject());
		}
		return null;
	}
}
