package Sav.Processor;

import java.io.IOException;

/** Thrown when a file does not carry the storage signature. */
class IncompatibleDataException extends IOException {
}
