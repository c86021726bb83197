/*
 * Evaluates the built-in functions of an expression over the argument expressions in eArgs. The
 * function name selects an index from $funcIndexes, and execute() dispatches on that index. Each
 * handler runs its arguments and builds the result in the ass field, setting yielded only when
 * there is a result. execute() then moves ass onto the owning expression and clears the argument
 * list's association. The meaning and state handlers and both quote handlers recurse through
 * nested associations, and meaning runs quoted scripts in a separate Session.
 */
package Sav.Z;

import Sav.PO.PObject;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class Function implements Lexis {
	static final int I_number = 1;
	static final int I_one = 2;
	static final int I_first = 3;
	static final int I_last = 4;
	static final int I_meaning = 5;
	static final int I_state = 6;
	static final int I_quote = 7;
	static final int I_unquote = 8;
	/**
	 * Maps each function name and its short alias to an I_ index, so several keys share one index.
	 */
	static final Hashtable $funcIndexes;
	static {
		$funcIndexes = new Hashtable();
		$funcIndexes.put("number", new Integer(I_number));
		$funcIndexes.put("n", new Integer(I_number));
		$funcIndexes.put("one", new Integer(I_one));
		$funcIndexes.put("o", new Integer(I_one));
		$funcIndexes.put("first", new Integer(I_first));
		$funcIndexes.put("f", new Integer(I_first));
		$funcIndexes.put("last", new Integer(I_last));
		$funcIndexes.put("meaning", new Integer(I_meaning));
		$funcIndexes.put("m", new Integer(I_meaning));
		$funcIndexes.put("", new Integer(I_meaning));
		$funcIndexes.put("state", new Integer(I_state));
		$funcIndexes.put("s", new Integer(I_state));
		$funcIndexes.put("quote", new Integer(I_quote));
		$funcIndexes.put("q", new Integer(I_quote));
		$funcIndexes.put("unquote", new Integer(I_unquote));
		$funcIndexes.put("uq", new Integer(I_unquote));
	}
	/**
	 * Returns the names, aliases included.
	 */
	static Enumeration getNames() {
		return $funcIndexes.keys();
	}
	String name;
	int index;
	Expression expr;
	Expression eArgs;
	Association ass;
	boolean yielded;

	/**
	 * The name taken from expr.cnc must be a key of $funcIndexes, and the last element of
	 * expr.list holds the arguments.
	 */
	Function(Expression expr) {
		name = expr.cnc.toString();
		index = ((Integer)$funcIndexes.get(name)).intValue();
		this.expr = expr;
		eArgs = (Expression)expr.list.getLast();
	}

	boolean execute() throws IOException {
		switch (index) {
		case I_number: number(); break;
		case I_one: one(); break;
		case I_first: first(); break;
		case I_last: last(); break;
		case I_meaning: meaning(); break;
		case I_state: state(); break;
		case I_quote: quote(true); break;
		case I_unquote: quote(false); break;
		}
		// The arguments' association is dropped once the handler has copied what it needs into
		// ass.
		eArgs.ass = null;
		expr.ass = ass;
		return yielded;
	}

	/**
	 * Each argument that yields adds its power() to the sum, and one that yields no association
	 * adds 0. For example, two arguments with powers 2 and 3 give a single Concept(5). The result
	 * is always yielded, even with no arguments, in which case the sum is 0.
	 */
	void number() throws IOException {
		yielded = true;
		int n = 0;
		for (Expression e = (Expression)eArgs.list.getFirst();
				e != null; e = (Expression)eArgs.list.getNext()) {
			if (e.execute(null)) {
				int i = 0;
				if (e.ass != null) {
					i = (int)e.ass.power();
				}
				n += i;
			}
		}
		Concept c = new Concept(n);
		ass = new Association();
		ass.set(c);
	}

	/**
	 * Takes the first concept of the first argument, in list order, that yields. If no argument
	 * yields, yielded stays false and ass is not set here.
	 */
	void one() throws IOException {
		Expression e = (Expression)eArgs.list.getFirst();
		if (e == null) {
			return;
		}
		if (!e.execute(null)) {
			for (e = (Expression)eArgs.list.getNext(); e != null
					&& !e.execute(null); e = (Expression)eArgs.list.getNext()) {}
			if (e == null) {
				return;
			}
		}
		yielded = true;
		Concept c = e.ass.getFirst();
		ass = new Association();
		ass.set(c);
	}

	void first() throws IOException {
		one();
	}

	/**
	 * Mirrors one() but scans the arguments backward with getBack() and takes the last concept of
	 * the last argument that yields.
	 */
	void last() throws IOException {
		Expression e = (Expression)eArgs.list.getLast();
		if (e == null) {
			return;
		}
		if (!e.execute(null)) {
			for (e = (Expression)eArgs.list.getBack(); e != null
					&& !e.execute(null); e = (Expression)eArgs.list.getBack()) {}
			if (e == null) {
				return;
			}
		}
		yielded = true;
		Concept c = e.ass.getLast();
		ass = new Association();
		ass.set(c);
	}

	/**
	 * Gathers the meaning of every yielding argument into one association. The function yields
	 * only if something was gathered; otherwise ass is set to null.
	 */
	void meaning() throws IOException {
		Expression e = (Expression)eArgs.list.getFirst();
		if (e == null) {
			return;
		}
		ass = new Association();
		for (; e != null;
				e = (Expression)eArgs.list.getNext()) {
			if (e.execute(null)) {
				meaning(e.ass);
				e.ass = null;
			}
		}
		if (ass.has()) {
			yielded = true;
		} else {
			ass = null;
		}
	}

	/**
	 * Plain concepts are copied into ass. For a connected concept, the same nesting is opened in
	 * ass before recursing, and both sides are unwound twice afterward so the cursors of a and ass
	 * stay in step. A concept quoted with ' or " has its first and last characters stripped and is
	 * run as a script in a new Session on the outer session's root path and base.
	 */
	void meaning(Association a) throws IOException {
		HeapBaseline mem = Memory.init();
		for (Concept c = a.getFirst(56); c != null;
				c = a.getNext(56)) {
			a.con();
			if (a.hasConnect(57)) {
				ass.con(c);
				a.con(57);
				ass.con(57);
				meaning(a);
				ass.uncon();a.uncon();
				ass.uncon();a.uncon();
				continue;
			}
			a.uncon();
			String s = c.toString();
			if (!s.startsWith("'") && !s.startsWith("\"")) {
				ass.set(c);
				continue;
			}
			String script = s.substring(1, s.length() - 1);
			String rootPath = expr.stm.ss.rootPath();
			Session ss = new Session(rootPath);
			String base = expr.stm.ss.database();
			boolean dbModify = expr.stm.ss.isModifiable();
			// The outer session's bases are closed while the inner session uses the base. They are
			// reopened on every exit, after errors, after running and after an exception.
			expr.stm.ss.closeBases();
			try {
				// The inner session opens the base writable only when the outer session is
				// modifiable.
				if (dbModify) {
					ss.modifyBase(base);
				} else {
					ss.useBase(base);
				}
				Script scr = new Script(script);
				ss.analyse(scr);
				// On analysis errors, the script text and each message are reported and the quoted
				// concept itself is kept as the meaning. The continue still runs the finally
				// blocks.
				if (ss.hasErrors()) {
					Error[] errs = ss.errors();
					expr.warnErr0(script);
					for (int i = 0; i < errs.length; i ++) {
						expr.warnErr0(errs[i].message());
					}
					ass.set(c);
					continue;
				}
				Statement[] stms = scr.statements();
				Statement stm = stms[stms.length - 1];
				String meaning = stm.toString();
				boolean hasMeaning = false;
				// an unterminated last statement is stored in "$meaning" so its value can be read back
				if (!meaning.endsWith(";")) {
					// If the last statement's text is b in the script a = 1; b, the script becomes
					// a = 1; $mul "$meaning" = [b]. Any text after the last statement is dropped.
					meaning = "$mul \"$meaning\" = [" + meaning + "]";
					String s0 = script.substring(0, stm.begin());
					script = s0.concat(meaning);
					hasMeaning = true;
				}
				ss.z(script);
				if (hasMeaning) {
					Association m = ss.association("$meaning");
					ass.set(m);
				}
			} finally {
				try {
					ss.close();
				} finally {
					expr.stm.ss.openBases();
				}
			}
			Memory.control(mem, a, ass);
		}
	}

	/**
	 * Works like meaning(), except that an exception from one argument is reported and the
	 * remaining arguments still run.
	 */
	void state() throws IOException {
		Expression e = (Expression)eArgs.list.getFirst();
		if (e == null) {
			return;
		}
		ass = new Association();
		for (; e != null;
				e = (Expression)eArgs.list.getNext()) {
			if (e.execute(null)) {
				try {
					state(e.ass);
				} catch (Exception ex) {
					expr.warnErr0(ex.toString());
				}
				e.ass = null;
			}
		}
		if (ass.has()) {
			yielded = true;
		} else {
			ass = null;
		}
	}

	/**
	 * Only concepts starting with PObject.MARK add to ass, through pob.state. Other concepts are
	 * skipped, and nested associations are searched without reproducing their nesting in ass.
	 */
	void state(Association a) throws Exception {
		HeapBaseline mem = Memory.init();
		for (Concept c = a.getFirst(56); c != null;
				c = a.getNext(56)) {
			String s = c.toString();
			if (s.startsWith(PObject.MARK)) {
				try {
					expr.stm.ss.pob.state(s, ass);
				} catch (Exception e) {
					expr.warnFail0(e.toString());
				}
			}
			a.con();
			if (a.hasConnect(57)) {
				a.con(57);
				state(a);
				a.uncon();
			}
			a.uncon();
			Memory.control(mem, a, ass);
		}
	}

	/**
	 * With more than one argument, a last bare word quote or string, in any case, selects single
	 * or double quotes and is excluded from the values. For example, quote(x, string) wraps x in
	 * double quotes. With no selector, r stays null and the loop runs through every argument,
	 * defaulting to single quotes.
	 */
	void quote(boolean enquote) throws IOException {
		Expression e = (Expression)eArgs.list.getLast();
		if (e == null) {
			return;
		}
		int result = QUOTE;
		Expression r = null;
		if (eArgs.list.size() > 1 && e.index == WORD) {
			if (e.string.equalsIgnoreCase("quote")) {
				r = e;
				result = QUOTE;
			} else if (e.string.equalsIgnoreCase("string")) {
				r = e;
				result = STRING;
			}
		}
		e = (Expression)eArgs.list.getFirst();
		ass = new Association();
		for (; e != r;
				e = (Expression)eArgs.list.getNext()) {
			if (e.execute(null)) {
				quote(e.ass,
					result == QUOTE, ass, enquote);
				e.ass = null;
			}
		}
		if (ass.has()) {
			yielded = true;
		} else {
			ass = null;
		}
	}

	/**
	 * Copies a into r with the same nesting. Enquoting wraps a concept in quotes unless it is
	 * already a number, string or quote, so abc becomes 'abc'. Unquoting strips the first and last
	 * characters only from concepts of the selected kind, so "abc" with single false becomes abc.
	 */
	static void quote(Association a, boolean single, Association r,
			boolean enquote) throws IOException {
		HeapBaseline mem = Memory.init();
		for (Concept c = a.getFirst(56); c != null;
				c = a.getNext(56)) {
			a.con();
			if (a.hasConnect(57)) {
				a.con(57);
				r.con(c);
				r.con(57);
				quote(a, single, r, enquote);
				a.uncon();a.uncon();
				r.uncon();r.uncon();
				Memory.control(mem, a, r);
				continue;
			}
			a.uncon();
			if (enquote && !c.isNumber()
					&& !c.isString() && !c.isQuote()) {
				String s = c.toString();
				if (single) {
					c = new Concept("'" + s + "'");
				} else {
					c = new Concept("\"" + s + "\"");
				}
			} else if (!enquote && ((single && c.isQuote())
					|| (!single && c.isString()))) {
				String s = c.toString();
				c = new Concept(s.substring(1, s.length() - 1));
			}
			r.set(c);
		}
	}
}
