/*
 * Renames one id or class name taken from the attribute value under the caret of an HTML editor.
 * execute finds the tag around the caret, matches the id and class attributes in it, and picks the
 * whitespace-separated name that holds the caret. It asks the user for the new name, then passes a
 * RefactorContextInfo and the caret offset to HTMLIDOrCLASSRefactorSearch. apply then writes the
 * regions it returns into the documents shared through the file buffers and saves the changed
 * files other than the editor's own.
 */
package com.prirovio.refactor.core.html.refactoring;

import com.aptana.editor.common.AbstractThemeableEditor;
import com.prirovio.refactor.core.js.refactoring.JSRefactorRegion;
import com.prirovio.refactor.core.refactoring.RefactorContextInfo;
import com.prirovio.refactor.core.refactoring.RefactorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Renames the id or class named at the caret of the HTML editor in the project's HTML, linked CSS and
 * JS files.
 */
public class RenameIDOrClassHandler extends AbstractHandler {
	/**
	 * Group 1 is the attribute name, group 2 the opening quote (the \2 back-reference requires the
	 * same closing quote) and group 3 the value; the pattern is case-sensitive, so only lower-case
	 * id and class match.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("\\b(id|class)\\s*=\\s*([\"'])([^\"']*)\\2");

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Editors of other kinds, and inputs that are not workspace files, end the command
		// quietly.
		if (!(HandlerUtil.getActiveEditor(event) instanceof AbstractThemeableEditor editor)
				|| !(editor.getEditorInput() instanceof IFileEditorInput)) {
			return null;
		}
		Shell shell = HandlerUtil.getActiveShell(event);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int offset = ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
		String text = document.get();
		// The search starts at offset - 1, so the caret must lie after the '<'; Math.max keeps
		// offset 0 from giving a negative start index.
		int tagStart = text.lastIndexOf('<', Math.max(0, offset - 1));
		int tagEnd = text.indexOf('>', offset);
		// A '>' between the last '<' and the caret means the caret is in text after a closed tag,
		// not inside a tag.
		if (tagStart < 0 || tagEnd < 0 || text.lastIndexOf('>', Math.max(0, offset - 1)) > tagStart) {
			MessageDialog.openInformation(shell, "重命名", "请把光标放在id或class的名称上。");
			return null;
		}
		// Only the tag text is matched, so match offsets are relative to tagStart and must be
		// shifted by it.
		Matcher m = ATTRIBUTE.matcher(text.substring(tagStart, tagEnd));
		while (m.find()) {
			int valueStart = tagStart + m.start(3);
			// Both ends of the value count, so a caret just after the last character of the value
			// still selects it.
			if (offset < valueStart || offset > tagStart + m.end(3)) {
				continue;
			}
			int start = offset, end = offset;
			// Widens start and end to the nearest whitespace inside the value; e.g. value "a bb c"
			// at 10, caret 13: start stops at 12 and end at 14, giving "bb".
			while (start > valueStart && !Character.isWhitespace(text.charAt(start - 1))) {
				start--;
			}
			while (end < tagStart + m.end(3) && !Character.isWhitespace(text.charAt(end))) {
				end++;
			}
			String oldName = text.substring(start, end);
			// A null from the validator means valid; any other name shows the message and disables
			// OK.
			InputDialog dialog = new InputDialog(shell, "重命名", "新名称：", oldName,
					s -> s.matches("[-_a-zA-Z0-9]+") ? null : "名称只能包含字母、数字、-和_");
			// An empty name (caret on whitespace or an empty value) stops before the dialog opens,
			// through the short-circuit; an unchanged name does nothing.
			if (oldName.isEmpty() || dialog.open() != Window.OK || dialog.getValue().equals(oldName)) {
				return null;
			}
			RefactorContextInfo info = new RefactorContextInfo("id".equals(m.group(1)), oldName, dialog.getValue());
			info = new HTMLIDOrCLASSRefactorSearch(editor, info, offset).searchResult();
			apply(shell, ((IFileEditorInput) editor.getEditorInput()).getFile(), info.getResults());
			return null;
		}
		// Reached when the tag has no id or class value that contains the caret.
		MessageDialog.openInformation(shell, "重命名", "请把光标放在id或class的名称上。");
		return null;
	}

	/** Applies the regions, those not sure (other files) after one confirmation, and saves other files. */
	static void apply(Shell shell, IFile editorFile, List<JSRefactorRegion> regions) throws ExecutionException {
		// Works on a copy, so removing the unconfirmed regions leaves the caller's list as it was.
		List<JSRefactorRegion> todo = new ArrayList<JSRefactorRegion>(regions);
		// One question covers all unconfirmed regions; declining drops only those, and the
		// confirmed ones are still applied.
		if (todo.stream().anyMatch(r -> !r.isMakeSure()) && !MessageDialog.openQuestion(shell, "重命名",
				"其他文件中还有" + todo.stream().filter(r -> !r.isMakeSure()).count() + "处引用，是否一并修改？")) {
			todo.removeIf(r -> !r.isMakeSure());
		}
		// Replacing from the end of each file keeps earlier offsets valid: with regions at 5 and
		// 20 and "a" renamed "abc", doing 5 first would move the second one to 22.
		todo.sort(Comparator.comparing((JSRefactorRegion r) -> r.getTargetFile().getFullPath().toString())
				.thenComparing(JSRefactorRegion::getStartOffset, Comparator.reverseOrder()));
		try {
			for (JSRefactorRegion r : todo) {
				// End offsets are inclusive, hence the +1 in the length.
				RefactorUtils.getDocumentByIFile(r.getTargetFile()).replace(r.getStartOffset(),
						r.getEndOffset() - r.getStartOffset() + 1, r.getNewName());
			}
			// Saving comes after every replacement; a file with several regions is committed at
			// its first region, and its later regions find the buffer clean.
			for (JSRefactorRegion r : todo) {
				ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager()
						.getTextFileBuffer(r.getTargetFile().getFullPath(), LocationKind.IFILE);
				// The editor's own file is left dirty in the editor.
				if (!r.getTargetFile().equals(editorFile) && buffer.isDirty()) {
					buffer.commit(null, true);
				}
			}
		} catch (Exception e) {
			// Replacements made before a failure stay in their documents.
			throw new ExecutionException("Rename failed", e);
		}
	}
}
