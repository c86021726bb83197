/*
 * Unchecked exception that Script catches to mark errors or failures.
 */
package Sav.Z;

public class ZException extends RuntimeException {
	ZException() {
		super();
	}

	ZException(String s) {
		super(s);
	}
}
