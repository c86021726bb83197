package Sav.Processor;

/** An int held by reference, through which PN hands back a size or an address. */
class Int1 {
	int value;

	Int1(int value) {
		this.value = value;
	}
}
