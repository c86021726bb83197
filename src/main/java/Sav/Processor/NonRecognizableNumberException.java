package Sav.Processor;

/** Thrown when a string is not a number that a Concept can hold. */
public class NonRecognizableNumberException extends RuntimeException {
	NonRecognizableNumberException(String message) {
		super(message);
	}
}
