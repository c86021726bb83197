package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The functions $number, $one/$first, $last, $meaning, $quote and $unquote, run through a Session.
 */
public class FunctionsTest extends ScriptHost {

	/** The report of a script that gives warnings, and the bare messages of those warnings. */
	static String failing(Session ss, String script) {
		assertFalse(script, ss.z(script));
		StringBuilder sb = new StringBuilder(ss.report());
		Warning[] w = ss.warnings();
		for (int i = 0; i < w.length; i ++) {
			sb.append('!').append(w[i].message()).append('\n');
		}
		ss.clearWarnings();
		return sb.toString();
	}

	@Test
	public void functionsGiveTheirResults() throws Exception {
		run(ss, "city: [Oslo, Paris, Rome];");
		assertEquals("3;\n4;\ncity:Oslo;\ncity:Oslo;\ncity:Rome;\n",
				run(ss, "= $n(city: *); = $number(city: *, city); = $o(city: *); = $first(city: *); = $last(city: *);"));
		assertEquals("city:[\n       \"Oslo\",\n       \"Paris\",\n       \"Rome\"\n     ];\n"
				+ "city:[\n       Oslo,\n       Paris,\n       Rome\n     ];\n",
				run(ss, "= $q(city: *, string); = $func uq($func quote(city: *));"));
	}

	/**
	 * The quoted script runs in a new Session, whose last statement, left open, gives the value; the
	 * outer base is closed meanwhile, which this unwritten base survives.
	 */
	@Test
	public void meaningRunsAQuotedScript() throws Exception {
		assertEquals("Paris,\nk;\n", run(ss, "= $m(Paris, '$var v = [k]; $v');"));
	}

	@Test
	public void argumentRules() throws Exception {
		run(ss, "city: [Oslo, Paris, Rome];");
		assertEquals("0;\n!town\n", failing(ss, "= $n(town: *);"));
		assertEquals("city:Oslo;\n!town\n", failing(ss, "= $one(town: *, city: *);"));
		assertEquals("city:Rome;\n!town\n", failing(ss, "= $last(city: *, town: *);"));
		assertEquals("'x',\n\"s\",\n1;\n", run(ss, "= $q(1, \"s\", x);"));
		assertEquals("a,\n\"b\";\n", run(ss, "= $uq('a', \"b\");"));
		assertEquals("'a',\nb;\n", run(ss, "= $unquote('a', \"b\", string);"));
		assertEquals("!Missing function's arguments\n", failing(ss, "= $n;"));
		assertEquals("!Unrecognized function name\n", failing(ss, "= $func zz(x);"));
	}
}
