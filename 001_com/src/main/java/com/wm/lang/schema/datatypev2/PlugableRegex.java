package com.wm.lang.schema.datatypev2;

import java.util.regex.Pattern;

/**
 * A set of XML Schema regular expressions run by java.util.regex. A value
 * matches when one of the expressions matches all of it.
 */
public class PlugableRegex
{
	static final String NAME_START = "_:A-Za-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D"
		+ "\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD";
	static final String NAME_CHAR = NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040";

	String[] _patterns;
	Pattern[] _compiled;

	PlugableRegex(int flags, String[] patterns)
	{
		_patterns = patterns;
		_compiled = new Pattern[patterns.length];
		for (int i = 0; i < patterns.length; i++)
			_compiled[i] = Pattern.compile(translate(patterns[i]), flags);
	}

	/**
	 * Compiles the expressions with the java.util.regex flags given.
	 *
	 * @exception java.util.regex.PatternSyntaxException An expression is not valid.
	 */
	public static PlugableRegex create(int flags, String[] patterns)
	{
		return new PlugableRegex(flags, patterns);
	}

	public boolean matches(String value)
	{
		for (int i = 0; value != null && i < _compiled.length; i++)
			if (_compiled[i].matcher(value).matches())
				return true;
		return false;
	}

	public String[] getPatterns()
	{
		return _patterns;
	}

	/**
	 * Rewrites an XML Schema expression for java.util.regex: ^ $ and &amp; are
	 * plain characters, . excludes only line ends, \i \c \I \C are the XML
	 * name classes, \p{IsBlock} is a block and [a-[b]] is a class subtraction.
	 */
	static String translate(String re)
	{
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < re.length(); i++)
		{
			char c = re.charAt(i);
			if (c == '\\' && i + 1 < re.length())
			{
				char n = re.charAt(++i);
				if (n == 'i' || n == 'c')
					sb.append('[').append(n == 'i' ? NAME_START : NAME_CHAR).append(']');
				else if (n == 'I' || n == 'C')
					sb.append("[^").append(n == 'I' ? NAME_START : NAME_CHAR).append(']');
				else if ((n == 'p' || n == 'P') && re.startsWith("{Is", i + 1))
				{
					sb.append('\\').append(n).append("{In");
					i += 3;
				}
				else
					sb.append('\\').append(n);
			}
			else if (depth > 0 && c == '-' && i + 1 < re.length() && re.charAt(i + 1) == '[')
			{
				boolean negated = i + 2 < re.length() && re.charAt(i + 2) == '^';
				sb.append(negated ? "&&[" : "&&[^");
				i += negated ? 2 : 1;
				depth++;
			}
			else if (c == '[')
			{
				sb.append(c);
				depth++;
			}
			else if (c == ']' && depth > 0)
			{
				sb.append(c);
				depth--;
			}
			else if (depth == 0 && (c == '^' || c == '$'))
				sb.append('\\').append(c);
			else if (depth == 0 && c == '.')
				sb.append("[^\\n\\r]");
			else if (depth > 0 && c == '&')
				sb.append("\\&");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
