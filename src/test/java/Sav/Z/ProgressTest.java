package Sav.Z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The status sinks a host sets see the script's labels and line numbers; a Commutator switched
 * off stops a run.
 */
public class ProgressTest extends ScriptHost {

	/** Writes what it is given into one shared log, with its own prefix. */
	static class Sink implements LineStatus {
		final List<String> log;
		final String name;
		String value;
		int number;

		Sink(List<String> log, String name) {
			this.log = log;
			this.name = name;
		}

		public void set(String value) {
			this.value = value;
			log.add(name + value);
		}

		public String get() {
			return value;
		}

		public void clear() {
			value = null;
			log.add(name + "clear");
		}

		public void set(int n) {
			number = n;
			log.add(name + n);
		}

		public int getNumber() {
			return number;
		}
	}

	@Test
	public void sinksSeeLabelsAndLineNumbers() throws Exception {
		List<String> log = new ArrayList<String>();
		ss.setProcessStatus(new Sink(log, "P:"));
		ss.setScriptLineStatus(new Sink(log, "L:"));
		ss.setDataLineStatus(new Sink(log, "D:"));
		Files.write(tmp.newFile("t.tab").toPath(), "T; X\nr; 1\n".getBytes("UTF-8"));
		ss.setDataBaseStatus(new Sink(log, "B:"));
		assertTrue(ss.z("a: b;\n\n$rt($file \"t.tab\");\n= $base \"r\";"));
		// The first statement logs in on its own, and that procedure clears the data line.
		assertEquals("[B:, P:SCRIPT: a: b;..., P:Analyzing script..., L:1, L:1, L:3, L:4, L:4, L:clear, L:0, P:clear, "
				+ "L:1, P:Executing script..., L:1, D:clear, L:3, "
				+ "P:Reading table t.tab..., D:2, D:clear, P:clear, P:Executing script..., D:clear, "
				+ "L:4, B:r.ass, L:clear, L:0, P:clear]", log.toString());
	}

	/** The script line sink switches the run off when the second statement starts. */
	@Test
	public void commutatorOffStopsTheRun() throws Exception {
		List<String> log = new ArrayList<String>();
		ss.setProcessStatus(new Sink(log, "P:"));
		ss.setScriptLineStatus(new Sink(log, "L:") {
			public void set(int n) {
				super.set(n);
				if (n == 2 && log.contains("P:Executing script...")) {
					ss.getCommutator().off();
				}
			}
		});
		assertTrue(ss.z("a: b;\nc: d;\ne: f;"));
		assertTrue(ss.z("g: h;"));
		ss.setCommutator(new Commutator());
		assertEquals("c:d;\n", run(ss, "= c: *;"));
		assertFalse(ss.z("= [e: *, g: *];"));
	}
}
