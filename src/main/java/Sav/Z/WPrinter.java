package Sav.Z;

import java.io.PrintWriter;

/**
 * Writes straight through to its PrintWriter and keeps nothing back itself, so what it printed is
 * already in the writer underneath.
 */
public class WPrinter implements Printer {
	PrintWriter pw;

	public WPrinter(PrintWriter pw) {
		this.pw = pw;
	}

	public void println(String s) {
		pw.println(s);
	}

	public void flush() {
		pw.flush();
	}
}
