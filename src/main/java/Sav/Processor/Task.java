package Sav.Processor;

import java.io.IOException;

/**
 * The binding an operation hands to its frames: the nodes Memory may commit while the operation runs.
 */
abstract class Task {
	abstract void run() throws IOException;
}
