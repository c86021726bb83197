/*
 * Keeps the last line number and label set, and prints a number only when it is a multiple of
 * step.
 */
package Sav.Z;

/**
 * Prints every step-th line number on the console.
 */
public class ConsoleLineStatus implements LineStatus {
	int step;
	int number;
	String value;

	public ConsoleLineStatus(int step) {
		this.step = step;
	}

	public void set(String value) {
		this.value = value;
	}

	public void set(int n) {
		number = n;
		// step must not be zero, or the remainder throws ArithmeticException.
		if (n % step == 0) {
			System.out.println(n);
		}
	}

	public String get() {
		return value;
	}

	public int getNumber() {
		return number;
	}

	public void clear() {
		value = null;
		number = 0;
	}
}
