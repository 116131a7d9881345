package com.wm.util;

/**
 * Splits a string at a delimiter, except inside quoted parts. Empty tokens
 * are skipped.
 */
public class StringParser {

	final String s;
	final String delim;
	final String quote;
	final boolean keepQuotes;
	int pos;

	/**
	 * @param keepQuotes whether tokens keep their quote characters
	 */
	public StringParser(String s, String delim, String quote, boolean keepQuotes) {
		this.s = s;
		this.delim = delim;
		this.quote = quote;
		this.keepQuotes = keepQuotes;
		skip();
	}

	private void skip() {
		while (s.startsWith(delim, pos)) {
			pos += delim.length();
		}
	}

	public boolean hasMoreTokens() {
		return pos < s.length();
	}

	public String nextToken() {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		while (pos < s.length() && (quoted || !s.startsWith(delim, pos))) {
			if (quote != null && s.startsWith(quote, pos)) {
				quoted = !quoted;
				if (keepQuotes) {
					sb.append(quote);
				}
				pos += quote.length();
			} else {
				sb.append(s.charAt(pos++));
			}
		}
		skip();
		return sb.toString();
	}
}
