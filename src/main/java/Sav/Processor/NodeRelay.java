/*
 * Collects the non-null conNode of non-null Associations in traces when built and commits them in
 * list order when run is called; either loop ends after one step if TreeNode.guard is nonzero.
 */
package Sav.Processor;

import java.io.IOException;

class NodeRelay extends Task {
	DataList nodes = new DataList();

	NodeRelay(ListPairMatch binding, DataList traces) {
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
