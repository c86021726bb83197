package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.PromptAssociation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The script variables ($var, $mul or a bare $name): h maps each name to its Association.
 * store() keeps a copy of them all, and restore() goes back to that copy, together with the
 * keyword table in Session.close().
 */
class MulHash {
	Hashtable h = new Hashtable();
	Hashtable hStore = new Hashtable();

	/**
	 * The value becomes one concept, as [value] would in a script.
	 */
	void set(String name, String value) throws IOException {
		set(name, new String[] {value});
	}

	void set(String name, String[] values) throws IOException {
		Association a = new Association();
		a.setComplete(true);
		for (int i = 0; i < values.length; i ++) {
			a.set(values[i]);
		}
		h.put(name, a);
	}

	/**
	 * Returns null when there is no variable of this name.
	 */
	String[] get(String name) throws IOException {
		Association a = (Association)h.get(name);
		if (a == null) {
			return null;
		}
		return a.objects();
	}

	void clear(String name) throws IOException {
		h.remove(name);
	}

	int size(String name) throws IOException {
		Association a = (Association)h.get(name);
		if (a == null) {
			return 0;
		}
		return (int)a.power();
	}

	void clear() throws IOException {
		h.clear();
		hStore.clear();
	}

	/**
	 * Resets the cursor of every variable, after a statement was broken off.
	 */
	void regain() {
		for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
			((Association)e.nextElement()).regain();
		}
	}

	void store() throws IOException {
		hStore = copy(h);
	}

	/**
	 * The keyword table spec has been restored already; the variables go back to the copy that
	 * store() made at the same time as spec's.
	 */
	void restore(PromptAssociation spec) throws IOException {
		h = copy(hStore);
	}

	static Hashtable copy(Hashtable from) throws IOException {
		Hashtable to = new Hashtable();
		for (Enumeration e = from.keys(); e.hasMoreElements(); ) {
			Object name = e.nextElement();
			to.put(name, ((Association)from.get(name)).get());
		}
		return to;
	}
}
