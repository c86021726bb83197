/*
 * Removes keys or links named by trace marks from a resource node and records in changed whether
 * any removal took effect. It first builds a TraceBinding, then runs execute to start trace tasks.
 */
package Sav.Processor;

import java.io.IOException;

class TraceOperation extends Operation {
	DataList traces;
	boolean changed;
	TraceBinding binding;

	TraceOperation(TreeNode seat, int sternness, int scope, DataList traces)
		throws IOException {
		super(seat, sternness, scope);
		this.traces = traces;
		binding = new TraceBinding(this, traces);
		execute();
	}

	TraceOperation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope, DataList traces) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		this.traces = traces;
		binding = new TraceBinding(this, traces);
		execute();
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new TraceSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new TracePairTask(this, start, end);
	}

	void applyBindings(ChildWalk top, TreeNode resource) throws IOException {
		int temp, result;
		Trace kind;
		Association mapping;
		// result is read once, so a nonzero guard returns before the first removal.
		result = TreeNode.guard;
		mapping = (Association) traces.getFirst();
		while (traces.hasCurrent()) {
			kind = traces.getTypes();
			while (kind != null) {
				temp = kind.mark;
				if (result != 0)
					return;
				// Without a mapping the whole key is removed; with one, only the link matching the
				// mapping's trace, node, category, sense and resolution is removed.
				if (mapping == null) {
					changed |= (resource.removeKey(temp) ? true : false);
					if (result != 0)
						changed |= (resource.removeLinkAt(temp, mapping.seeTrace,
							mapping.seeNode, mapping.category, mapping.sense,
							mapping.resolution) ? true : false);
				}
				else {
					changed |= (resource.removeLinkAt(temp, mapping.seeTrace,
						mapping.seeNode, mapping.category, mapping.sense,
						mapping.resolution) ? true : false);
				}
				Memory.control(top.baseline, resource,
					((TraceBinding) top.binding).slot);
				// Once resource has no children left, no later mark or entry is tried.
				if (resource.childCount == 0)
					return;
				kind = kind.next;
				if (result != 0)
					break;
			}
			mapping = (Association) traces.getNext();
			if (result != 0)
				break;
		}
	}
}
