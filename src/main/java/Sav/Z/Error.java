package Sav.Z;

import java.io.File;

/**
 * A fault in the script or in table data, found while analysing it. A script with one does not
 * run. Shadows java.lang.Error in this package.
 */
public class Error extends Warning {

	Error(Statement stm, int pos, String message) {
		super(stm, pos, message);
		join();
	}

	Error(Exception e, Statement stm, int pos) {
		super(stm, pos, e.toString());
		join();
	}

	Error(Session ss, Exception e, int line, int pos) {
		super(ss, line, pos, e.toString());
		join();
	}

	Error(Session ss, int pSource, File fData, int pData, int iLine, int col, String message) {
		super(ss, fData, pData, iLine, col, message);
		join();
	}

	Error(Session ss, Exception e, int pSource, File fData, int pData, int iLine, int col) {
		super(ss, fData, pData, iLine, col, e.toString());
		join();
	}

	/**
	 * Joins the session's errors and, with a statement, its errors and those of its root, then
	 * goes to the message printer.
	 */
	void join() {
		ss.errList.add(this);
		if (stm != null) {
			stm.errList.add(this);
			if (stm.root != null) {
				stm.root.errList.add(this);
			}
		}
		ss.printMessage(toString());
	}
}
