// Stand-in for Aptana Studio 3's HTML editor (id com.aptana.editor.html): a plain text editor.
package com.aptana.editor.html;

import com.aptana.editor.common.AbstractThemeableEditor;

public class HTMLEditor extends AbstractThemeableEditor {
}
