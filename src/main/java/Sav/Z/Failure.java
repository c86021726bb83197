package Sav.Z;

import java.io.File;

/**
 * A statement that could not be carried out, or gave no result, while running.
 */
public class Failure extends Warning {

	Failure(Statement stm, int pos, String message) {
		super(stm, pos, message);
		join();
	}

	Failure(Exception e, Statement stm, int pos) {
		super(stm, pos, e.toString());
		join();
	}

	Failure(Session ss, Exception e, int line, int pos) {
		super(ss, line, pos, e.toString());
		join();
	}

	Failure(Session ss, Exception e, int pSource, File fData, int pData, int iLine, int col) {
		super(ss, fData, pData, iLine, col, e.toString());
		join();
	}

	/**
	 * Joins the session's failures and, with a statement, its failures and those of its root, then
	 * goes to the message printer.
	 */
	void join() {
		ss.failList.add(this);
		if (stm != null) {
			stm.failList.add(this);
			if (stm.root != null) {
				stm.root.failList.add(this);
			}
		}
		ss.printMessage(toString());
	}
}
