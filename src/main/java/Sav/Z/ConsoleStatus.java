package Sav.Z;

/**
 * Prints each label on the console.
 */
public class ConsoleStatus implements Status {
	String value;

	public void set(String value) {
		this.value = value;
		System.out.println(value);
	}

	public String get() {
		return value;
	}

	public void clear() {
		value = null;
	}
}
