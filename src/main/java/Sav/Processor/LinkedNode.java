package Sav.Processor;

/** A node of PList: a value, the Trace of its type marks, and its two links. */
class LinkedNode {
	LinkedNode left, right;
	Trace type;
	Object value;

	LinkedNode(PList list, int type, Object value) {
		this(list, new Trace(type), value);
	}

	LinkedNode(PList list, Trace type, Object value) {
		this.type = type;
		this.value = value;
	}
}
