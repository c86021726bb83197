package Sav.Processor;

/** A long held by reference: the heap baseline that Memory keeps. */
public class HeapBaseline {
	long value;

	HeapBaseline(long value) {
		this.value = value;
	}
}
