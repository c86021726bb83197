package Sav.PO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Z.ScriptHost;
import Sav.Z.Session;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Java objects that scripts make and call, run through Session. The session root is a temporary
 * folder, so the objects' "po" folder lands there.
 */
public class PointOperatorTest extends ScriptHost {
	File root;

	@Before
	public void open() throws Exception {
		root = tmp.getRoot();
		ss = new Session(root.getPath());
	}

	@Test
	public void pointOperatorMakesAndCallsObjects() {
		assertEquals(lines("@po java util Vector #1;"), run("= @po java util Vector.();"));
		assertEquals(lines("true;"), run("= @po java util Vector #1.add(\"x\");"));
		assertEquals(lines("x;"), run("= @po java util Vector #1.get(0);"));
		assertEquals(lines("@po java awt Insets #1;"), run("= @po java awt Insets.(1, 2, 3, 4);"));
		assertEquals(lines("3;"), run("= @po java awt Insets #1.bottom;"));
		assertEquals(lines("2;"), run("= @po java lang Math.max(1, 2);"));
	}

	/**
	 * The file base "b" is opened from Java, so it stays open across scripts and is never saved:
	 * saving stops at a hidden string in StorageFile. The Vector's file goes with its last class:
	 * each insertion into a class counts once in reg.ipo, each deleted member once less.
	 */
	@Test
	public void baseKeepsItsObjectsInPoFolder() throws Exception {
		ss.modifyBase("b");
		run("= @po java util Vector.();");
		run("= @po java awt Insets.(1, 2, 3, 4);");
		File vector1 = new File(root, "po/java/util/Vector/1.po");
		File insets1 = new File(root, "po/java/awt/Insets/1.po");
		assertFalse(vector1.exists());
		run("objects: @po java util Vector #1; things: @po java util Vector #1;"
			+ " @po java awt Insets #1 =;");
		assertTrue(vector1.exists());
		assertTrue(insets1.exists());
		run("@po java awt Insets #1 ~;");
		assertFalse(insets1.exists());
		assertTrue(vector1.exists());
		run("objects: * ~;");
		assertTrue(vector1.exists());
		run("things: * ~;");
		assertFalse(vector1.exists());
		run("objects: @po java util Vector #1;");
		assertTrue(vector1.exists());
		run("$base \"b\" ~;");
		assertFalse(vector1.exists());
	}

	/** The in-memory base is kept open from Java, so it is not saved at the script's end. */
	@Test
	public void stateAndMapStateOfObjects() throws Exception {
		ss.modifyBase();
		run("= @po java awt Insets.(1, 2, 3, 4);");
		assertEquals(lines("bottom:3,", "left:2,", "right:4,", "top:1;"),
			run("= $s(@po java awt Insets #1);"));
		run("= @po java util concurrent atomic AtomicBoolean.(true);");
		assertEquals(lines("acquire:true,", "opaque:true,", "plain:true;"),
			run("= $state(@po java util concurrent atomic AtomicBoolean #1);"));
		run("$ms(@po java awt Insets #1);");
		assertEquals(lines("bottom:3;"), run("= bottom: *;"));
		run("$mapState(@po java util concurrent atomic AtomicBoolean #1, quote);");
		assertEquals(lines("plain:'true';"), run("= plain: *;"));
	}

	/** One call per combination of argument values: max(1,2)=2, max(1,3)=3, max(5,2)=5, max(5,3)=5. */
	@Test
	public void oneCallPerCombinationOfArgumentValues() {
		assertEquals(lines("2,", "3,", "5;"), run("= @po java lang Math.max([1, 5], [2, 3]);"));
	}

	@Test
	public void wordThatIsNoClassFails() {
		assertFalse(ss.z("= @po java util Nothing.();"));
		assertEquals("java.lang.ClassNotFoundException: java.util.Nothing",
			ss.failures()[0].message());
	}

	@Test
	public void mapStateWithoutArgumentsIsMissingParameters() {
		assertFalse(ss.z("$ms;"));
		assertEquals("Missing parameters", ss.errors()[0].message());
	}
}
