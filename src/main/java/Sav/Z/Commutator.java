package Sav.Z;

/**
 * The switch a running script looks at between statements, table rows and printed items. It is
 * on at start. A host switches it off, for example from another thread, to stop the run; a new
 * Commutator given to setCommutator switches the session on again.
 */
public class Commutator {
	volatile boolean off;

	public void off() {
		off = true;
	}

	public boolean isOff() {
		return off;
	}
}
