package Sav.Processor;

/** A node of DataList: a value, the Trace of its type marks, and its two links. */
class DataListNode {
	DataListNode previous, next;
	Trace types;
	Object value;

	DataListNode(DataList list, int type, Object value) {
		this(list, new Trace(type), value);
	}

	DataListNode(DataList list, Trace types, Object value) {
		this.types = types;
		this.value = value;
	}
}
