/*
 * Runs list tasks over a location or a same-leaf pair, using a Hub and a ListBinding made before
 * execute runs. filterList returns the trace entries that do not fit resource, with commonType
 * lowered below every mark they carry. setNode picks the node to keep from a child.
 */
package Sav.Processor;

import java.io.IOException;

class ListOperation extends Operation {
	DataList traces;
	Hub hub;
	TreeNode node;
	ListBinding binding;

	ListOperation(TreeNode seat, int sternness, int scope, DataList traces)
		throws IOException {
		super(seat, sternness, scope);
		hub = new Hub();
		this.traces = traces;
		binding = new ListBinding(this, traces);
		execute();
	}

	ListOperation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope, DataList traces) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		hub = new Hub();
		this.traces = traces;
		binding = new ListBinding(this, traces);
		execute();
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new ListSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new ListPairTask(this, start, end);
	}

	DataList filterList(ChildWalk top, TreeNode resource, DataList traces)
		throws IOException {
		int result;
		Trace temp, mark;
		DataList result2;
		Association mapping;
		// result is read once; a nonzero guard returns traces unfiltered at the first entry.
		result = TreeNode.guard;
		if (traces.isEmpty())
			result2 = traces;
		else {
			// commonType starts at 61 and only goes down, so it stays at or below 61 even if no
			// entry is kept.
			result2 = new DataList();
			result2.commonType = 61;
			mapping = (Association) traces.getFirst();
			while (traces.hasCurrent()) {
				if (result != 0)
					return traces;
				temp = traces.getTypes();
				mark = temp;
				// an entry is kept only if none of its traces fits resource
				while (mark != null) {
					int key = mark.mark;
					if (mapping == null) {
						if (resource.hasEdge(key))
							break;
					}
					else {
						TreeNode match = resource.nodeAt(key);
						// With a mapping, a present node fits unless mapping.has() and hasLink
						// rejects it.
						if (match != null) {
							if (mapping.has()) {
								if (match.hasLink(mapping.seeTrace,
									mapping.seeNode, mapping.category,
									64, mapping.sense,
									mapping.resolution))
									break;
							}
							else
								break;
						}
					}
					mark = mark.next;
				}
				if (mark == null) {
					result2.add(temp, mapping);
					mark = temp;
					// For example, with commonType 61 and kept marks 70 and 40, the mark 70 leaves
					// it at 61 and the mark 40 sets it to 39. It ends one below the smallest mark
					// when that mark is 61 or less.
					while (mark != null) {
						int type = mark.mark;
						if (result2.commonType >= type)
							result2.commonType = type - 1;
						mark = mark.next;
					}
				}
				// Called once per entry, whether the entry was kept or not.
				Memory.control(top.baseline, resource, ((ListBinding) top.binding).slot);
				mapping = (Association) traces.getNext();
			}
		}
		return result2;
	}

	void setNode(TreeNode child) throws IOException {
		// With no children, node keeps its previous value. A single child whose pivot equals low
		// replaces the given node, is cut from its parent and takes key 59, but its weight is
		// propagated and marked dirty only when guard is nonzero.
		if (child.childCount == 0)
			return;
		if ((child.childCount == 1) && (child.pivot == child.low)) {
			child = child.onlyChild;
			child.parent = null;
			child.key = 59;
			if (TreeNode.guard != 0) {
				child.propagateWeight();
				child.dirty = true;
			}
		}
		else {
			child.propagateWeight();
			child.dirty = true;
		}
		node = child;
	}
}
