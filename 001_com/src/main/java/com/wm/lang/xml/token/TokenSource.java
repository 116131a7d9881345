package com.wm.lang.xml.token;

import com.wm.lang.xml.DocumentTreeBuilder;
import com.wm.lang.xml.WMDocumentException;

import java.io.IOException;

/**
 * A source of XML tokens: it reads a document and hands its markup, in
 * document order, to a tree builder.
 */
public interface TokenSource
{
	/**
	 * Each token goes to the builder as it is read; failures of reading or of the document are
	 * thrown to the caller.
	 */
	void tokenize(DocumentTreeBuilder builder) throws IOException, WMDocumentException;
}
