package Sav.Processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs Sav.Z gives an in-memory Association, made through the calls and argument values that
 * DataBase, Session.initSpec and Expression use: '8' (56) names, '9' (57) class links and concepts,
 * ';' (59) relations, '=' (61) the lexis link, 64 the plain sense.
 */
public class AssociationTest {

	// The bases here are small and stay in memory; storing them as the heap grows stops at a hidden string.
	static {
		PN.OUT_EXTENSION = Long.MAX_VALUE >> 2;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The concepts the association lists at this level, in its order, joined by blanks. */
	static String names(Association a, int category) throws IOException {
		StringBuilder s = new StringBuilder();
		for (Concept c = a.getFirst(category); c != null; c = a.getNext(category))
			s.append(s.length() == 0 ? "" : " ").append(c);
		return s.toString();
	}

	static Association of(String... names) throws IOException {
		Association a = new Association();
		for (String name : names)
			a.set(name);
		return a;
	}

	static DataList box(int mark, Association value) {
		DataList list = new DataList();
		list.add(mark, value);
		return list;
	}

	// ---- jobs ----

	@Test
	public void classifiesConceptsAlongClassPaths() throws IOException {
		Association base = new Association();
		base.con(new Concept("Animal")).con('9');
		base.set("Dog");
		base.uncon();
		assertTrue(base.setConnect('9', "Cat"));
		base.uncon();
		base.set(new Concept("Plant:Rose", ':'));

		assertEquals("Animal:Cat Animal:Dog Plant:Rose", names(base, '9'));
		assertEquals("Animal Plant", names(base, '8'));
		base.con(new Concept("Animal")).con('9');
		assertEquals("Cat Dog", names(base, '8'));
		base.regain();
		assertEquals("Animal Plant", names(base, '8'));
	}

	@Test
	public void findsConceptsAgain() throws IOException {
		Association base = of("Tom", "Ann", "Bob");
		assertTrue(base.has("Bob"));
		assertFalse(base.has("Bo"));
		assertEquals("Ann", base.getFirst().toString());
		assertEquals("Bob", base.getNext().toString());
		assertEquals("Tom", base.getNext().toString());
		assertNull(base.getNext());
		assertEquals("Tom", base.getLast().toString());
		assertNull(base.getIfOne());
		base.see("B");
		assertEquals("Bob", base.getIfOne().toString());
		base.see();
		assertEquals("Ann Bob Tom", names(base, '8'));
	}

	/**
	 * Session.initSpec links each keyword under '=' to its type; Expression finds a keyword by its first
	 * letters, calls it ambiguous when getNext finds a second, and reads its type. "pr" has both a link
	 * and letters after it, so the letters of "print" go on under a pivot node that "pri" crosses.
	 */
	@Test
	public void findsKeywordsByTheirFirstLettersAndReadsTheirType() throws IOException {
		PromptAssociation spec = new PromptAssociation();
		spec.con('=');
		spec.con("print");
		spec.setConnect('=', new Concept(4));
		spec.uncon();
		spec.con("printLine");
		spec.setConnect('=', new Concept(4));
		spec.uncon();
		spec.con("pr");
		spec.setConnect('=', new Concept(5));
		spec.regain();

		spec.con('=');
		spec.see(new Concept("pri"));
		assertEquals("print printLine", names(spec, '8'));
		spec.see(new Concept("pr"));
		Concept name = spec.getFirst('8');
		assertEquals("pr", name.toString());
		assertEquals("print", spec.getNext('8').toString());
		spec.con(name).con('=');
		assertEquals(5, spec.getFirst('8').toInteger());
	}

	@Test
	public void setHasAndGetAnotherAssociation() throws IOException {
		Association base = of("Ann", "Bob");
		Association other = of("Bob", "Tom");
		assertTrue(base.has(other));
		assertFalse(base.has(of("Eve")));
		assertEquals("Bob", names(base.get(other), '9'));
		base.set(other, '9', 64, 0);
		assertEquals("Ann Bob Tom", names(base, '9'));
	}

	/** DataBase.insertRelation: the key is connected to the value under ';' and back. */
	@Test
	public void connectsTwoConceptsBothWaysAndQueriesTheLink() throws IOException {
		Association base = new Association();
		Association tom = of("Tom");
		Association ann = of("Ann");
		assertTrue(base.setConnection(tom, box(';', ann)));
		assertTrue(base.setConnection(ann, box(';', tom)));

		assertEquals("Ann Tom", names(base, '8'));
		assertEquals("Ann", names(base.getConnection(tom, box(';', null)), '9'));
		assertEquals("Tom", names(base.getBy(box(';', ann)), '9'));
		DataList targets = base.getConnectionList(tom, box(';', null));
		assertEquals(1, targets.size());
		assertEquals("Ann", names((Association) targets.getFirst(), '9'));
		assertTrue(base.hasConnection(tom, box(';', ann)));
		assertFalse(base.hasConnection(tom, box(';', of("Eve"))));
	}

	/**
	 * DataBase.insertRelation on a base that has capitalised and lower-case words at the top: a new
	 * lower-case key joins the lower-case words under the pivot, and they stay.
	 */
	@Test
	public void aNewLowerCaseKeyKeepsTheLowerCaseWordsBesideIt() throws IOException {
		Association base = of("pag", "Demo");
		assertTrue(base.setConnection(of("qa"), box(';', of("Demo"))));

		assertEquals("Demo pag qa", names(base, '8'));
		assertTrue(base.has("pag"));
	}

	/** DataBase.selectAllObjects: the names under '=' that have a lexis link, then its targets. */
	@Test
	public void findsNamesByTheirLinkThenTheLinkTargets() throws IOException {
		Association base = new Association();
		Association href = new Association();
		href.set(new Concept("Animal:Dog", ':'));
		base.con('=').con(new Concept("Dog"));
		assertTrue(base.setConnect('=', href));
		base.regain();
		base.con('=').con(new Concept("Cat"));
		base.setConcept();
		base.regain();

		base.con('=');
		Association named = base.getBy('8', box('=', null));
		assertEquals("Dog", names(named, '8'));
		assertEquals("Animal:Dog", names(base.getConnection(named, box('=', new Association())), '9'));
	}

	/**
	 * DataBase.selectAllObjects for "= *": the names with class members, less those under '$'.
	 * Clearing "$" leaves its node empty, and the listing passes over it.
	 */
	@Test
	public void listsAllObjectsPastTheClearedDollarNames() throws IOException {
		Association base = new Association();
		base.set(new Concept("N:x", ':'));
		base.set(new Concept("$Content:N", ':'));
		Association all = base.getBy('8', box('9', null));
		all.see("$");
		all.clear();
		all.see();
		assertEquals("N", names(all, '8'));
	}

	@Test
	public void countsConcepts() throws IOException {
		Association base = new Association();
		base.con(new Concept("Age")).con('9');
		base.set(new Concept(9));
		base.set(new Concept(40));
		base.regain();
		base.set("Tom");
		assertEquals(3, base.power());
		assertEquals(3, base.power('9', 64));
		assertEquals(2, base.power('8'));
		assertEquals(1, base.power(of("Tom", "Eve")));
	}

	/** Clearing a concept that still has class members: the count drops with it (Function.number reads power()). */
	@Test
	public void theCountDropsWithAClearedConceptThatKeepsItsClass() throws IOException {
		Association base = new Association();
		base.set(new Concept("Animal:Dog", ':'));
		base.set("Animal");
		assertEquals(2, base.power());
		base.clear("Animal");
		assertEquals("Animal:Dog", names(base, '9'));
		assertEquals(1, base.power());
	}

	/** getDefn(depth) gives the class paths that many class levels down. */
	@Test
	public void classDefinitionsStopAtTheGivenDepth() throws IOException {
		Association base = new Association();
		base.set(new Concept("A:B:C:D", ':'));
		assertEquals("A", names(base.getDefn(1), '9'));
		assertEquals("A:B", names(base.getDefn(2), '9'));
		assertEquals("A:B:C", names(base.getDefn(3), '9'));
	}

	/** Nothing is left under the cleared "$" names, so there is nothing to generalize. */
	@Test
	public void generalizingWhatIsClearedGivesNothing() throws IOException {
		Association base = of("$x");
		base.see("$");
		base.clear();
		base.see();
		assertNull(base.generalize(57));
	}

	@Test
	public void deletesConceptsAndLinks() throws IOException {
		Association base = of("Ann", "Bob", "Tom", "Eve");
		base.con("Tom");
		assertTrue(base.setConnect('=', "Ann"));
		assertTrue(base.clearConnect('=', "Ann"));
		assertFalse(base.clearConnect('=', "Ann"));
		assertFalse(base.hasConnect('='));
		base.regain();

		base.clear("Ann");
		assertEquals("Bob Eve Tom", names(base, '9'));
		base.clear(base.get(of("Bob", "Zed"), '9', 64, 64, 0, -1));
		assertEquals("Eve Tom", names(base, '9'));
		base.clear();
		assertFalse(base.has());
	}

	@Test
	public void clearsLinksGivenByAList() throws IOException {
		Association base = new Association();
		Association tom = of("Tom");
		Association ann = of("Ann");
		Association bob = of("Bob");
		base.setConnection(tom, box(';', ann));
		base.setConnection(bob, box(';', ann));

		assertTrue(base.clearConnection(tom, box(';', ann)));
		assertEquals("Bob", names(base.getBy(box(';', ann)), '9'));
		assertTrue(base.clearConnection(box(';', null)));
		assertEquals("", names(base.getBy(box(';', ann)), '9'));
		assertEquals("Bob Tom", names(base, '9'));
	}

	/** Session.restoreSpec after each run with errors: every roll-back returns to the last store. */
	@Test
	public void rollsBackToTheLastSnapshotEachTime() throws IOException {
		PromptAssociation spec = new PromptAssociation();
		spec.set("Content");
		spec.store();
		spec.set("User");
		assertEquals("Content User", names(spec, '9'));
		spec.restore();
		assertEquals("Content", names(spec, '9'));
		spec.set("Group");
		spec.restore();
		assertEquals("Content", names(spec, '9'));
	}

	/** Two bases on files of their own, opened and closed: no path stays bound. */
	@Test
	public void closingBasesReleasesEachPath() throws IOException {
		File a = new File(tmp.getRoot(), "a.ass"), b = new File(tmp.getRoot(), "b.ass");
		Association first = new Association(a), second = new Association(b);
		first.close();
		second.close();
		assertFalse(Binder.cache.containsKey(a.getAbsolutePath()));
		assertFalse(Binder.cache.containsKey(b.getAbsolutePath()));
	}

	// ---- rules ----

	/** A name with only class members is a name ('8') but not a concept ('9'). */
	@Test
	public void aClassNameIsNoConceptOfItsOwn() throws IOException {
		Association base = new Association();
		base.set(new Concept("Animal:Dog", ':'));
		base.con(new Concept("Animal"));
		assertTrue(base.hasConcept('8'));
		assertFalse(base.hasConcept('9'));
		assertFalse(base.hasConcept());
		assertTrue(base.hasConnect('9'));
		base.regain();
		assertFalse(base.has(of("Animal")));
		assertTrue(base.has(of("Animal"), '8'));
		assertTrue(base.has(new Concept("Animal:Dog", ':')));
	}

	/**
	 * Numbers sort by value, after the words (a name's first key is its notation mark, 37 '%' for a
	 * number), and stand under '%', where DataBase looks for the last one.
	 */
	@Test
	public void numbersSortByValueUnderTheirOwnMark() throws IOException {
		Association base = new Association();
		base.set(new Concept(12));
		base.set(new Concept(3));
		base.set("x");
		base.set(new Concept(7));
		assertEquals("x 3 7 12", names(base, '8'));
		base.see('%');
		assertEquals(12, base.getLast('8').toInteger());
		assertEquals("3 7 12", names(base, '8'));
	}

	/** A link nobody has: the queries answer empty, and removing it changes nothing. */
	@Test
	public void aMissingLinkAnswersEmpty() throws IOException {
		Association base = of("Ann", "Bob");
		assertFalse(base.hasConnection(box('=', null)));
		assertFalse(base.getConnection(box('=', null)).has());
		assertFalse(base.getBy(box('=', null)).has());
		DataList targets = base.getConnectionList(of("Ann"), box('=', null));
		assertEquals(1, targets.size());
		assertFalse(((Association) targets.getFirst()).has());
		assertFalse(base.clearConnection(box('=', null)));
		base.con("Ann");
		assertFalse(base.hasConnect('='));
		assertFalse(base.clearConnect('='));
		assertFalse(base.getConnect('=').has());
	}
}
