// Stand-in for Aptana Studio 3's CSS parse tree root: finds the node at an offset of a style sheet,
// a simple selector (".box", "#main", "div") outside the rule blocks, else the rule block itself.
package com.aptana.editor.css.parsing.ast;

import com.aptana.parsing.ast.IParseNode;

public class CSSParseRootNode {
	private final String source;

	public CSSParseRootNode(String source) {
		this.source = source;
	}

	public IParseNode getNodeAtOffset(int offset) {
		int blockStart = -1;
		for (int i = 0; i < source.length() && i <= offset; i++) {
			if (source.startsWith("/*", i)) {
				int end = source.indexOf("*/", i + 2);
				i = end < 0 ? source.length() : end + 1;
			} else if (source.charAt(i) == '{') {
				blockStart = i;
			} else if (source.charAt(i) == '}') {
				blockStart = -1;
			}
		}
		if (blockStart >= 0) {
			int end = source.indexOf('}', blockStart);
			return node(source.substring(blockStart, end < 0 ? source.length() : end + 1));
		}
		int start = offset;
		while (start > 0 && isNameChar(source.charAt(start - 1))) {
			start--;
		}
		if (start > 0 && isPrefix(source.charAt(start - 1))) {
			start--;
		}
		int end = start < source.length() && isPrefix(source.charAt(start)) ? start + 1 : start;
		while (end < source.length() && isNameChar(source.charAt(end))) {
			end++;
		}
		return node(source.substring(start, end));
	}

	private static boolean isPrefix(char c) {
		return c == '.' || c == '#';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	private static IParseNode node(final String text) {
		return () -> text;
	}
}
