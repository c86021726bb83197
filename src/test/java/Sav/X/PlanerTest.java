/*
 * Each test parses XML through a fresh XReader on the ScriptHost session and reads back the planes
 * it writes into a new temporary folder. A plane's first line starts with the root set by setRoot,
 * empty when none is set, followed by its column names. Knowledge files give one plane per table;
 * documents give one plane per tag plus text.tab, numbered in document order.
 */
package Sav.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Sav.Z.ScriptHost;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The planes that XReader writes into its table folder for the XML of xml-format.md, read back
 * line by line. parseKnowl/parseDocum stop before the planes are imported. The session holds its
 * base in memory; modifyBase() keeps it open between scripts, so it is never saved to a file.
 */
public class PlanerTest extends ScriptHost {
	XReader reader;
	File planes;

	@Before
	public void open() throws Exception {
		// super.open must run first: it makes ss, which the reader is built on.
		super.open();
		reader = new XReader(ss);
		planes = tmp.newFolder("planes");
		// Only planes land in this folder, so planes.list() shows exactly what was written.
		reader.setTableFolder(planes);
	}

	String[] plane(String name) throws IOException {
		// One string per line of the plane file.
		return lines(new File(planes, name));
	}

	String knowledge(String rows) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<knowledge>\n <table name=\"Person\">\n"
			+ rows + " </table>\n</knowledge>\n";
	}

	@Test
	public void knowledgeFileGivesOnePlanePerTable() throws Exception {
		reader.setRoot("proj");
		reader.parseKnowl(xml("k.xml", knowledge(
			"  <row key=\"John\">\n"
			+ "   <value name=\"Name\">\"John Smith\"</value>\n"
			+ "   <value name=\"Age\">30</value>\n"
			+ "   <value name=\"Child\">Ann</value>\n"
			+ "   <value name=\"Child\">Bob</value>\n"
			+ "  </row>\n"
			+ "  <row key=\"Mary\"/>\n")));
		// Repeated Child values gather into one list cell; Mary has no values, so her row holds
		// only the key.
		assertArrayEquals(new String[] {"Person.tab"}, planes.list());
		assertArrayEquals(new String[] {
			"proj:Person; Name; Age; Child",
			"John; \"John Smith\"; 30; [Ann, Bob]",
			"Mary"}, plane("Person.tab"));
	}

	@Test
	public void documentIsNumberedInDocumentOrder() throws Exception {
		reader.setRoot("site");
		reader.parseDocum(xml("page.xml",
			"<page title=\"Demo\"><p class=\"intro\">Hello <a href=\"next.xml\">next</a></p></page>"));
		// page is 1, p 2, "Hello" 3, a 4, "next" 5; Parent is the enclosing element's number,
		// empty for page; href's value is quoted.
		assertArrayEquals(new String[] {"site; Tag; Parent; title", "1; page; ; Demo"}, plane("page.tab"));
		assertArrayEquals(new String[] {"site; Tag; Parent; class", "2; p; 1; intro"}, plane("p.tab"));
		assertArrayEquals(new String[] {"site; Tag; Parent; href", "4; a; 2; \"next.xml\""}, plane("a.tab"));
		assertArrayEquals(new String[] {"site; Parent; Text", "3; 2; Hello", "5; 4; next"}, plane("text.tab"));
	}

	@Test
	public void valuesThatAreNoPlainWordOrNumberBecomeStrings() throws Exception {
		reader.parseKnowl(xml("k.xml", knowledge(
			"  <row key=\"Ann Lee\">\n"
			+ "   <value name=\"Note\">say \"hi\"\n    there</value>\n"
			+ "   <value name=\"Empty\"></value>\n"
			+ "   <value name=\"Tag\">x_1</value>\n"
			+ "   <value name=\"Tag\">2.5</value>\n"
			+ "   <value name=\"Tag\">1x</value>\n"
			+ "  </row>\n")));
		// The blank in "Ann Lee" makes it a string; inner double quotes become single and the line
		// break with its indent becomes one blank; 1x, which starts with a digit, is quoted while
		// x_1 and 2.5 stay plain.
		assertArrayEquals(new String[] {
			"Person; Note; Empty; Tag",
			"\"Ann Lee\"; \"say 'hi' there\"; \"\"; [x_1, 2.5, \"1x\"]"}, plane("Person.tab"));
	}

	@Test
	public void emptyAttributeKeepsItsColumn() throws Exception {
		reader.parseDocum(xml("e.xml", "<e a=\"\" b=\"x\"/>"));
		// No root set, so the header begins empty; the empty attribute still gets its column with
		// "".
		assertArrayEquals(new String[] {"; Tag; Parent; a; b", "1; e; ; \"\"; x"}, plane("e.tab"));
	}

	@Test
	public void numbersGoOnAcrossTheFilesOfAFolder() throws Exception {
		xml("in/b.xml", "<d><i n=\"2\"/></d>");
		xml("in/a.xml", "<d><i/>one</d>");
		xml("in/c.txt", "<d/>");
		reader.parseDocum(new File(tmp.getRoot(), "in"));
		// a.xml is numbered first although written second (d 1, i 2, "one" 3), then b.xml (d 4, i
		// 5); c.txt adds no row.
		assertArrayEquals(new String[] {"; Tag; Parent", "1; d", "4; d"}, plane("d.tab"));
		assertArrayEquals(new String[] {"; Tag; Parent; n", "2; i; 1", "5; i; 4; 2"}, plane("i.tab"));
		assertArrayEquals(new String[] {"; Parent; Text", "3; 1; one"}, plane("text.tab"));
	}

	@Test
	public void numbersGoOnAfterTheLastNumberUnderTheRoot() throws Exception {
		File page = xml("page.xml", "<page><p>Hi</p></page>");
		XReader first = new XReader(ss);
		first.setRoot("site");
		first.readDocum(page);
		reader.setRoot("site");
		reader.parseDocum(page);
		// The numbers from the first reader's pass under site come first, so the second parse
		// gives page the next free number, 4.
		assertArrayEquals(new String[] {"site; Tag; Parent", "4; page"}, plane("page.tab"));
	}
}
