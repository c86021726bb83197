package Sav.Z;

/**
 * Unchecked, so it passes through methods that declare no exceptions.
 */
class POException extends RuntimeException {
	POException() {
		super();
	}

	POException(String s) {
		super(s);
	}
}
