/*
 * Runs execute from either constructor, so removal starts as soon as the operation is built. A
 * lone location goes to a RemoveSingleTask and a same-leaf pair to a RemovePairTask, each only
 * when every header read is nonzero.
 */
package Sav.Processor;

import java.io.IOException;

class RemoveOperation extends Operation {
	boolean done;

	RemoveOperation(TreeNode seat, int sternness, int scope)
		throws IOException {
		super(seat, sternness, scope);
		execute();
	}

	RemoveOperation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		execute();
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new RemoveSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new RemovePairTask(this, start, end);
	}
}
