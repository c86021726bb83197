/*
 * Holds a from node, an optional to node, and start, end and limit bounds for subclasses that run
 * execute from their constructors. execute handles from alone when to is null or equal to from,
 * returning unless TreeNode.guard is nonzero. It handles the pair when from and to share a leaf.
 */
package Sav.Processor;

import java.io.IOException;

abstract class Operation {
	int start, end;
	TreeNode from;
	TreeNode to;
	int baseLimit;
	int limit;
	public static boolean guard;

	Operation(TreeNode seat, int sternness, int scope) {
		from = seat;
		start = sternness;
		limit = scope;
	}

	Operation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope) {
		from = shallow;
		to = deep;
		start = sternness;
		end = sense;
		limit = scope;
		baseLimit = scope;
	}

	void execute() throws IOException {
		if ((to == null) || (to == from)) {
			executeSingle(from);
			if (TreeNode.guard == 0)
				return;
		}
		if (from.sameLeaf(to))
			executePair(from, to);
	}

	abstract void executeSingle(TreeNode location) throws IOException;

	abstract void executePair(TreeNode start, TreeNode end) throws IOException;
}
