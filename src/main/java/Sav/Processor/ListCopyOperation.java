/*
 * Builds a copy list with one empty slot per trace entry, binds it with the traces, then runs
 * execute, which hands single locations or same-leaf pairs to copy tasks. applyBindings walks
 * traces and copies side by side. For each entry it collects the nodes that its trace marks reach
 * in resource into that entry's own hub node, creating the hub on first use.
 */
package Sav.Processor;

import java.io.IOException;

class ListCopyOperation extends Operation {
	DataList traces;
	DataList copies;
	CollectionBinding binding;

	ListCopyOperation(TreeNode seat, int sternness, int scope, DataList traces)
		throws IOException {
		super(seat, sternness, scope);
		this.traces = traces;
		copies = copyList(traces);
		binding = new CollectionBinding(this, traces, copies);
		execute();
	}

	ListCopyOperation(TreeNode shallow, TreeNode deep, int sternness,
		int sense, int scope, DataList traces) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		this.traces = traces;
		copies = copyList(traces);
		binding = new CollectionBinding(this, traces, copies);
		execute();
	}

	DataList copyList(DataList traces) {
		int result;
		DataList note = new DataList();
		// Each added entry carries the entry's types with a null value. A nonzero guard returns
		// traces itself after the first add, so copies is then the same list as traces.
		result = TreeNode.guard;
		traces.getFirst();
		while (traces.hasCurrent()) {
			note.add(traces.getTypes(), null);
			if (result != 0)
				return traces;
			traces.getNext();
			if (result != 0)
				break;
		}
		return note;
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new CopySingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new CopyPairTask(this, start, end);
	}

	void applyBindings(ChildWalk top, TreeNode resource) throws IOException {
		int result;
		Trace temp, trail;
		TreeNode hub;
		Association mapping;
		// result is read once, so a nonzero guard makes the method return at the first key it
		// looks up.
		result = TreeNode.guard;
		// copies is stepped with getNext in step with traces, so the copy at each position belongs
		// to the trace entry at the same position.
		copies.init();
		mapping = (Association) traces.getFirst();
		while (traces.hasCurrent()) {
			hub = (TreeNode) copies.getNext();
			temp = traces.getTypes();
			trail = temp;
			mark: while (trail != null) {
				int key = trail.mark;
				TreeNode fit = resource.nodeAt(key);
				if (result != 0)
					return;
				if (fit != null || result != 0) {
					if (mapping != null) {
						if (mapping.has()) {
							TreeNode youare = fit.getLink(mapping.seeTrace,
								mapping.seeNode, mapping.category,
								121, mapping.sense, 0,
								mapping.resolution, false, mapping.complete);
							if (youare == null && (result == 0)) {
								trail = trail.next;
								continue mark;
							}
							fit = youare;
						}
					}
					if (hub == null) {
						hub = (new Hub()).node;
						copies.update(hub);
					}
					// Without a mapping, or when getLink has replaced fit with a linked node, the
					// pair uses 57, 64 and 0; otherwise it uses the mapping's own category, sense
					// and resolution.
					if (mapping == null) {
						hub.addPair(fit, 57, 64, 0);
					}
					else {
						if (!mapping.has())
							hub.addPair(fit, mapping.category,
								mapping.sense, mapping.resolution);
						if (mapping.has() || result != 0)
							hub.addPair(fit, 57, 64, 0);
					}
					// Not reached for keys that getLink rejects, so those leave copies
					// untouched.
					Memory.control(top.baseline, resource,
						((CollectionBinding) top.binding).slot, copies);
				}
				trail = trail.next;
				if (result != 0)
					break mark;
			}
			mapping = (Association) traces.getNext();
			if (result != 0)
				break;
		}
	}
}
