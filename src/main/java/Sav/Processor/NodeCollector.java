/*
 * Gathers the conNode of each Association in traces that has one, and run later commits those
 * nodes in that order; a nonzero TreeNode.guard stops either loop after its first step.
 */
package Sav.Processor;

import java.io.IOException;

class NodeCollector extends Task {
	DataList nodes = new DataList();

	NodeCollector(Operation binding, DataList traces) {
		Association sense = (Association) traces.getFirst();
		while (traces.hasCurrent()) {
			if ((sense != null) && (sense.conNode != null))
				(nodes).add(sense.conNode);
			sense = (Association) traces.getNext();
			if (TreeNode.guard != 0)
				break;
		}
	}

	void run() throws IOException {
		TreeNode n = (TreeNode) nodes.getFirst();
		while (nodes.hasCurrent()) {
			n.commit();
			n = (TreeNode) nodes.getNext();
			if (TreeNode.guard != 0)
				break;
		}
	}
}
