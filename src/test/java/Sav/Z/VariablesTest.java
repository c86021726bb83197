package Sav.Z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Script variables, set and read by scripts and by the host through Session.
 */
public class VariablesTest extends ScriptHost {

	/**
	 * Job 6. Items in brackets are kept as they are; $z keeps the paths that city: * gives. The
	 * host's $h is then written under city.
	 */
	@Test
	public void scriptsAndTheHostShareVariables() throws Exception {
		run("$var x = [Paris, Rome, Oslo]; $mul y = [a]; city: [Bonn, Nice]; $z = city: *;");
		assertArrayEquals(new String[] {"Oslo", "Paris", "Rome"}, ss.get("x"));
		assertEquals(1, ss.size("y"));
		assertArrayEquals(new String[] {"city:Bonn", "city:Nice"}, ss.get("z"));
		assertEquals(lines("Oslo,", "Paris,", "Rome;"), run("= $x;"));

		ss.set("h", new String[] {"Lyon", "Nice"});
		ss.set("g", "Kiev");
		assertEquals(2, ss.association("h").power());
		assertEquals(lines("Kiev;"), run("= $g;"));
		run("city: $h;");
		assertEquals(lines("city:[", "       Bonn,", "       Lyon,", "       Nice", "     ];"),
			run("= city: *;"));
	}

	/**
	 * construeAssignement turns "~" after a variable into "=" and reports it, so "$x ~ ..." never
	 * runs and $x keeps its values.
	 */
	@Test
	public void tildeAfterAVariableIsAnError() throws Exception {
		run("$x = [Paris, Rome];");
		assertFalse(ss.z("$x ~ Rome;"));
		assertEquals("Error: line 1, column 4: The '=' is not recognized for variable",
			ss.errors()[0].toString());
		assertEquals(2, ss.size("x"));
	}

	/** An empty [ ] or a right side that gives nothing leaves the variable empty. */
	@Test
	public void emptyOrFailingRightSideEmptiesTheVariable() throws Exception {
		run("list: #; $x = [a]; $x = [];");
		assertEquals(0, ss.size("x"));
		assertFalse(ss.z("= $x;"));
		assertEquals("$x", ss.failures()[0].message());
		ss.clearWarnings();
		run("$y = [a];");
		assertFalse(ss.z("$y = list: #5;"));
		assertEquals(0, ss.size("y"));
	}

	/**
	 * A trailing '*' asks for a name that exists; analysing "$v = ..." earlier in the same script
	 * already makes it known. The host reads an unknown name as null.
	 */
	@Test
	public void starAsksForAKnownName() throws Exception {
		assertFalse(ss.z("= $v*;"));
		assertEquals("Unrecognized specific name v*", ss.errors()[0].message());
		assertEquals(lines("a;"), run("$v = [a]; = $v*;"));
		assertNull(ss.get("w"));
		assertEquals(0, ss.size("w"));
	}
}
