package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Bases opened by a host and by $base, and logins. A written base is never
 * closed here: closing it saves it, which stops at a hidden string in StorageFile.begin.
 */
public class BasesLoginTest extends ScriptHost {

	/** Each test opens its bases itself. */
	@Before
	public void open() throws Exception {
		ss = new Session(tmp.getRoot().getPath());
	}

	/** The first warning of a script that gives warnings, as its bare message. */
	static String warning(Session ss, String script) {
		assertFalse(script, ss.z(script));
		String m = ss.warnings()[0].message();
		ss.clearWarnings();
		return m;
	}

	@Test
	public void hostAndScriptOpenBasesForWritingOrReading() throws Exception {
		ss.modifyBase("proj");
		assertEquals("proj.ass", ss.database());
		assertTrue(ss.isModifiable());
		assertEquals(0, ss.accessRight());
		run(ss, "city: Paris;");
		assertEquals(1, ss.accessRight());

		ss.useBase("proj");
		assertFalse(ss.isModifiable());
		assertEquals(0, ss.accessRight());
		assertEquals("city:Paris;\n", run(ss, "= city: *;"));

		ss.modifyBase("proj");
		assertEquals("Description for non-modifiable database", warning(ss, "= $base \"proj\"; city: Rome;"));
		assertEquals("city:[\n       Paris,\n       Rome\n     ];\n", run(ss, "$base \"proj\" =; city: Rome; = city: *;"));
		assertEquals("city", warning(ss, "$base \"proj\" ~; = city: *;"));
	}

	/** Bases never written are closed without a save, so no file appears. */
	@Test
	public void unwrittenBasesCloseAndReopen() throws Exception {
		ss.modifyBase("a");
		run(ss, "~ $base \"a\"; = $base \"b\";");
		assertEquals("b.ass", ss.database());
		assertFalse(ss.isModifiable());
		ss.closeBase("a");
		ss.closeBase();
		ss.closeBases();
		ss.openBases();
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void loginAgainstUsers() throws Exception {
		ss.modifyBase();
		run(ss, "$User: \"u\"($Password: \"p\", $Service: \"s\"); $User: \"\"($Service: \"pub\");");
		// The second user stands beside the first, not in its class.
		assertEquals("$User:[\n        \"\",\n        \"u\"\n      ];\n", run(ss, "= $User: *;"));
		ss.login("s", "p", "u");
		assertEquals(1, ss.accessRight());
		assertEquals("s/p/u", ss.service() + "/" + ss.password() + "/" + ss.user());
		ss.login("pub", "", "anyone");
		assertEquals(1, ss.accessRight());
		run(ss, "$login(\"s\", \"p\", \"u\"); $l(\"s\", \"p\", \"u\", \"fourth is ignored\");");
		assertEquals(1, ss.accessRight());
		assertEquals("Non-string expression", warning(ss, "$l(s);"));
		assertEquals("Surplus expressions", warning(ss, "$l(\"a\", \"b\", \"c\", \"d\", \"e\");"));
	}

	/** With users and no access yet, "$base ~" empties the base only at the next login, and keeps the users. */
	@Test
	public void newBaseWaitsForLoginAndKeepsUsers() throws Exception {
		ss.modifyBase("proj");
		run(ss, "$User: \"u\"($Service: \"s\"); city: Paris;");
		ss.modifyBase("proj");
		run(ss, "$base \"proj\" ~;");
		assertTrue(ss.base().has("city"));
		ss.login("s", "", "u");
		assertEquals(1, ss.accessRight());
		assertFalse(ss.base().has("city"));
		assertEquals("$User:\"u\";\n", run(ss, "= $User: *;"));
	}
}
