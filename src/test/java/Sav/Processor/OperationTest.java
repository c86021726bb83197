/*
 * Each test builds small in-memory Associations from static helpers, runs one operation on them,
 * and checks the result as comma-joined concept text. of fills a base with plain names, classOf
 * and connected build class levels and marked links, and box wraps a mark in a DataList. The
 * listings show the base's order: capitalised words before lower-case ones, and numbers by value.
 */
package Sav.Processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The operations and their tasks, run through the Association calls that reach them, on bases held in
 * memory.
 */
public class OperationTest {

	/**
	 * Each name is set in turn at the top level; list later reads them in the base's order, not in
	 * this order.
	 */
	static Association of(String... names) throws Exception {
		Association a = new Association();
		for (String name : names)
			a.set(name);
		return a;
	}

	/** The concepts a lists, in its order. */
	static String list(Association a) throws Exception {
		StringBuilder b = new StringBuilder();
		// getFirst and getNext walk a's own cursor, so listing moves that cursor and each call
		// restarts it from the front.
		for (Concept c = a.getFirst(); c != null; c = a.getNext())
			b.append(b.length() == 0 ? "" : ",").append(c);
		return b.toString();
	}

	/**
	 * A one-item DataList with the value typed by mark; a null value asks for the mark with any
	 * target, as the connection tests use it.
	 */
	static DataList box(int mark, Association value) {
		DataList list = new DataList();
		list.add(mark, value);
		return list;
	}

	/** name with member in its class. */
	static Association classOf(String name, String member) throws Exception {
		Association a = new Association();
		// con steps into the name and then into its '9' level, where set adds the member; the two
		// uncon calls climb back to the top so later calls act there.
		a.con(name).con('9').set(member);
		a.uncon().uncon();
		return a;
	}

	/** paris and tokyo with an '=' connection, tokyo also with '<'; london with none. */
	static Association connected() throws Exception {
		Association a = of("paris", "london", "tokyo");
		// uncon returns to the top before the next con; tokyo gets both '=' and '<' because no
		// uncon comes between its two setConnect calls.
		a.con("paris").setConnect('=', "france");
		a.uncon();
		a.con("tokyo").setConnect('=', "japan");
		a.setConnect('<', "asia");
		a.uncon();
		return a;
	}

	@Test
	public void getKeepsTheConceptsBothHold() throws Exception {
		// Only paris and tokyo are in both bases: "pari" is not taken for "paris", and rome is on
		// one side only.
		assertEquals("paris,tokyo", list(of("paris", "pari", "london", "tokyo").get(of("paris", "rome", "tokyo"))));
	}

	@Test
	public void hasNeedsOneConceptInCommon() throws Exception {
		assertTrue(of("paris", "tokyo").has(of("rome", "tokyo")));
		assertFalse(of("paris", "tokyo").has(of("rome", "pari")));
	}

	@Test
	public void setMergesTheOtherConcepts() throws Exception {
		Association a = of("paris");
		// "paris" is already held and is not doubled; "Paris" lists before the lower-case words,
		// giving three concepts.
		a.set(of("pari", "paris", "Paris"));
		assertEquals("Paris,pari,paris", list(a));
	}

	@Test
	public void clearRemovesTheConceptsTheOtherHolds() throws Exception {
		Association a = of("pari", "paris", "london");
		// pari goes; rome, which a never held, is passed over.
		a.clear(of("pari", "rome"));
		assertEquals("london,paris", list(a));
		a.clear(of("paris", "london"));
		assertEquals("", list(a));
		assertEquals(0, a.power());
	}

	@Test
	public void clearWithACategoryRemovesEveryConcept() throws Exception {
		Association a = of("pari", "paris");
		a.clear(57);
		assertEquals("", list(a));
	}

	@Test
	public void powerCountsTheConcepts() throws Exception {
		Association a = of("paris", "pari", "london");
		// power(56) counts all three names; power(other) counts only the shared ones, paris and
		// london, so 2.
		assertEquals(3, a.power(56));
		assertEquals(2, a.power(of("paris", "london", "rome")));
	}

	@Test
	public void numbersMatchWhateverTheirLength() throws Exception {
		// 12 and 7 match although their digits differ in length, 1000 has no match, and 7 lists
		// before 12 by value.
		assertEquals("7,12", list(of("#12", "#5", "#123", "#7").get(of("#12", "#7", "#1000"))));
	}

