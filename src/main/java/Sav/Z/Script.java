/*
 * Holds a script's text and splits it into Statements during analyse(). execute() re-analyses when
 * the previous analysis does not match the session, then runs the statements in order if there are
 * no errors. Both steps report progress and line numbers through the session unless the session
 * hides script status. hasError and hasFailure collect the per-statement results.
 */
package Sav.Z;

import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.TParser.Fielder;

import java.io.IOException;

public class Script implements Lexis {
	Session ss;
	DataList stmList;
	String text;  
	boolean hasError;
	boolean hasFailure; 
	boolean isAnalyzed;
	boolean dbModify;
	boolean modify;
	int modifyCount;

	public Script(String s) {
		text = s;
		stmList = new DataList();
	}

	synchronized void analyse(Session ss) {
		this.ss = ss;
		ss.scr_modify = dbModify = ss.db.isModifiable();
		if (!ss.hideScriptStatus()) {
			StringBuffer sb = new StringBuffer("SCRIPT: ");
			int end = text.indexOf('\n');
			if (end < 0) {
				// A single-line text longer than 69 characters is shown as its first 69 characters
				// followed by ....
				if (text.length() > 69) {
					end = 69;
				} else {
					end = text.length();
				}
			}
			sb.append(text.substring(0, end));
			if (end < text.length()) {
				sb.append("...");
			}
			ss.setProcess(sb.toString());
			ss.setProcess("Analyzing script...");
		}
		stmList = new DataList();
		hasError = false;
		int len = text.length();
		int begin = 0;
		int lineTop = ss.getScriptLine();
		int line = lineTop;
		if (!ss.hideScriptStatus()) {
			line ++;
			ss.setScriptLine(line);
		}
		modifyCount = 0;
		modify = false;
		try {
			Fielder fdr = new Fielder(text, begin, len);
			int end = fdr.passSpace();
			while (true) {
				// advance to the next statement, counting the lines passed
				for (; begin < end; begin ++) {
					if (text.charAt(begin) == '\n') {
						line ++;
					}
				}
				if (!ss.hideScriptStatus()) {
					ss.setScriptLine(line);
				}
				if (begin == len) {
					break;
				}
				Statement stm = new Statement(line, text, begin);
				stm.scr = this;
				stmList.add(stm);
				stm.analyse(ss);
				hasError |= stm.hasErrors();
				// modifyCount was reset to 0 above, so any modifying statement sets modify.
				if (stm.modify && modifyCount == 0) {
					modify = true;
				}
				fdr = new Fielder(text, stm.end(), len);
				end = fdr.passSpace();
			}
		} catch (ZException zex) {
			hasError = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			hasError = true;
			// Other exceptions build an Error for the session at the current line and offset.
			new Error(ss, ex, line, begin);
		}
		if (!ss.hideScriptStatus()) {
			ss.clearScriptLine();
			ss.setScriptLine(lineTop);
			ss.clearProcess();
		}
		isAnalyzed = true;
	}

	/**
	 * An analysis is reused only for the same session and, if the script modifies, only while the
	 * base's modifiability matches the one seen during analysis.
	 */
	boolean isAnalyzed(Session ss) {
		return isAnalyzed && this.ss == ss && (!modify
				|| dbModify == ss.db.isModifiable());
	}

	synchronized void execute(Session ss) {
		hasFailure = false;
		int line = 0;
		int lineTop = 0;
		Statement stm = null;
		Statement firstStm = null;
		if (!isAnalyzed(ss)) {
			analyse(ss);
		}
		if (!hasStatements()) {
			return;
		}
		if (hasErrors()) {
			return;
		}
		lineTop = ss.getScriptLine();
		line = lineTop;
		if (!ss.hideScriptStatus()) {
			line ++;
			ss.setScriptLine(line);
		}
		HeapBaseline mem = null;
		try {
			if (!ss.hideScriptStatus()) {
				ss.setProcess("Executing script...");
			}
			mem = Memory.init();
			firstStm = (Statement)stmList.getFirst();
			// Statements stop running early once ss.comm reports off.
			for (stm = firstStm; stm != null && !ss.comm.isOff();
					stm = (Statement)stmList.getNext()) {
				line = stm.getLineNumber();
				if (!ss.hideScriptStatus()) {
					ss.setScriptLine(line);
				}
				stm.execute(ss);
				hasFailure |= stm.hasFailures();
				Memory.control(mem, ss.db.base);
			}
		} catch (ZException zex) {
			hasFailure = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			hasFailure = true;
			new Failure(ss, ex, line, stm.expressBegin());
		}
		// Executed handles are closed even after a failure, and any error from closing is reported
		// at the first statement.
		try {
			ss.dbh.closeExecuted();
		} catch (IOException ex) {
			ex.printStackTrace();
			hasFailure = true;
			new Failure(ss, ex, lineTop, firstStm.expressBegin());
		}
		if (!ss.hideScriptStatus()) {
			ss.clearScriptLine();
			ss.setScriptLine(lineTop);
			ss.clearProcess();
		}
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns null before analysis, otherwise the statements in list order.
	 */
	public Statement[] statements() {
		if (!isAnalyzed) {
			return null;
		}
		int count = stmList.size();
		Statement[] stms = new Statement[count];
		Statement stm = (Statement)stmList.getFirst();
		for (int i = 0; i < count; i ++) {
			stms[i] = stm;
			stm = (Statement)stmList.getNext();
		}
		return stms;
	}

	public boolean hasStatements() {
		return !stmList.isEmpty();
	}

	public int countStatements() {
		return stmList.size();
	}

	public boolean hasWarnings() {
		return hasErrors() || hasFailures();
	}

	public boolean hasErrors() {
		return hasError;
	}

	public boolean hasFailures() {
		return hasFailure;
	}

	/**
	 * Rebuilds the text from each statement's right expression, marking an empty one with <?> and
	 * one with errors with <!>.
	 */
	String correct() {
		if (!isAnalyzed) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		Statement[] stms = statements();
		for (Statement stm : stms) {
			String s = stm.rightExpression();
			sb.append(s);
			if (s.length() == 0) {
				sb.append("; <?>");
			} else if (stm.hasErrors()) {
				sb.append("; <!>");
			} else {
				sb.append(";");
			}
			sb.append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}
}
