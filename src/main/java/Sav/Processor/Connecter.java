package Sav.Processor;

/** A connection mark standing between the parts that Association.defCon lists. */
class Connecter {
	int mark;

	Connecter(int mark) {
		this.mark = mark;
	}
}
