/*
 * Sorts workspace files into HTML, JS and CSS by extension, in any case, and gives the document of
 * a file from the shared text file buffers. It connects a buffer when none exists yet, and on an
 * HTML document without a partitioner it installs one that makes each tag a partition of its own.
 * getCSSParseRoot wraps the text of a document in a CSS parse tree root.
 */
package com.prirovio.refactor.core.refactoring;

import com.aptana.editor.css.parsing.ast.CSSParseRootNode;

import java.util.Arrays;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class RefactorUtils {
	/**
	 * Entries must be lower case, because hasExtension lower-cases the file's extension before
	 * looking it up.
	 */
	public static String[] HTML_EXTENDTIONS = { "html", "htm" };
	public static String[] JS_EXTENDTIONS = { "js" };
	public static String[] CSS_EXTENDTIONS = { "css" };
	/**
	 * The partition type given to tags; it is also the only legal content type passed to the
	 * partitioner.
	 */
	private static final String TAG = "html_tag";

	public static boolean isHTML(IFile file) {
		return hasExtension(file, HTML_EXTENDTIONS);
	}

	public static boolean isJS(IFile file) {
		return hasExtension(file, JS_EXTENDTIONS);
	}

	public static boolean isCSS(IFile file) {
		return hasExtension(file, CSS_EXTENDTIONS);
	}

	private static boolean hasExtension(IFile file, String[] extensions) {
		// A file with no extension gives null here and matches nothing; "Index.HTML" counts as
		// HTML.
		return file.getFileExtension() != null && Arrays.asList(extensions).contains(file.getFileExtension().toLowerCase());
	}

	/**
	 * The file's document, shared through the file buffers with any editor open on it. An HTML
	 * document is partitioned so that each tag is a partition of its own.
	 */
	public static IDocument getDocumentByIFile(IFile file) throws CoreException {
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		ITextFileBuffer buffer = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		// A null buffer means nothing is connected to the file yet; connecting creates the buffer,
		// so the second lookup finds it.
		if (buffer == null) {
			manager.connect(file.getFullPath(), LocationKind.IFILE, null);
			buffer = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		}
		IDocument document = buffer.getDocument();
		// A partitioner that is already set, for example by an open editor, is kept.
		if (isHTML(file) && document.getDocumentPartitioner() == null) {
			RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
			// Text from '<' to the next '>' becomes a tag partition even across lines; text
			// between tags stays in the default partition.
			scanner.setPredicateRules(new IPredicateRule[] { new MultiLineRule("<", ">", new Token(TAG)) });
			FastPartitioner partitioner = new FastPartitioner(scanner, new String[] { TAG });
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

	public static CSSParseRootNode getCSSParseRoot(IDocument document) {
		// A new root is built from the whole text at each call, so it reflects the document as it
		// stands then.
		return new CSSParseRootNode(document.get());
	}
}
