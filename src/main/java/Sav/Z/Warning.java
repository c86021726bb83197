package Sav.Z;

import java.io.File;

/**
 * A problem found while analysing or running a script. Callers only create it: the constructors
 * of Error and Failure put it into the session's list and, where there is one, into its
 * statement's list. Its place is the script line and column, or the data file, line and column.
 */
public abstract class Warning {
	Session ss;
	Statement stm;
	File fData;
	int iLine;
	int col;
	String message;

	/**
	 * pos is an offset into the statement's text: the whole script for a script statement, the
	 * data line for a table cell. A cell not yet analysed takes the session of its root.
	 */
	Warning(Statement stm, int pos, String message) {
		this.stm = stm;
		this.message = message;
		ss = stm.ss;
		if (ss == null) {
			ss = stm.root.ss;
		}
		fData = stm.getFData();
		iLine = stm.getLineNumber();
		String text = stm.getText();
		for (int i = stm.begin(); i < pos; i ++) {
			if (text.charAt(i) == '\n') {
				iLine ++;
			}
		}
		col = pos - text.lastIndexOf('\n', pos - 1);
		ss.curPos = stm.getPData() + pos;
	}

	/**
	 * Script line and script offset, with no statement given: the current statement, if any, is
	 * the one it belongs to, and its text gives the column.
	 */
	Warning(Session ss, int line, int pos, String message) {
		this.ss = ss;
		this.message = message;
		stm = ss.curStm;
		iLine = line;
		if (stm != null) {
			col = pos - stm.getText().lastIndexOf('\n', pos - 1);
		}
		ss.curPos = pos;
	}

	/**
	 * A place in table data: the file (null for data inside the script), the line and the column.
	 */
	Warning(Session ss, File fData, int pData, int iLine, int col, String message) {
		this.ss = ss;
		this.message = message;
		stm = ss.curStm;
		this.fData = fData;
		this.iLine = iLine;
		this.col = col;
		ss.curPos = pData;
	}

	/**
	 * The bare text, without kind and place.
	 */
	public String message() {
		return message;
	}

	/**
	 * One line, for example "Error: line 3, column 7: Missing ';' separator". A column that is not
	 * known (0) is left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName());
		sb.append(": ");
		if (fData != null) {
			sb.append("file ").append(fData).append(", ");
		}
		sb.append("line ").append(iLine);
		if (col != 0) {
			sb.append(", column ").append(col);
		}
		sb.append(": ").append(message);
		return sb.toString();
	}
}
