// Stand-in for the Integration Server flow engine's condition evaluator.
package com.wm.lang.flow;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stands in for the Integration Server flow engine's condition evaluator. It evaluates the
 * condition language of flow steps and filters against a pipeline (an IData, read through its
 * cursor):
 * <pre>
 *   %order/status% == "open" and (%qty% &gt;= 10 or not %rush%)
 *   %name% = /^A/   %note% != $null   %a% != 'x' &amp;&amp; !(%b% &lt; 2.5)
 * </pre>
 * %path% reads a field (slashes step into nested documents); a field alone is true when it
 * exists (and is not "false"). Two numbers compare as numbers, anything else as strings (by
 * the locale's collation when one is given); = against /regex/ tests for a match.
 */
public class ExpressionEvaluator {
	private final String src;
	private final Object data;
	private final Locale locale;
	private int pos;

	private ExpressionEvaluator(String src, Object data, Locale locale) {
		this.src = src;
		this.data = data;
		this.locale = locale;
	}

	public static boolean evalToBoolean(String expr, Object pipeline, Locale locale) throws MalformedExpressionException {
		ExpressionEvaluator e = new ExpressionEvaluator(expr, pipeline, locale);
		boolean b = truth(e.or());
		if (e.more()) {
			throw e.error("Unexpected text");
		}
		return b;
	}

	private Object or() throws MalformedExpressionException {
		Object v = and();
		while (take("||") || word("or")) {
			boolean r = truth(and());
			v = truth(v) || r;
		}
		return v;
	}

	private Object and() throws MalformedExpressionException {
		Object v = unary();
		while (take("&&") || word("and")) {
			boolean r = truth(unary());
			v = truth(v) && r;
		}
		return v;
	}

	private Object unary() throws MalformedExpressionException {
		if ((!peek("!=") && take("!")) || word("not")) {
			return !truth(unary());
		}
		Object a = operand();
		for (String op : new String[] { "==", "!=", "<=", ">=", "<", ">", "=" }) {
			if (take(op)) {
				return compare(a, op, operand());
			}
		}
		return a;
	}

	private Object operand() throws MalformedExpressionException {
		if (!more()) {
			throw error("Missing operand");
		}
		char c = src.charAt(pos);
		if (c == '(') {
			pos++;
			Object v = or();
			if (!take(")")) {
				throw error("Missing )");
			}
			return truth(v);
		}
		if (c == '%' || c == '"' || c == '\'' || c == '/') {
			String s = quoted(c);
			if (c == '%') {
				return field(s);
			}
			if (c == '/') {
				try {
					return Pattern.compile(s);
				} catch (PatternSyntaxException e) {
					throw error("Bad regular expression");
				}
			}
			return s;
		}
		int start = pos;
		while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || "$.-_+".indexOf(src.charAt(pos)) >= 0)) {
			pos++;
		}
		String w = src.substring(start, pos);
		if (w.length() == 0) {
			throw error("Unexpected character");
		}
		return w.equals("$null") ? null : w;
	}

	private String quoted(char q) throws MalformedExpressionException {
		StringBuilder b = new StringBuilder();
		for (pos++; pos < src.length(); pos++) {
			char c = src.charAt(pos);
			if (c == q) {
				pos++;
				return b.toString();
			}
			if (c == '\\' && q != '/' && pos + 1 < src.length()) {
				c = src.charAt(++pos);
			}
			b.append(c);
		}
		throw error("Unterminated " + q);
	}

	private boolean compare(Object a, String op, Object b) {
		if (b instanceof Pattern) {
			boolean m = a != null && ((Pattern) b).matcher(a.toString()).find();
			return op.equals("!=") ? !m : m;
		}
		boolean eq = op.equals("==") || op.equals("=");
		if (a == null || b == null) {
			return op.equals("!=") ? a != b : eq && a == b;
		}
		int c;
		try {
			c = new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
		} catch (NumberFormatException e) {
			c = locale != null && !eq && !op.equals("!=") ? Collator.getInstance(locale).compare(a.toString(), b.toString())
					: a.toString().compareTo(b.toString());
		}
		return eq ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
	}

	private static boolean truth(Object v) {
		return v instanceof Boolean ? (Boolean) v : v != null && !"false".equalsIgnoreCase(v.toString());
	}

	/** Reads the field at path from the pipeline: an IData, stepped through with its cursor. */
	private Object field(String path) {
		Object v = data;
		for (String key : path.split("/")) {
			if (v == null) {
				return null;
			}
			try {
				ClassLoader l = v.getClass().getClassLoader();
				Class<?> id = Class.forName("com.wm.data.IData", false, l), ic = Class.forName("com.wm.data.IDataCursor", false, l);
				if (!id.isInstance(v)) {
					return null;
				}
				Object c = id.getMethod("getCursor").invoke(v);
				v = (Boolean) ic.getMethod("first", String.class).invoke(c, key) ? ic.getMethod("getValue").invoke(c) : null;
				ic.getMethod("destroy").invoke(c);
			} catch (Exception e) {
				return null;
			}
		}
		return v;
	}

	private boolean more() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
			pos++;
		}
		return pos < src.length();
	}

	private boolean peek(String s) {
		return more() && src.startsWith(s, pos);
	}

	private boolean take(String s) {
		if (peek(s)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private boolean word(String w) {
		int end = pos + w.length();
		if (peek(w) && (end == src.length() || !Character.isLetterOrDigit(src.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private MalformedExpressionException error(String what) {
		return new MalformedExpressionException(what + " at " + pos + " in " + src);
	}
}
