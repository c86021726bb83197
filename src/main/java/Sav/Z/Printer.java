package Sav.Z;

/**
 * Where a session writes its report and messages.
 */
public interface Printer {

	void println(String s);

	void flush();
}
