package Sav.Processor;

import java.io.IOException;

/**
 * Visits every class under a node: extend (extendClass) registers the class as a concept of its own,
 * otherwise (detailClass) its own registration goes and only its members stay.
 */
class SweepSingleTask extends SingleTask {
	SweepOperation op;

	SweepSingleTask(SweepOperation op, TreeNode location)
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
		op.changed |= sweep(op, node);
		return true;
	}

	static boolean sweep(SweepOperation op, TreeNode node) throws IOException {
		return (op.extend ? node.insertTerminator() : node.removeTerminator());
	}
}
