package Sav.Processor;

import java.io.IOException;

/**
 * Sets the listed connections on every concept under a node.
 */
class ListAssociationSingle extends SingleTask {
	ListAssociation op;

	ListAssociationSingle(ListAssociation op, TreeNode location)
		throws IOException {
		super(op);
		this.op = op;
		binding = op.nc;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.collectInto(frame, node);
		return true;
	}
}
