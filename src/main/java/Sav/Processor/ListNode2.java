package Sav.Processor;

/** A node of DataList: a value, the Trace of its type marks, and its two links. */
class ListNode2 {
	ListNode2 previous, next;
	Trace types;
	Object value;

	ListNode2(DataList list, int type, Object value) {
		this(list, new Trace(type), value);
	}

	ListNode2(DataList list, Trace types, Object value) {
		this.types = types;
		this.value = value;
	}
}
