package Sav.Processor;

/** Thrown when a mark is not a connector that the call takes. */
class NonRecognizableConnectException extends RuntimeException {
	NonRecognizableConnectException() {
	}

	NonRecognizableConnectException(String message) {
		super(message);
	}
}
