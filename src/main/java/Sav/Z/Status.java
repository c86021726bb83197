package Sav.Z;

/**
 * A sink for the label of what a session is doing. get() gives back the last label set, so a
 * caller can save it and set it again.
 */
public interface Status {

	void set(String value);

	String get();

	void clear();
}
