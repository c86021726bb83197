package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import Sav.Processor.DataList;

/**
 * The printing procedures and $readTable, run through a Session as a host holds it.
 */
public class ProceduresTest extends ScriptHost {

	static final String PEOPLE = "$rt <Person; Age; City\nJohn; 30; Paris\nMary; 25; Rome>;";
	static final String PEOPLE_TABLE = "Person; Age; City\nJohn; 30; Paris\nMary; 25; Rome\n";

	/** The only warning the script gave, as its bare message. */
	static String warning(Session ss, String script) {
		assertFalse(script, ss.z(script));
		Warning[] w = ss.warnings();
		assertEquals(1, w.length);
		ss.clearWarnings();
		return w[0].message();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void printProceduresWriteToTheReport() throws Exception {
		run(ss, "city: [Paris, Rome]; Paris(country: France);");
		assertEquals("Cities: city:Paris, city:Rome\n"
				+ "city:Paris\ncity:Rome\n"
				+ "city:[\n       Paris,\n       Rome\n     ];\n"
				+ "Paris( country():France\n     );\n",
				run(ss, "$pl(\"Cities: \", city: *); $p(city: *); $pc(city: *); $pr(Paris);"));
		assertEquals("Paris-Rome\nParis\nRome\n", run(ss, "$printLine(Paris, \"-\", Rome); $po(Paris, Rome);"));
		// Several objects are parted by one comma each.
		assertEquals("Paris( country():France\n     ),\ncountry( Paris\n       );\n", run(ss, "$printRelation(Paris, country);"));
	}

	@Test
	public void printedTableIsReadBackAsTheSameTable() throws Exception {
		run(ss, PEOPLE);
		assertEquals(PEOPLE_TABLE, run(ss, "$pt;"));
		// A subject's rows print their table once: the rows are not tables of their own.
		assertEquals(PEOPLE_TABLE, run(ss, "$pt(Person: *);"));
		assertEquals("John; 30; Paris\nMary; 25; Rome\n", run(ss, "$ptr;"));
		assertEquals("", run(ss, "$pt($file \"dir\"); $printTable($file \"one.tab\"); $pl($file \"sub/l.txt\", Paris);"
				+ " $printTableRow($file \"rows\");"));
		assertEquals("John; 30; Paris\nMary; 25; Rome\n", read(new File(tmp.getRoot(), "rows/Person.tab")));
		assertEquals(PEOPLE_TABLE, read(new File(tmp.getRoot(), "dir/Person.tab")));
		assertEquals(PEOPLE_TABLE, read(new File(tmp.getRoot(), "one.tab")));
		assertEquals("Paris\n", read(new File(tmp.getRoot(), "sub/l.txt")));

		Session fromDir = host();
		run(fromDir, "$readTable($file \"dir\");");
		assertEquals(PEOPLE_TABLE, run(fromDir, "$pt;"));
		Session fromFile = host();
		run(fromFile, "$rt($file \"one.tab\");");
		assertEquals(PEOPLE_TABLE, run(fromFile, "$printTable;"));
	}

	/** A field's nested value keeps to its row, so the printed table reads back the same. */
	@Test
	public void nestedValueStaysOnItsRow() throws Exception {
		run(ss, "$rt <Person; Child; Age\nJohn; x: [a, b]; 30\nMary; y; 25>;");
		String table = "Person; Age; Child\nJohn; 30; x:[ a, b ]\nMary; 25; y\n";
		assertEquals(table, run(ss, "$pt;"));
		assertEquals("John; 30; x:[ a, b ]\nMary; 25; y\n", run(ss, "$ptr;"));
		run(ss, "$pt($file \"p.tab\");");
		Session back = host();
		run(back, "$rt($file \"p.tab\");");
		assertEquals(table, run(back, "$pt;"));
	}

	/**
	 * A key that is no attribute of the subject makes a projection, without the key column. Run
	 * again, the prepared statement prints the same columns, or a plain table once the key is one.
	 */
	@Test
	public void projectionTableRunsAgainAlike() throws Exception {
		run(ss, PEOPLE + " $rt <Town; Age; Size\nOslo; 900; 5>; $var x = Age;");
		Script s = new Script("$pt(Person: *, $x, City);");
		for (int i = 0; i < 2; i++) {
			ss.execute(s);
			assertEquals("Age; City\n30; Paris\n25; Rome\n", ss.report());
		}
		run(ss, "$var x = Person;");
		ss.execute(s);
		assertEquals("Person; City\nJohn; Paris\nMary; Rome\n", ss.report());
		assertFalse(ss.hasWarnings());
		// Each table of the subject gets the key's columns.
		assertEquals("Age\n30\n25\n\nAge\n900\n", run(ss, "$pt([Person: *, Town: *], Age);"));
	}

	@Test
	public void readTableTakesKeyAndColumnNumbers() throws Exception {
		run(ss, "$rt(1, 3) <Person; Age; City\nJohn; 30; Paris\nMary; 25; Rome>;");
		assertEquals("Person; City\nJohn; Paris\nMary; Rome\n", run(ss, "$pt;"));
		assertEquals("Key attribute number is beyond", warning(ss, "$rt(4) <Person; Age\nJohn; 30>;"));
		assertEquals("Attribute number is beyond", warning(ss, "$rt(1, 1) <Person; Age\nJohn; 30>;"));
		assertEquals("Unrecognized attribute number", warning(ss, "$rt(x) <Person; Age\nJohn; 30>;"));
		assertFalse(ss.z("$rt <Person; Age\nJohn; 30; 7>;"));
		// A cell is placed by its data line, here line 2 of the script, and its column.
		assertEquals("Error: line 2, column 10: Indefinite attribute name", ss.warnings()[0].toString());
		ss.clearWarnings();
		assertEquals("$file \"none.tab\" - is not found", warning(ss, "$rt($file \"none.tab\");"));
	}

	/** With key column 2 alone read, a row that stops before it is passed over. */
	@Test(timeout = 10000)
	public void readTableSkipsARowShorterThanItsKeyColumn() throws Exception {
		run(ss, "$rt(2) <Person; Name\nJohn\n30; Ann>;");
		assertEquals("Name:Ann;\n", run(ss, "$pc;"));
	}

	/** An empty slot in a table's attribute list keeps the attributes after it in the table's content. */
	@Test
	public void tableContentKeepsAttributesAfterAnEmptySlot() throws Exception {
		DataList attributes = new DataList();
		attributes.add(';', null);
		attributes.add(';', ScriptWriteQueryTest.word("Age", 57));
		attributes.add(';', ScriptWriteQueryTest.word("City", 57));
		ss.db.insertACRelation(ScriptWriteQueryTest.word("Person", 64), attributes);
		assertEquals("Person; Age; City\n", run(ss, "$pt;"));
	}

	@Test
	public void argumentRules() throws Exception {
		assertEquals("Missing expression", warning(ss, "$pl(a, , b);"));
		assertEquals("Unexpected procedure", warning(ss, "[$pl(Paris)];"));
		assertEquals("Unexpected file specification", warning(ss, "$pl(Paris, $file \"x\");"));
	}
}
