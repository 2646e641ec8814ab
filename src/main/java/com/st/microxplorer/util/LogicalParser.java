package com.st.microxplorer.util;

import com.st.components.util.ValuesMap;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Evaluates the conditions of the MCU database, such as {@code S_DDR_4Gb & !S_DDR_16b} or
 * {@code SDMMC1.BusWide = SDMMC_BUS_WIDE_4B}, against the semaphores the model publishes.
 * <p>
 * Operators, from the loosest: {@code | ||} (or), {@code & &&} (and), comparisons
 * {@code = == != < > <= >=}, {@code + -}, {@code * /}, unary {@code ! -}, and parentheses. A
 * name is, in this order: a semaphore (its value), a parameter of the IP the expression is
 * evaluated for, a parameter written {@code INSTANCE.Param} of an IP of the MCU, or a value known
 * to {@link ValuesMap}. Text values are compared through the numbers ValuesMap gives them; a name
 * that is none of these is false (0), and in a comparison it stands for its own text. A result
 * greater than 0 is true.
 */
public class LogicalParser {

	static final Logger log = LogManager.getLogger(LogicalParser.class.getName());

	private final Mcu mMcu;

	private final Map<String, MXSemaphore> mSemaphores = new LinkedHashMap<>();

	/** Expressions already parsed, by their text; semaphores are read anew at each evaluation. */
	private final Map<String, Node> mCache = new HashMap<>();

	/**
	 * @param mcu the MCU whose IPs {@code INSTANCE.Param} names are read from (may be null)
	 */
	public LogicalParser(Mcu mcu) {
		mMcu = mcu;
	}

	public void addSemaphore(String name, IMXSemaphore semaphore) {
		addSemaphoreWithOwner(name, semaphore, null);
	}

	/**
	 * Adds (or replaces) a semaphore owned by an IP, so that the semaphores of that IP can be found
	 * with {@link #getSemaphoresList()}.
	 */
	public void addSemaphoreWithOwner(String name, IMXSemaphore semaphore, IP ipOwner) {
		mSemaphores.put(name, new MXSemaphore(name, semaphore, ipOwner));
	}

	public void removeSemaphore(String name) {
		mSemaphores.remove(name);
	}

	/**
	 * @return the semaphore registered under this name, or null
	 */
	public IMXSemaphore getSemaphore(String name) {
		return mSemaphores.get(name);
	}

	/** The semaphores by name; the map is the parser's own. */
	public Map<String, MXSemaphore> getSemaphoresList() {
		return mSemaphores;
	}

	/**
	 * @return the names of the initializer-context semaphores of an IP instance
	 *         ({@code S_INITILZR_CTXT_<instance>_<context>})
	 */
	public List<String> getAllSemaphoreInitilizerContextByIP(String instance) {
		String prefix = "S_INITILZR_CTXT_" + instance + "_";
		List<String> names = new ArrayList<>();
		for (String name : mSemaphores.keySet()) {
			if (name.startsWith(prefix))
				names.add(name);
		}
		return names;
	}

	/**
	 * @return true when the condition holds; an empty or null condition holds, a malformed one
	 *         does not (the error is logged)
	 */
	public boolean checkCondition(String condition) {
		if (condition == null || condition.trim().isEmpty())
			return true;
		return evaluate(condition, null, null) > 0;
	}

	/**
	 * @param expression the expression
	 * @param ip         the IP whose parameters plain names may name (may be null)
	 * @param unused     not used
	 * @return its value (greater than 0 means true); 0 for a malformed expression
	 */
	public double evaluate(String expression, IP ip, Object unused) {
		try {
			Node node = mCache.get(expression);
			if (node == null) {
				node = new Parser(expression).parse();
				mCache.put(expression, node);
			}
			return node.eval(ip).number();
		} catch (IllegalArgumentException e) {
			log.error("Cannot evaluate \"" + expression + "\": " + e.getMessage());
			return 0;
		}
	}

	/** Forgets the expressions parsed so far. */
	public void clearCache() {
		mCache.clear();
	}

	/** Value of a name or a number: its number, and the text a name stands for when unresolved. */
	private record Value(double number, String unresolved) {
		static Value of(double d) {
			return new Value(d, null);
		}

		/** The number a comparison uses: an unresolved name stands for its own text. */
		double compared() {
			if (unresolved == null)
				return number;
			return textValue(unresolved);
		}
	}

