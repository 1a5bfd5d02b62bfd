// Stand-in for Aptana Studio 3's IRange: offsets, both inclusive.
package com.aptana.parsing.lexer;

public interface IRange {
	int getStartingOffset();

	int getEndingOffset();
}
