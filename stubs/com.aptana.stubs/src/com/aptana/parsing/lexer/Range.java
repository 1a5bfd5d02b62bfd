// Stand-in for Aptana Studio 3's Range.
package com.aptana.parsing.lexer;

public class Range implements IRange {
	private final int start;
	private final int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStartingOffset() {
		return start;
	}

	public int getEndingOffset() {
		return end;
	}
}
