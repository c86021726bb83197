package Sav.Processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The list with a cursor that the Processor hands its items and type marks in. */
public class DataListTest {

	static DataList of(Object... items) {
		DataList list = new DataList();
		for (Object item : items)
			list.add(item);
		return list;
	}

	/** With no cursor another list's items go to the front in their order. */
	@Test
	public void insertedListKeepsItsOrder() {
		DataList you = of("a", "b", "c");
		you.getFirst();
		DataList empty = new DataList();
		empty.insert(you);
		assertArrayEquals(new Object[] {"a", "b", "c"}, empty.toArray());

		you.getFirst();
		DataList list = of("x");
		list.init();
		list.insert(you);
		assertArrayEquals(new Object[] {"a", "b", "c", "x"}, list.toArray());
		assertEquals("a", list.getNext());
	}

	/** A mark past the item's trace reads 0 and takes nothing. */
	@Test
	public void markPastTheTraceIsNone() {
		DataList list = new DataList();
		list.add(5, "x");
		list.getFirst();
		list.setType(1, 7);
		assertEquals(5, list.getType(0));
		assertEquals(0, list.getType(1));
	}
}
