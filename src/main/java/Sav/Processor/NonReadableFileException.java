package Sav.Processor;

import java.io.IOException;

/** Thrown when the storage file cannot be read. */
class NonReadableFileException extends IOException {
	NonReadableFileException(String path) {
		super(path);
	}
}
