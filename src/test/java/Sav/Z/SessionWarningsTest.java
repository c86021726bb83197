package Sav.Z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Warnings, the commutator and script variables, seen through Session as a host uses it. The
 * scripts write nothing into the base.
 */
public class SessionWarningsTest extends ScriptHost {
	@Before
	public void open() throws Exception {
		ss = new Session(tmp.getRoot().getPath());
	}

	/** A newline before ':' is the missing ';' at the end of line 2 ("city" is 4 long). */
	@Test
	public void errorJoinsItsStatementAndTheSessionAndStopsTheRun() {
		Script s = new Script("city: Rome;\ncity\n: Paris;");
		ss.execute(s);
		assertTrue(s.hasErrors());
		Error[] errs = s.statements()[1].errors();
		assertEquals(1, errs.length);
		assertEquals(1, ss.countErrors());
		assertSame(errs[0], ss.warnings()[0]);
		assertEquals("Error: line 2, column 5: Missing ';' separator", errs[0].toString());
		assertEquals(0, s.statements()[0].countWarnings());
	}

	/** The third cell of data line 3 starts at offset 6 of "k2; 2; 3". */
	@Test
	public void tableCellErrorJoinsItsRootStatement() {
		Script s = new Script("$rt <K; A\nk1; 1\nk2; 2; 3>;");
		ss.analyse(s);
		assertTrue(s.hasErrors());
		Error[] errs = s.statements()[0].errors();
		assertEquals(1, errs.length);
		assertSame(errs[0], ss.errors()[0]);
		assertEquals("Error: line 3, column 7: Indefinite attribute name", errs[0].toString());
	}

	@Test
	public void emptyResultIsAFailureOfItsStatementAndTheSession() {
		Script s = new Script("= city: London;");
		ss.execute(s);
		assertTrue(s.hasFailures());
		Failure[] fails = s.statements()[0].failures();
		assertEquals(1, fails.length);
		assertSame(fails[0], ss.failures()[0]);
		assertEquals("Failure: line 1, column 3: city", fails[0].toString());
	}

	/** meaning runs the quote in an inner session and passes on its errors' bare text. */
	@Test
	public void innerErrorIsPassedOnAsItsMessage() {
		ss.z("= $m('x\n: y');");
		Error[] errs = ss.errors();
		assertEquals(2, errs.length);
		assertEquals("Missing ';' separator", errs[1].message());
		assertEquals("Error: line 1, column 3: Missing ';' separator", errs[1].toString());
	}

	@Test
	public void switchedOffCommutatorStopsTheRun() throws Exception {
		ss.getCommutator().off();
		assertTrue(ss.z("$x = [a];"));
		assertNull(ss.get("x"));
		ss.setCommutator(new Commutator());
		assertTrue(ss.z("$x = [a];"));
		assertArrayEquals(new String[] {"a"}, ss.get("x"));
	}

	/** close() keeps the variables after a clean run and goes back to them after an error. */
	@Test
	public void closeStoresVariablesAndRestoresThemAfterErrors() throws Exception {
		ss.z("$x = [a];");
		ss.close();
		ss.z("$x = [b]; $y = [c];");
		assertFalse(ss.z("d\n: e;"));
		ss.close();
		assertArrayEquals(new String[] {"a"}, ss.get("x"));
		assertNull(ss.get("y"));
	}
}
