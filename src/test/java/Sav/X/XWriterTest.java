/*
 * Checks that XML read by XReader into the session's base comes back out as the same XML, and that
 * a written document parses again into the same planes. Each test imports into the shared session
 * from ScriptHost, then writes with XWriter or runs $pxk. body() drops the XML declaration before
 * the expected lines are compared. The expected knowledge puts values in name order, Age before
 * Child before Name, whatever their order in the input.
 */
package Sav.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import Sav.Z.ScriptHost;
import Sav.Z.Session;
import Sav.Z.WPrinter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * XML imported by XReader into a base that the session holds in memory, and written back by
 * XWriter. modifyBase() keeps the base open between scripts, so it is never saved to a file.
 */
public class XWriterTest extends ScriptHost {
	/**
	 * John carries two Child values and a quoted Name, and Mary has no values at all, so the
	 * output has to keep the duplicate, escape the quotes and write Mary's row as an empty
	 * element.
	 */
	File knowledge() throws IOException {
		return xml("k.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<knowledge>\n"
			+ " <table name=\"Person\">\n"
			+ "  <row key=\"John\">\n"
			+ "   <value name=\"Name\">\"John Smith\"</value>\n"
			+ "   <value name=\"Age\">30</value>\n"
			+ "   <value name=\"Child\">Ann</value>\n"
			+ "   <value name=\"Child\">Bob</value>\n"
			+ "  </row>\n"
			+ "  <row key=\"Mary\"/>\n"
			+ " </table>\n</knowledge>\n");
	}

	/**
	 * Both Child values stay in input order, Ann then Bob; the quotes around John Smith come back
	 * as &quot;.
	 */
	String[] table(String name) {
		return new String[] {
			"<knowledge>",
			" <table name=\"" + name + "\">",
			"  <row key=\"John\">",
			"   <value name=\"Age\">30</value>",
			"   <value name=\"Child\">Ann</value>",
			"   <value name=\"Child\">Bob</value>",
			"   <value name=\"Name\">&quot;John Smith&quot;</value>",
			"  </row>",
			"  <row key=\"Mary\"/>",
			" </table>",
			"</knowledge>"};
	}

	@Test
	public void importedKnowledgeIsWrittenToAPrinter() throws Exception {
		new XReader(ss).readKnowl(knowledge());
		StringWriter sw = new StringWriter();
		// The printer wraps a StringWriter, so the written XML is kept in memory and no file is
		// made.
		new XWriter(ss).writeKnowl(new WPrinter(new PrintWriter(sw)), null);
		assertArrayEquals(table("Person"), body(sw.toString()));
	}

	@Test
	public void rootsAreTakenOffTheTableNames() throws Exception {
		XReader reader = new XReader(ss);
		// With root proj the table is read as proj:Person, and $pxk with that root writes it as
		// Person again.
		reader.setRoot("proj");
		reader.readKnowl(knowledge());
		assertTrue(ss.z("$pxk(proj:*, proj);"));
		assertArrayEquals(table("Person"), body(ss.report()));
	}

	/** Of nested roots, the longest that prefixes a table is taken off. */
	@Test
	public void longestRootIsTakenOff() throws Exception {
		XReader reader = new XReader(ss);
		reader.setRoot("a:b:c");
		reader.readKnowl(knowledge());
		// Both a:b and a:b:c prefix a:b:c:Person; the longer one is taken off, so the table is
		// Person and not c:Person.
		assertTrue(ss.z("$pxk(a:b:c:Person, [a:b, a:b:c]);"));
		assertArrayEquals(table("Person"), body(ss.report()));
	}

	@Test
	public void documentWrittenToAFolderReadsBackToTheSamePlanes() throws Exception {
		File page = xml("page.xml",
			"<page title=\"Demo\"><p class=\"intro\">Hello <a href=\"next.xml\">next</a></p></page>");
		new XReader(ss).readDocum(page);
		File out = tmp.newFolder("out");
		new XWriter(ss).writeDocum(out, null);
		assertArrayEquals(new String[] {"page.xml"}, out.list());

		// Each element name of the page, and text, gets a plane file of its own.
		String[] planes = {"page.tab", "p.tab", "a.tab", "text.tab"};
		// Fresh sessions and separate table folders keep the two parses apart, so any difference
		// comes only from the written page.xml.
		XReader reader = new XReader(new Session());
		reader.setTableFolder(tmp.newFolder("first"));
		reader.parseDocum(page);
		XReader again = new XReader(new Session());
		again.setTableFolder(tmp.newFolder("again"));
		again.parseDocum(new File(out, "page.xml"));
		for (String plane : planes)
			assertArrayEquals(plane, lines(new File(reader.getTableFolder(), plane)),
				lines(new File(again.getTableFolder(), plane)));
	}
}
