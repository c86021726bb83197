package Sav.Processor;

/** Thrown when a string is not a name that a Concept can hold. */
class NonRecognizableNameException extends RuntimeException {
	NonRecognizableNameException() {
	}

	NonRecognizableNameException(String message) {
		super(message);
	}
}