	private static double textValue(String text) {
		String t = text.trim();
		try {
			if (t.startsWith("0x") || t.startsWith("0X"))
				return Long.parseLong(t.substring(2), 16);
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			ValuesMap.add(t);
			return ValuesMap.get(t);
		}
	}

	private interface Node {
		Value eval(IP ip);
	}

	private Value resolve(String name, IP ip) {
		MXSemaphore semaphore = mSemaphores.get(name);
		if (semaphore != null)
			return Value.of(semaphore.getValue());
		if (ip != null) {
			String value = ip.getParameterValue(name, null);
			if (value != null)
				return Value.of(textValue(value));
		}
		int dot = name.indexOf('.');
		if (mMcu != null && dot > 0) {
			IP named = mMcu.getIP(name.substring(0, dot));
			if (named != null) {
				String value = named.getParameterValue(name.substring(dot + 1), null);
				if (value != null)
					return Value.of(textValue(value));
			}
		}
		if (ValuesMap.contains(name))
			return Value.of(ValuesMap.get(name));
		return new Value(0, name);
	}

	/** Recursive descent over the expression text. */
	private class Parser {
		private final String s;
		private int pos = 0;

		Parser(String s) {
			this.s = s;
		}

		Node parse() {
			Node n = or();
			skip();
			if (pos < s.length())
				throw new IllegalArgumentException("unexpected '" + s.substring(pos) + "'");
			return n;
		}

		private void skip() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		private boolean eat(String op) {
			skip();
			if (s.startsWith(op, pos)) {
				pos += op.length();
				return true;
			}
			return false;
		}

		private Node or() {
			Node left = and();
			while (eat("||") || eat("|")) {
				Node l = left, r = and();
				left = ip -> Value.of(l.eval(ip).number() > 0 || r.eval(ip).number() > 0 ? 1 : 0);
			}
			return left;
		}

		private Node and() {
			Node left = comparison();
			while (eat("&&") || eat("&")) {
				Node l = left, r = comparison();
				left = ip -> Value.of(l.eval(ip).number() > 0 && r.eval(ip).number() > 0 ? 1 : 0);
			}
			return left;
		}

		private Node comparison() {
			Node l = sum();
			String[] ops = { "==", "!=", "<=", ">=", "=", "<", ">" };
			for (String op : ops) {
				if (eat(op)) {
					Node r = sum();
					return ip -> {
						double a = l.eval(ip).compared(), b = r.eval(ip).compared();
						boolean res = switch (op) {
						case "==", "=" -> a == b;
						case "!=" -> a != b;
						case "<=" -> a <= b;
						case ">=" -> a >= b;
						case "<" -> a < b;
						default -> a > b;
						};
						return Value.of(res ? 1 : 0);
					};
				}
			}
			return l;
		}

		private Node sum() {
			Node left = product();
			while (true) {
				if (eat("+")) {
					Node l = left, r = product();
					left = ip -> Value.of(l.eval(ip).number() + r.eval(ip).number());
				} else if (eat("-")) {
					Node l = left, r = product();
					left = ip -> Value.of(l.eval(ip).number() - r.eval(ip).number());
				} else
					return left;
			}
		}

		private Node product() {
			Node left = unary();
			while (true) {
				if (eat("*")) {
					Node l = left, r = unary();
					left = ip -> Value.of(l.eval(ip).number() * r.eval(ip).number());
				} else if (eat("/")) {
					Node l = left, r = unary();
					left = ip -> Value.of(l.eval(ip).number() / r.eval(ip).number());
				} else
					return left;
			}
		}

		private Node unary() {
			skip();
			if (pos < s.length() && s.charAt(pos) == '!' && !s.startsWith("!=", pos)) {
				pos++;
				Node n = unary();
				return ip -> Value.of(n.eval(ip).number() > 0 ? 0 : 1);
			}
			if (eat("-")) {
				Node n = unary();
				return ip -> Value.of(-n.eval(ip).number());
			}
			return primary();
		}

		private Node primary() {
			skip();
			if (eat("(")) {
				Node n = or();
				if (!eat(")"))
					throw new IllegalArgumentException("missing ')'");
				return n;
			}
			int start = pos;
			while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "_.$".indexOf(s.charAt(pos)) >= 0))
				pos++;
			if (start == pos)
				throw new IllegalArgumentException(pos < s.length() ? "unexpected '" + s.charAt(pos) + "'" : "missing operand");
			String token = s.substring(start, pos);
			if (Character.isDigit(token.charAt(0))) {
				double d = textValue(token);
				return ip -> Value.of(d);
			}
			return ip -> resolve(token, ip);
		}
	}
}
