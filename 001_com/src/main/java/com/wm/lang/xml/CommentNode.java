/*
 * Comment node: reports DOM node type 8 and name #comment, and returns its text through
 * getComment.
 */
package com.wm.lang.xml;

/**
 * A comment of a document.
 */
public class CommentNode extends CharacterNode implements org.w3c.dom.Comment
{
	public CommentNode(String comment)
	{
		super(comment);
	}

	public short getNodeType()
	{
		return 8;
	}

	public String getNodeName()
	{
		return "#comment";
	}

	public String getComment()
	{
		return _data;
	}
}
