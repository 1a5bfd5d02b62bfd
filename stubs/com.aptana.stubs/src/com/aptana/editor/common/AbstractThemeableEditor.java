// Stand-in for Aptana Studio 3's AbstractThemeableEditor: the base of its text editors.
package com.aptana.editor.common;

import org.eclipse.ui.editors.text.TextEditor;

public abstract class AbstractThemeableEditor extends TextEditor {
}
