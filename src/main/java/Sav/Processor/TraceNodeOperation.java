/*
 * Gathers the nodes reached through trace marks into one node taken from a new Hub and shared with
 * the NodeBinding, then runs execute to start node tasks. For each mark present in resource,
 * applyBindings adds either that node or the node its mapping links to, then calls Memory.control.
 */
package Sav.Processor;

import java.io.IOException;

class TraceNodeOperation extends Operation {
	DataList traces;
	TreeNode node;
	NodeBinding binding;

	TraceNodeOperation(TreeNode seat, int sternness, int scope, DataList traces)
		throws IOException {
		super(seat, sternness, scope);
		this.traces = traces;
		node = (new Hub()).node;
		binding = new NodeBinding(this, traces, node);
		execute();
	}

	TraceNodeOperation(TreeNode shallow, TreeNode deep, int sternness,
		int sense, int scope, DataList traces) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		this.traces = traces;
		node = (new Hub()).node;
		binding = new NodeBinding(this, traces, node);
		execute();
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new NodeSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new NodePairTask(this, start, end);
	}

	void applyBindings(ChildWalk top, TreeNode resource) throws IOException {
		int result;
		Trace temp, trail;
		Association mapping;
		// result is read once, so a nonzero guard returns at the first key looked up.
		result = TreeNode.guard;
		mapping = (Association) traces.getFirst();
		while (traces.hasCurrent()) {
			temp = traces.getTypes();
			trail = temp;
			mark: while (trail != null) {
				int key = trail.mark;
				TreeNode fit = resource.nodeAt(key);
				if (result != 0)
					return;
				if (fit != null || result != 0) {
					// With no mapping, the found node is added with 57, 64 and 0. A mapping
					// without has() adds it with the mapping's category, sense and resolution;
					// with has(), the linked node replaces it.
					if (mapping == null) {
						node.addPair(fit, 57, 64, 0);
					}
					else {
						if (mapping.has()) {
							// Only a node that getLink returns is added, but Memory is still
							// called when none matches.
							TreeNode youare = fit.getLink(mapping.seeTrace,
								mapping.seeNode, mapping.category,
								121, mapping.sense, 0,
								mapping.resolution, false, mapping.complete);
							if (youare != null)
								node.addPair(youare, 57, 64, 0);
						}
						else
							node.addPair(fit, mapping.category,
								mapping.sense, mapping.resolution);
					}
					Memory.control(top.baseline, resource, node,
						((NodeBinding) top.binding).slot);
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
