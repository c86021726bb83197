package Sav.Processor;

import java.io.IOException;

/**
 * The walk every single task shares: a node, then its children with keys up to op.start, depth first. Each
 * node that accepts the operation's start and limit is handed to visit with the frame of its children. A
 * child the visits left empty is dropped.
 */
abstract class SingleTask {
	Operation op;
	Task binding;

	SingleTask(Operation op) {
		this.op = op;
	}

	/**
	 * Returns false once a visit asks to stop.
	 */
	boolean walk(TreeNode node) throws IOException {
		ChildWalk frame = new ChildWalk(node, node, op.start);
		frame.binding = binding;
		if (accepts(node) && !visit(frame, node))
			return false;
		while (frame.hasNext()) {
			TreeNode child = frame.next();
			if (child.readHeader() == 0)
				continue;
			if (!walk(child))
				return false;
			prune(node, child.key);
		}
		return true;
	}

	boolean accepts(TreeNode node) throws IOException {
		return node.accepts(op.start, op.limit);
	}

	abstract boolean visit(ChildWalk frame, TreeNode node) throws IOException;

	/**
	 * Drops the child at key when it has been emptied, and frees its page.
	 */
	static void prune(TreeNode node, int key) throws IOException {
		TreeNode child = node.findChild(key);
		if ((child == null) || (child.readHeader() != 0))
			return;
		if (child.address >= 0) {
			node.hub.storage.addMark(child.address);
			child.address = -1;
		}
		node.removeChild(key);
	}

	/**
	 * Adds node's concept to root, on the path node has below from.
	 */
	static boolean locate(TreeNode root, TreeNode from, TreeNode node)
		throws IOException {
		return root.insertPath(node.toTraceUntil(from)).insertTerminator();
	}
}
