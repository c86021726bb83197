package Sav.Z;

/**
 * A sink for the number of the script or data line being read. getNumber() gives back the last
 * number set, so a nested script can go on from the outer line.
 */
public interface LineStatus extends Status {

	void set(int n);

	int getNumber();
}
