package Sav.Z;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the tests that run scripts as a host share: a session rooted in a temporary folder, and
 * helpers that run scripts and read what they printed or wrote.
 */
public abstract class ScriptHost {
	// The tests' bases are small and stay in memory; storing them as the heap grows stops at a hidden string.
	static {
		try {
			// PN is not public, so its public setting is reached by reflection.
			Field out = Class.forName("Sav.Processor.PN").getField("OUT_EXTENSION");
			out.setAccessible(true);
			out.setLong(null, Long.MAX_VALUE >> 2);
		}
		catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Session ss;

	@Before
	public void open() throws Exception {
		ss = host();
	}

	/**
	 * The in-memory base is made external, so the end of a script does not close it: closing a
	 * written base saves it to a file, which stops at a hidden string in StorageFile.begin.
	 */
	protected Session host() throws Exception {
		Session s = new Session(tmp.getRoot().getPath());
		s.modifyBase();
		return s;
	}

	protected String run(String script) {
		return run(ss, script);
	}

	protected static String run(Session ss, String script) {
		assertTrue(script, ss.z(script));
		return ss.report();
	}

	protected static String lines(String... lines) {
		StringBuffer sb = new StringBuffer();
		for (String line : lines) {
			sb.append(line).append(System.lineSeparator());
		}
		return sb.toString();
	}

	protected File xml(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	protected static String[] lines(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath());
		return lines.toArray(new String[0]);
	}

	/** Lines after the XML declaration. */
	protected static String[] body(String text) {
		String[] lines = text.split("\\R");
		assertTrue(lines[0], lines[0].startsWith("<?xml version=\"1.0\" encoding=\""));
		return Arrays.copyOfRange(lines, 1, lines.length);
	}
}
