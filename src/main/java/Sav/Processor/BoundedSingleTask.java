package Sav.Processor;

import java.io.IOException;

/**
 * Visits every class under a node: reverse (extendClass) registers the class as a concept of its own,
 * otherwise (detailClass) its own registration goes and only its members stay.
 */
class BoundedSingleTask extends SingleTask {
	BoundedOperation op;

	BoundedSingleTask(BoundedOperation op, TreeNode location)
		throws IOException {
		super(op);
		this.op = op;
		walk(location);
	}

	/**
	 * A class without a terminator of its own is not accepted at 57, so the test is the class link.
	 */
	boolean accepts(TreeNode node) throws IOException {
		return node.hasPresentChild(57);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.flagged |= sweep(op, node);
		return true;
	}

	static boolean sweep(BoundedOperation op, TreeNode node) throws IOException {
		return (op.reverse ? node.insertTerminator() : node.removeTerminator());
	}
}
