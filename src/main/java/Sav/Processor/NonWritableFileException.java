package Sav.Processor;

import java.io.IOException;

/** Thrown when the storage file cannot be written. */
class NonWritableFileException extends IOException {
	NonWritableFileException(String path) {
		super(path);
	}
}
