/*
 * Checks renaming a class or id from the HTML editor in a project named shop. Before each test,
 * setUp writes an index.html that links css/style.css and js/app.js, plus an unlinked
 * css/other.css and a copy under .svn, and opens index.html in the editor. The first test runs the
 * rename command, answers its dialogs, and asserts the new text of every file. The second test
 * calls the search directly and checks each match's offsets and sure flag. tearDown closes the
 * editor, so each test starts with a fresh one.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.aptana.editor.common.AbstractThemeableEditor;
import com.prirovio.refactor.core.html.refactoring.HTMLIDOrCLASSRefactorSearch;
import com.prirovio.refactor.core.refactoring.RefactorContextInfo;

public class RenameTest {
	/**
	 * The caret offsets come from this text: the first "box" followed by a quote is the one in
	 * class="a box", and the first "main" is in id="main".
	 */
	private static final String HTML = "<!DOCTYPE html>\n<html><head><link rel=\"stylesheet\" href=\"css/style.css\">"
			+ "<script src=\"js/app.js\"></script></head>\n<body><div class=\"a box\" id=\"main\">x</div></body></html>\n";
	private IProject project;
	private AbstractThemeableEditor editor;

	@Before
	public void setUp() throws Exception {
		project = Projects.project("shop");
		IFile index = Projects.file(project, "index.html", HTML);
		// The rule .boxes shares the prefix "box", and the expected result keeps it, so only whole
		// names may be renamed.
		Projects.file(project, "css/style.css", ".box { color: red; }\n.boxes { color: blue; }\n#main { margin: 0; }\n");
		// No page links this sheet, and the first test expects its .box rule to stay as it is.
		Projects.file(project, "css/other.css", ".box { color: green; }\n");
		Projects.file(project, "js/app.js", "document.getElementsByClassName('box');\nel.classList.add('box');\n"
				+ "el.className = 'box';\ndocument.getElementById('main');\n");
		// A copy under .svn that the first test expects to stay unchanged.
		Projects.file(project, ".svn/copy.html", "<p class=\"box\"></p>\n");
		// The cast requires the editor opened under this id to be an AbstractThemeableEditor.
		editor = (AbstractThemeableEditor) IDE.openEditor(UI.window().getActivePage(), index, "com.aptana.editor.html");
	}

	@After
	public void tearDown() {
		// Passing false closes without saving, which discards the renamed but unsaved index.html
		// text.
		UI.window().getActivePage().closeAllEditors(false);
	}

	private static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void renamingAClassChangesTheAttributeTheLinkedCssAndTheScripts() throws Exception {
		// Sending Show runs the menu's show listeners, which fill a JFace-managed context menu, so
		// its items can be searched; Hide then ends the menu as if it had closed.
		Menu context = editor.getAdapter(Control.class).getMenu();
		context.notifyListeners(SWT.Show, new Event());
		assertTrue(Arrays.stream(context.getItems()).anyMatch(i -> "重命名id或class".equals(i.getText())));
		context.notifyListeners(SWT.Hide, new Event());
		// An empty selection at the start of "box" in the class attribute picks the name to
		// rename.
		editor.getSelectionProvider().setSelection(new TextSelection(HTML.indexOf("box\""), 0));
		// The answers are set up before the command runs: the first dialog titled 重命名 gets "card"
		// and OK, and the next one gets its button of id 0.
		UI.whenOpen("重命名", input -> {
			((Text) UI.findByClass(input, Text.class)).setText("card");
			UI.press(UI.findButton(input, IDialogConstants.OK_ID));
			UI.whenOpen("重命名", question -> UI.press(UI.findButton(question, 0)));
		});
		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.refactor.core.renameIdOrClass", null);

		// The page is checked in the editor's document, not on disk, because the change stays
		// unsaved; only "a box" becomes "a card".
		assertEquals(HTML.replace("a box", "a card"), editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
		// Only .box is renamed; .boxes and #main keep their names.
		assertEquals(".card { color: red; }\n.boxes { color: blue; }\n#main { margin: 0; }\n", read(project.getFile("css/style.css")));
		assertEquals(".box { color: green; }\n", read(project.getFile("css/other.css")));
		// All three class uses in the script change, and getElementById('main') stays.
		assertEquals("document.getElementsByClassName('card');\nel.classList.add('card');\nel.className = 'card';\n"
				+ "document.getElementById('main');\n", read(project.getFile("js/app.js")));
		assertEquals("<p class=\"box\"></p>\n", read(project.getFile(".svn/copy.html")));
	}

	@Test
	public void renamingAnIdFindsTheAttributeTheCssIdAndGetElementById() {
		int offset = HTML.indexOf("main");
		RefactorContextInfo info = new HTMLIDOrCLASSRefactorSearch(editor, new RefactorContextInfo(true, "main", "content"), offset).searchResult();
		// Each match becomes path@start-end:sure and the list is sorted, so the order the search
		// returns does not matter.
		List<String> found = info.getResults().stream()
				.map(r -> r.getTargetFile().getProjectRelativePath() + "@" + r.getStartOffset() + "-" + r.getEndOffset() + ":" + r.isMakeSure())
				.sorted().collect(Collectors.toList());
		// The CSS line lengths are 21 and 24, and the "#" adds 1, so css is 46; "main" then covers
		// 46 to 49, and the end is start + 3, the offset of its last character.
		int css = ".box { color: red; }\n.boxes { color: blue; }\n#".length();
		// The three script lines take 40, 25 and 22 characters, and "document.getElementById('"
		// takes 25 more, so js is 112.
		int js = "document.getElementsByClassName('box');\nel.classList.add('box');\nel.className = 'box';\ndocument.getElementById('".length();
		// Only the match in the page itself is flagged sure; the ones in the stylesheet and the
		// script are not.
		assertEquals(List.of("css/style.css@" + css + "-" + (css + 3) + ":false", "index.html@" + offset + "-" + (offset + 3) + ":true",
				"js/app.js@" + js + "-" + (js + 3) + ":false"), found);
		assertTrue(info.isID());
	}
}