	@Test
	public void hasConnectionLooksForAConceptWithEveryListedMark() throws Exception {
		assertTrue(connected().hasConnection(box('=', null)));
		assertFalse(connected().hasConnection(box('>', null)));
	}

	@Test
	public void getByLocatesTheConceptsWithTheListedMarks() throws Exception {
		assertEquals("paris,tokyo", list(connected().getBy(box('=', null))));
		assertEquals("tokyo", list(connected().getBy(of("tokyo", "paris"), box('<', null))));
	}

	@Test
	public void getConnectionGathersWhatTheMarksReach() throws Exception {
		assertEquals("france,japan", list(connected().getConnection(box('=', null))));
		// One list of targets per item in the DataList; box has one item, so size 1.
		DataList lists = connected().getConnectionList(box('=', null));
		assertEquals(1, lists.size());
		assertEquals("france,japan", list((Association) lists.getFirst()));
	}

	@Test
	public void setAndClearConnectionChangeEveryConcept() throws Exception {
		Association a = connected();
		// setCConnection gives each concept the '>' link, so getBy now finds all three.
		assertTrue(a.setCConnection(box('>', of("europe"))));
		assertEquals("london,paris,tokyo", list(a.getBy(box('>', null))));
		assertTrue(a.clearConnection(box('=', null)));
		assertFalse(a.hasConnection(box('=', null)));
		assertEquals("", list(a.getConnection(box('=', null))));
	}

	@Test
	public void setConnectionCopiesTheOtherWithTheConnection() throws Exception {
		Association a = new Association();
		// Both names are copied in and each is linked to europe; getConnection gathers europe
		// once.
		assertTrue(a.setConnection(of("tokyo", "rome"), box('=', of("europe"))));
		assertEquals("rome,tokyo", list(a));
		assertEquals("europe", list(a.getConnection(box('=', null))));
	}

	/** A word in a context, as DataBase.selectClass1 asks it: the key's concept stands for its context. */
	@Test
	public void getWithASenseOf57TakesTheOthersWordsInTheContext() throws Exception {
		Association city = of("city");
		// With the sense set, city matches the other base's member under its own class,
		// city:paris; under country it finds nothing.
		city.setSense(57);
		assertEquals("city:paris", list(city.get(classOf("city", "paris"), '9', 57, 64, 0, 1)));
		assertEquals("", list(city.get(classOf("country", "paris"), '9', 57, 64, 0, 1)));
	}

	/** A sense of 57 without 64 takes no concept that has no class; 64 takes it. */
	@Test
	public void setWithASenseOf57LeavesAConceptWithoutClass() throws Exception {
		Association a = new Association();
		a.set(of("city"), '9', 57);
		assertFalse(a.has());
		a.set(of("city"), '9', 64);
		assertEquals("city", list(a));
	}

	/**
	 * Resolution -1 takes a name that this side holds only as a class, and leaves its class behind, as
	 * "/c" and $pt read it. A name that is a path keeps its path: "a//c" reads the value of a in it.
	 */
	@Test
	public void getWithAnyResolutionTakesTheNameWithoutItsClass() throws Exception {
		Association a = classOf("city", "paris");
		a.con("city").con('9').set("rome");
		a.uncon().uncon();
		// The fifth argument decides it: -1 gives city from a base that holds it only as a class,
		// 0 gives nothing.
		assertEquals("city", list(a.get(of("city"), 57, 64, 64, -1, 0)));
		assertEquals("", list(a.get(of("city"), 57, 64, 64, 0, 0)));
		Association rex = new Association();
		rex.con("animal").con('9').con("dog").con('9').set("rex");
		rex.uncon().uncon().uncon().uncon();
		// The path animal:dog:rex is kept, so getValue with animal reads dog.
		assertEquals("dog", list(rex.get(classOf("animal", "dog"), 57, 64, 64, -1, 0).getValue(of("animal"))));
	}

	@Test
	public void classMembersFollowASenseOf57() throws Exception {
		Association k = new Association();
		k.con("city").con('9');
		k.set("paris");
		k.set("rome");
		k.uncon().uncon();
		k.set("village");
		Association city = of("city");
		city.setSense(121);
		// Under this sense get answers city's members, paris and rome, and not the unrelated
		// village.
		assertEquals("paris,rome", list(k.get(city)));
		// extendClass adds the class paths beside city; detailClass then drops bare city and keeps
		// the paths.
		assertTrue(k.extendClass());
		assertEquals("city,city:paris,city:rome,village", list(k));
		assertTrue(k.detailClass());
		assertEquals("city:paris,city:rome,village", list(k));
	}
}
