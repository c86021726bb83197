package Sav.Processor;

/** An int held by reference, through which PN hands back a size or an address. */
class IntHolder {
	int value;

	IntHolder(int value) {
		this.value = value;
	}
}
