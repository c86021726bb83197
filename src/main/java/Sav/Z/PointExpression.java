/*
 * Evaluates a point expression, a chain whose first element names objects and whose later elements
 * select fields or call methods on them. construe() checks the parts, and execute() evaluates them
 * all before applying any. Each later element then replaces expr.ass with the values it produces
 * from the previous values, through the pob objects of the session. Method calls run once for
 * every combination of argument values.
 */
package Sav.Z;

import Sav.PO.PObject;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;

import java.io.IOException;
import java.util.Vector;

class PointExpression implements Lexis {
	public static boolean DEBUG = true;
	Expression expr;
	DataList list;
	int feature;
	PObject po;
	String method;
	DataList eargs;
	Vector vargs;
	Association result;
	boolean last;

	PointExpression(Expression expr) {
		this.expr = expr;
		list = expr.list;
		feature = expr.feature;
		feature &= ~DESCRIPTIVE;
		// After DESCRIPTIVE is cleared, feature & DESCRIPTIVE is 0, so feature always ends as
		// INTERNAL alone.
		feature = feature & DESCRIPTIVE | INTERNAL;
	}

	void construe() {
		boolean warn = false;
		for (Expression e = (Expression)list.getFirst();
				e != null; e = (Expression)list.getNext()) {
			e.construe(null, feature);
			// Every indefinite part makes the whole expression NONE, but only a part without a
			// copula is reported.
			if (e.index == NONE) {
				if (e.copula == null) {
					e.warnErr0("Unexpected indefinitude");
				}
				warn = true;
			}
		}
		boolean error = false;
		Expression name = (Expression)list.getFirst();
		String s = name.string;
		// A bare word as the first element is rejected, and the name shown in the message is
		// rewritten with PObject.MARK followed by a space.
		if (name.index == WORD) {
			if (s.startsWith(PObject.MARK)) {
				s = s.substring(0, PObject.MARK.length())
					+ " " + s.substring(PObject.MARK.length());
			} else {
				s = PObject.MARK + " " + s;
			}
			error = true;
		} else if (name.index == SPACE) {
			Expression e0 = (Expression)name.list.getFirst();
			name.list.getNext();
			// A first sub-element that is a proper prefix of PObject.MARK, and not MARK itself, is
			// also rejected.
			if (e0.index != ELLIPSIS
					&& !e0.string.equals(PObject.MARK)
					&& PObject.MARK.startsWith(e0.string)) {
				if (s.startsWith(PObject.MARK)) {
					s = s.substring(0, PObject.MARK.length())
						+ " " + s.substring(PObject.MARK.length());
				} else {
					s = PObject.MARK + " " + s;
				}
				error = true;
			}
		}
		if (error) {
			name.warnErr0("Unrecognized '"
				+ s + "' for point expression");
		}
		if (warn || error) {
			expr.index = NONE;
		}
	}

	/**
	 * All parts are evaluated before any are applied, so a single indefinite part leaves expr.ass
	 * untouched.
	 */
	void execute(Association a) throws Exception {
		boolean indef = false;
		Expression e0 = (Expression)list.getFirst();
		e0.virtual = true;
		if (!e0.execute(null)) {
			indef = true;
		}
		for (Expression e = (Expression)list.getNext();
				e != null; e = (Expression)list.getNext()) {
			if (e.index != PARENTHESIS_TERM) {
				e.virtual = true;
				if (!e.execute(null)) {
					indef = true;
				}
				continue;
			}
			Expression m = (Expression)e.list.getFirst();
			m.virtual = true;
			// A call without a method name defaults to new, which execute3() sends to the
			// constructor.
			if (m.copula == null) {
				m.ass = new Association();
				m.ass.set("new");
			} else if (!m.execute(null)) {
				indef = true;
			}
			Expression a0 = (Expression)e.list.getNext();
			for (Expression a1 = (Expression)a0.list.getFirst();
					a1 != null; a1 = (Expression)a0.list.getNext()) {
				a1.virtual = true;
				// An argument without a copula may fail to yield without making the call
				// indefinite.
				if (!a1.execute(null) && a1.copula != null) {
					indef = true;
				}
			}
		}
		if (indef) {
			return;
		}
		e0 = (Expression)list.getFirst();
		expr.ass = e0.ass;
		e0.ass = null;
		for (Expression e = (Expression)list.getNext();
				e != null; e = (Expression)list.getNext()) {
			execute1(e);
		}
	}

	/**
	 * Feeds the previous values in expr.ass to element e and collects the output in a fresh
	 * result, which becomes the new expr.ass. This makes a.b(x).c apply each step to the output of
	 * the one before.
	 */
	void execute1(Expression e) throws Exception {
		Association a = expr.ass;
		result = new Association();
		expr.ass = result;
		execute1(a, e);
	}

	void execute1(Association a, Expression e)
			throws Exception {
		HeapBaseline mem = Memory.init();
		for (Concept c = a.getFirst(56); c != null;
				c = a.getNext(56)) {
			a.con();
			if (a.hasConnect(57)) {
				a.con(57);
				execute1(a, e);
				a.uncon();
			} else {
				execute1(c, e);
			}
			a.uncon();
			Memory.control(mem, a);
		}
	}

	/**
	 * A concept that cannot be resolved to an object is reported and skipped. Without parentheses,
	 * each value of e is read as a field into result.
	 */
	void execute1(Concept c, Expression e) throws IOException {
		String s = c.toString();
		try {
			po = expr.stm.ss.pob.pobject(s);
		} catch (Exception ex) {
			expr.warnFail0(ex.toString());
			return;
		}
		if (e.index != PARENTHESIS_TERM) {
			Association a = e.ass;
			for (Concept m = a.getFirst(); m != null; m = a.getNext()) {
				String method = m.toString();
				try {
					po.invokeField(method, result);
				} catch (Exception ex) {
					expr.warnFail0(po + ": " + ex.toString());
				}
			}
			return;
		}
		Association a = ((Expression)e.list.getFirst()).ass;
		eargs = ((Expression)e.list.getNext()).list;
		eargs.init();
		// For arguments (x|y) and (1|2), a method is called with [x,1], [x,2], [y,1] and [y,2].
		for (Concept m = a.getFirst(); m != null; m = a.getNext()) {
			method = m.toString();
			vargs = new Vector();
			Expression a0 = (Expression)eargs.getFirst();
			if (a0 != null) {
				Association a1 = a0.ass;
				for (Concept m1 = a1.getFirst(); m1 != null; m1 = a1.getNext()) {
					vargs.addElement(m1.toString());
					execute2();
					vargs.removeAllElements();
				}
			} else {
				execute3();
			}
		}
	}

	/**
	 * Recurses over the remaining arguments, adding one value at each level. getBack() restores
	 * the eargs cursor so that the next value of the previous argument sees the same position.
	 */
	void execute2() throws IOException {
		if (!eargs.hasNext()) {
			execute3();
			return;
		}
		Expression e = (Expression)eargs.getNext();
		Association a = e.ass;
		for (Concept c = a.getFirst(); c != null; c = a.getNext()) {
			vargs.addElement(c.toString());
			execute2();
			vargs.removeElementAt(vargs.size() - 1);
		}
		eargs.getBack();
	}

	/**
	 * A failed call is reported and does not stop the other combinations.
	 */
	void execute3() {
		String[] args = new String[vargs.size()];
		args = (String[])vargs.toArray(args);
		try {
			if (method.equals("new")) {
				po.invokeConstructor(args, result);
			} else {
				po.invokeMethod(method, args, result);
			}
		} catch (Exception ex) {
			expr.warnFail0(po + ": " + ex.toString());
		}
	}
}
