package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Checking a script without running it: Session.analyse, the statements it finds and the errors
 * the parser gives, with their lines and columns.
 */
public class ScriptCheckTest extends ScriptHost {
	@Before
	public void open() throws Exception {
		ss = new Session(tmp.getRoot().getPath());
	}

	/**
	 * Job 3. Line 2 lacks its ';': the newline before "town" ends the statement there, at column
	 * 14 of "  city: Paris". The right expression is rebuilt from the tree: spaces dropped, $x
	 * named as a variable.
	 */
	@Test
	public void analyseFindsStatementsAndTheMissingSeparator() {
		Script s = new Script("$x = [a, b];\n  city: Paris\ntown: Rome;");
		assertNull(s.statements());
		ss.analyse(s);
		assertTrue(s.hasErrors());
		Statement[] stms = s.statements();
		assertEquals(3, stms.length);
		assertEquals("$x = [a, b]", stms[0].express());
		assertEquals("$var x = [a, b]", stms[0].rightExpression());
		assertEquals(2, stms[1].getLineNumber());
		assertEquals("city: Paris", stms[1].express());
		assertEquals("town:Rome", stms[2].rightExpression());
		assertEquals(3, stms[2].getLineNumber());
		assertEquals(0, stms[0].errors().length);
		assertEquals(1, stms[1].errors().length);
		assertEquals(0, stms[2].errors().length);

		assertEquals(1, ss.countWarnings());
		assertEquals(1, ss.countErrors());
		assertEquals(0, ss.countFailures());
		assertEquals(0, ss.failures().length);
		assertEquals("Error: line 2, column 14: Missing ';' separator", ss.warnings()[0].toString());
		ss.clearWarnings();
		assertEquals(0, ss.warnings().length);
		assertFalse(ss.hasErrors());
	}

	/**
	 * The error stands at the '[' (column 7); the statement ends before the ';', which is left
	 * as an empty statement of its own.
	 */
	@Test
	public void unclosedBracketEndsItsStatementBeforeTheSeparator() {
		Script s = new Script("city: [Paris, Rome;\ntown: Rome;");
		ss.analyse(s);
		Statement[] stms = s.statements();
		assertEquals(3, stms.length);
		assertEquals("Error: line 1, column 7: Unclosed [ left separator",
			stms[0].errors()[0].toString());
		assertEquals("city: [Paris, Rome", stms[0].express());
		assertEquals("", stms[1].express());
		assertFalse(stms[2].hasErrors());
	}

	/**
	 * execute reuses the analysis while the base stays as modifiable as it was: the error is not
	 * found twice, and the script does not run ($x stays unset). Once the base is opened for use,
	 * a writing script is analysed again and refused.
	 */
	@Test
	public void executeReusesTheAnalysisWhileTheBaseStaysAsItWas() throws Exception {
		ss.modifyBase();
		Script s = new Script("$x = [a];\ncity: [Paris;");
		ss.analyse(s);
		ss.execute(s);
		assertNull(ss.get("x"));
		assertEquals(1, ss.countErrors());
		assertEquals(0, ss.countFailures());

		ss.clearWarnings();
		Script w = new Script("city: Paris;");
		ss.analyse(w);
		assertFalse(w.hasErrors());
		ss.useBase();
		ss.execute(w);
		assertEquals("Description for non-modifiable database", ss.errors()[0].message());
	}
}
