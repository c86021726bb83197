/*
 * Runs $rxk, $rxd, $pxk and $pxd as scripts and compares what they print or write. file() writes
 * the XML text with ScriptHost.xml and returns its path as a $file argument. KNOWLEDGE and PAGE
 * hold the expected output after the XML declaration. A round trip writes with one session, then
 * reads the files again in a second session from host() and compares that session's report.
 * Doubled spaces in values collapse to one space, as "John  Smith" and "Ann  Lee" show.
 */
package Sav.X;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Z.ScriptHost;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * $rxk, $rxd, $pxk and $pxd in scripts, on bases that modifyBase() keeps open between scripts.
 */
public class XmlProceduresTest extends ScriptHost {
	/** The file as a $file argument. */
	String file(String name, String text) throws IOException {
		// The path is wrapped in double quotes, so the script reads it as a single string.
		return "$file \"" + xml(name, text).getPath() + "\"";
	}

	String knowledge() throws IOException {
		return file("k.xml", "<knowledge>\n"
			+ " <table name=\"Person\">\n"
			+ "  <row key=\"John\"><value name=\"Name\">John  Smith</value></row>\n"
			+ " </table>\n"
			+ " <table name=\"City\"><row key=\"Oslo\"><value name=\"Country\">Norway</value></row></table>\n"
			+ "</knowledge>\n");
	}

	/**
	 * City comes before Person although the input lists Person first. The collapsed "John Smith"
	 * comes back quoted.
	 */
	static final String[] KNOWLEDGE = {
		"<knowledge>",
		" <table name=\"City\">",
		"  <row key=\"Oslo\">",
		"   <value name=\"Country\">Norway</value>",
		"  </row>",
		" </table>",
		" <table name=\"Person\">",
		"  <row key=\"John\">",
		"   <value name=\"Name\">&quot;John Smith&quot;</value>",
		"  </row>",
		" </table>",
		"</knowledge>"};

	/**
	 * Each run of text is written on a line of its own, one step deeper than the element that
	 * holds it.
	 */
	static final String[] PAGE = {
		"<page title=\"Demo\">",
		" <p class=\"intro\">",
		"  Hello",
		"  <a href=\"next.xml\">",
		"   next",
		"  </a>",
		" </p>",
		"</page>"};

	String page() throws IOException {
		return file("page.xml",
			"<page title=\"Demo\"><p class=\"intro\">Hello <a href=\"next.xml\">next</a></p></page>");
	}

	/** A root a:b prefixes the key class of every table. */
	@Test
	public void rxkReadsKnowledgeUnderTheRoot() throws Exception {
		assertTrue(ss.z("$rxk(" + knowledge() + ", a:b);"));
		assertTrue(ss.z("= [:John, :Oslo];"));
		// The report lists City:Oslo and Person:John under the root a:b, with each table as a
		// class between the root and its key.
		assertArrayEquals(new String[] {"a:b:[", "      City:Oslo,", "      Person:John", "    ];"},
			ss.report().split("\\R"));
	}

	/** Two $rxd under one root in one script: the second document is numbered after the first. */
	@Test
	public void secondDocumentUnderTheRootGoesOnNumbering() throws Exception {
		String note = file("note.xml", "<note to=\"Ann  Lee\">Call <b>me</b></note>");
		assertTrue(ss.z("$rxd(" + page() + ", site); $rxd(" + note + ", site);"));
		// Six slots are added for the note's lines, which follow the page's lines in the order the
		// two documents were read.
		String[] both = Arrays.copyOf(PAGE, PAGE.length + 6);
		System.arraycopy(new String[] {
			"<note to=\"Ann Lee\">",
			" Call",
			" <b>",
			"  me",
			" </b>",
			"</note>"}, 0, both, PAGE.length, 6);
		assertArrayEquals(both, body(run("$pxd(site);")));
	}

	@Test
	public void readingXmlNeedsAFileAndOneRoot() throws Exception {
		// With no $file, $rxk reports the column of its argument list, while a bare $rxd reports
		// only the line.
		assertFalse(ss.z("$rxk(proj);"));
		assertEquals("Error: line 1, column 6: Missing $file argument", ss.warnings()[0].toString());
		ss.clearErrors();
		assertFalse(ss.z("$rxd;"));
		assertEquals("Error: line 1: Missing $file argument", ss.warnings()[0].toString());
		ss.clearErrors();
		// Two roots give one failure and nothing is read, so $pxd then prints an empty body.
		assertFalse(ss.z("$rxd(" + page() + ", [x, y]);"));
		Warning[] w = ss.warnings();
		assertEquals(1, w.length);
		assertTrue(w[0].toString(), w[0].toString().startsWith("Failure: line 1, column "));
		assertTrue(w[0].toString(), w[0].toString().endsWith("Indefinitude root"));
		assertArrayEquals(new String[0], body(run("$pxd;")));
	}

	/** $pxk to a directory: one file per table, and reading the directory gives the same tables. */
	@Test
	public void knowledgeWrittenToADirectoryReadsBackTheSame() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// Given proj:* and the root proj, $pxk writes one file per table into out, each named
		// after its table without the root.
		assertTrue(ss.z("$rxk(" + knowledge() + ", proj);"
			+ "$pxk($file \"" + out.getPath() + "\", proj:*, proj);"));
		String[] files = out.list();
		Arrays.sort(files);
		assertArrayEquals(new String[] {"City.xml", "Person.xml"}, files);
		// The second session has a base of its own, so it can only get the tables from the written
		// files.
		Session again = host();
		assertTrue(again.z("$rxk($file \"" + out.getPath() + "\");"));
		assertArrayEquals(KNOWLEDGE, body(run(again, "$pxk;")));
	}

	/** $pxd to a file, read again with $rxd. */
	@Test
	public void documentWrittenToAFileReadsBackTheSame() throws Exception {
		// The folder back does not exist before the script runs, so $pxd has to create it to write
		// page.xml.
		File out = new File(tmp.getRoot(), "back/page.xml");
		assertTrue(ss.z("$rxd(" + page() + "); $pxd($file \"" + out.getPath() + "\");"));
		Session again = host();
		assertTrue(again.z("$rxd($file \"" + out.getPath() + "\");"));
		assertArrayEquals(PAGE, body(run(again, "$pxd;")));
	}
}
