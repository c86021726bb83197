package Sav.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Z.ScriptHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * XReader as main joins it. main opens its base with $base, and the end of the import script
 * then saves that base and stops at a hidden string (StorageFile.begin), so the imports run here
 * on a base that modifyBase() keeps open; main's own runs are those that end before any import.
 */
public class XReaderTest extends ScriptHost {
	/** XReader -k <db> in proj tab: the planes of both files stay in tab, the tables are under proj. */
	@Test
	public void knowledgeFolderIsImportedUnderTheRootAndItsPlanesStay() throws Exception {
		xml("in/a.xml", "<knowledge><table name=\"Person\">"
			+ "<row key=\"John\"><value name=\"Age\">30</value></row></table></knowledge>");
		xml("in/b.xml", "<knowledge><table name=\"City\"><row key=\"Oslo\"/></table>"
			+ "<table name=\"Person\"><row key=\"Mary\"><value name=\"Name\">Mary  Ann</value></row>"
			+ "</table></knowledge>");
		XReader reader = new XReader(ss);
		reader.setRoot(X.testRoot("proj"));
		File tab = tmp.newFolder("tab");
		reader.setTableFolder(tab);
		reader.readKnowl(new File(tmp.getRoot(), "in"));

		String[] planes = tab.list();
		Arrays.sort(planes);
		assertArrayEquals(new String[] {"City.tab", "Person.tab"}, planes);
		assertArrayEquals(new String[] {"proj:Person; Age; Name", "John; 30", "Mary; ; \"Mary Ann\""},
			lines(new File(tab, "Person.tab")));
		assertTrue(ss.z("$pxk(proj:*, proj);"));
		assertArrayEquals(new String[] {
			"<knowledge>",
			" <table name=\"City\">",
			"  <row key=\"Oslo\"/>",
			" </table>",
			" <table name=\"Person\">",
			"  <row key=\"John\">",
			"   <value name=\"Age\">30</value>",
			"  </row>",
			"  <row key=\"Mary\">",
			"   <value name=\"Name\">&quot;Mary Ann&quot;</value>",
			"  </row>",
			" </table>",
			"</knowledge>"}, body(ss.report()));
	}

	/** A root given with a closing ':' names the same classes as without it. */
	@Test
	public void rootEndingInItsDelimiterIsTheRoot() throws Exception {
		xml("k.xml", "<knowledge><table name=\"Person\"><row key=\"John\"/></table></knowledge>");
		XReader reader = new XReader(ss);
		reader.setRoot(X.testRoot("a:b:"));
		File tab = tmp.newFolder("tab");
		reader.setTableFolder(tab);
		reader.readKnowl(new File(tmp.getRoot(), "k.xml"));
		assertArrayEquals(new String[] {"a:b:Person", "John"}, lines(new File(tab, "Person.tab")));
	}

	/** Exit code, standard output and standard error of main run in a child JVM. */
	String[] main(String... args) throws Exception {
		List<String> command = new java.util.ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.io.tmpdir=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
			XReader.class.getName()));
		command.addAll(Arrays.asList(args));
		File out = new File(tmp.getRoot(), "out.txt"), err = new File(tmp.getRoot(), "err.txt");
		Process p = new ProcessBuilder(command).directory(tmp.getRoot())
			.redirectOutput(out).redirectError(err).start();
		int rc = p.waitFor();
		return new String[] {"" + rc, new String(Files.readAllBytes(out.toPath())),
			new String(Files.readAllBytes(err.toPath()))};
	}

	@Test
	public void wrongArgumentsGiveUsageAndMalformedXmlTheParserError() throws Exception {
		String[][] usage = {{}, {"kb.ass"}, {"-k", "kb.ass"}, {"-x", "kb.ass", "k.xml"}};
		for (String[] args : usage) {
			String[] run = main(args);
			assertEquals(Arrays.toString(args), "1", run[0]);
			assertEquals("", run[1]);
			assertTrue(run[2], run[2].startsWith("Usage: java Sav.X.XReader [-k|-d] <database>"));
		}
		xml("bad.xml", "<a><b>\n");
		String[] run = main("-d", "kb.ass", "bad.xml", "site");
		assertEquals("1", run[0]);
		assertTrue(run[1], run[1].startsWith("BEGIN: "));
		assertFalse(run[1], run[1].contains("Execution"));
		assertTrue(run[2], run[2].startsWith("org.xml.sax.SAXParseException; systemId: file:"));
		assertTrue(run[2], run[2].contains("bad.xml; lineNumber: 2;"));
	}
}
