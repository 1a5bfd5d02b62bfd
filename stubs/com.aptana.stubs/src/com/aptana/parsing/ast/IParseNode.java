// Stand-in for Aptana Studio 3's IParseNode.
package com.aptana.parsing.ast;

public interface IParseNode {
	String getText();
}
