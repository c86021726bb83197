package Sav.Processor;

import java.io.IOException;

/** Thrown when a storage file was written by a version older than the one this reads. */
class OldVersionException extends IOException {
	OldVersionException(String header) {
		super(header);
	}
}
