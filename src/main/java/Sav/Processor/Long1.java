package Sav.Processor;

/** A long held by reference: the heap baseline that Memory keeps. */
public class Long1 {
	long value;

	Long1(long value) {
		this.value = value;
	}
}
