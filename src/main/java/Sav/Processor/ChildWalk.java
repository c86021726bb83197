package Sav.Processor;

/**
 * Walks, in key order, the children of the node with fewer children up to the limit key, and holds the
 * memory baseline and the binding that the operation hooks hand to Memory.control.
 */
class ChildWalk {
	HeapBaseline baseline = Memory.init();
	Task binding;
	TreeNode[] children;
	TreeNode only;
	int slot, last = -1;

	/**
	 * left is walked only when it has fewer children than right, as Matcher expects.
	 */
	ChildWalk(TreeNode left, TreeNode right, int limit) {
		TreeNode node = (left.childCount < right.childCount) ? left : right;
		if ((node.childCount <= 0) || (node.low > limit))
			return;
		if (node.childCount == 1) {
			only = node.onlyChild;
			return;
		}
		// The array is kept, so a child dropped during the walk does not move the others.
		children = node.children;
		slot = node.low & 31;
		last = ((node.high > limit) ? limit : node.high) & 31;
	}

	boolean hasNext() {
		if (children == null)
			return only != null;
		while ((slot <= last) && (children[slot] == null))
			slot++;
		return slot <= last;
	}

	TreeNode next() {
		TreeNode n = only;
		if (children == null)
			only = null;
		else
			n = children[slot++];
		return n;
	}
}
