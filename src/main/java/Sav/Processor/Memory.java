/*
 * Watches heap use against a HeapBaseline and, once use has grown past it by PN.OUT_EXTENSION,
 * flushes the given tree nodes or associations and asks for a garbage collection. filled measures
 * use as total minus free memory and lowers the baseline one IN_EXTENSION step when use has
 * dropped that far below it. optimize runs the collector and raises the baseline one step if use
 * is still high. Each control overload calls filled first and returns at once when the heap has
 * not grown. It then commits nodes or stores associations in argument order, with optional
 * trailing arguments skipped when null, and calls optimize.
 */
package Sav.Processor;

import java.io.IOException;

/******************************************************************************/
public class Memory {
/******************************************************************************/

//*********************************************************************************/
	public static HeapBaseline init() {
//*********************************************************************************/
		final Runtime runtime = Runtime.getRuntime();
		// The baseline starts as the heap in use at this moment.
		final long total = runtime.totalMemory();
		final long free  = runtime.freeMemory();
		return new HeapBaseline(total - free);		
	}
	
//*********************************************************************************/
	public static boolean filled(final HeapBaseline before) {
//*********************************************************************************/
		final Runtime runtime = Runtime.getRuntime();
		final long used = runtime.totalMemory() - runtime.freeMemory();
		// With a baseline of 100 and OUT_EXTENSION of 20, use of 121 counts as filled.
		if(used > before.value + PN.OUT_EXTENSION) {
			return true;
		}
		if(used < before.value - PN.IN_EXTENSION) {
			// Lowers the baseline one step per call, not all the way down: baseline 100,
			// IN_EXTENSION 10 and use 85 give 90, and the next call with use still at 85 leaves it
			// there.
			before.value -= PN.IN_EXTENSION;
		}
		return false;
	}
	
//*********************************************************************************/
	public static void optimize(final HeapBaseline before) {
//*********************************************************************************/
		final Runtime runtime = Runtime.getRuntime();
		// Runtime.gc only requests a collection, so the measurement below may still include
		// garbage.
		runtime.gc();
		final long shift = runtime.totalMemory() - runtime.freeMemory();
		// With baseline 100, OUT_EXTENSION 20 and IN_EXTENSION 10, use above 110 after collecting
		// lifts the baseline to 110, so repeated calls let it creep up one step at a time.
		if(shift > before.value + PN.OUT_EXTENSION - PN.IN_EXTENSION) {
			before.value += PN.IN_EXTENSION;
		}
	}
	
//*********************************************************************************/
	public static void control(final HeapBaseline before) throws IOException {
//*********************************************************************************/	
		if(!filled(before))return;
		// No node is given, so only the collection and the baseline adjustment run.
		optimize(before);
	}
//*********************************************************************************/
	public static void control(final HeapBaseline before, final TreeNode node)
	throws IOException {
//*********************************************************************************/
		if(!filled(before))return;
		// The commit runs before optimize, so the collection and the re-measured use come after
		// it.
		node.commit();
		optimize(before);
	}

//*********************************************************************************/
	public static void control(final HeapBaseline before,
						       final TreeNode node1, final TreeNode node2)
	throws IOException {
//*********************************************************************************/
		if(!filled(before))return;
		node1.commit();
		// The first node is committed unconditionally; only the later ones may be null.
		if(node2 != null) {
			node2.commit();
		}
		optimize(before);
	}

//*********************************************************************************/
	public static void control(final HeapBaseline before, final TreeNode node1, final TreeNode node2,
							   final TreeNode node3) throws IOException {
//*********************************************************************************/
		if(!filled(before))return;
		node1.commit();
		if(node2 != null) {
			node2.commit();
		}
		if(node3 != null) {
			node3.commit();
		}
		optimize(before);
	}

//*********************************************************************************/
	public static void control(final HeapBaseline before, final TreeNode node,
							   final DataList list) throws IOException {
//*********************************************************************************/
		if(!filled(before))return;
		node.commit();
		// Walks a copy so the caller's list cursor is not moved; the copy shares its values, so
		// the commits reach the real child nodes.
		final DataList clone = (DataList)list.clone();
		// Null items are skipped rather than committed.
		TreeNode child = (TreeNode)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.commit();
			child = (TreeNode)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}

/*********************************************************************************/
	public static void control(final HeapBaseline before, final TreeNode node,
							   final DataList list1, final DataList list2)
	throws IOException {
/*********************************************************************************/
		if(!filled(before))return;
		node.commit();
		// The first list's children are committed before the second list's.
		DataList clone = (DataList)list1.clone();
		TreeNode child = (TreeNode)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.commit();// can be null
			child = (TreeNode)clone.getNext();
		}
		// A fresh copy of the second list is walked the same way.
		clone = (DataList)list2.clone();// for list 2
		child = (TreeNode)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.commit();// can be null
			child = (TreeNode)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}
	
/********************************************************************************/
	public static void control(final HeapBaseline before, final TreeNode node1, final TreeNode node2,
							   final DataList list) 
	throws IOException {
/********************************************************************************/
		if(!filled(before))return;
		// Both nodes are committed before any child from the list.
		node1.commit();
		if(node2 != null)node2.commit();
		DataList clone = (DataList)list.clone();
		TreeNode child = (TreeNode)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.commit();// can be null
			child = (TreeNode)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}

/*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso) throws IOException {
/*********************************************************************************/			
		if(!filled(before))return;
		// A single association is stored before collecting.
		asso.store();
		optimize(before);
	}

/*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso1,	
							   final Association asso2) 
	throws IOException {
/*********************************************************************************/			
		if(!filled(before))return;	
		asso1.store();
		// Later associations are optional and are skipped when null.
		if(asso2 != null)asso2.store();
		optimize(before);
	}

/*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso1,	
							   final Association asso2,	final Association asso3)
	throws IOException {
/*********************************************************************************/			
		if(!filled(before))return;
		asso1.store();
		if(asso2 != null)asso2.store();
		if(asso3 != null)asso3.store();
		optimize(before);
	}
//*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso1,	
							   final Association asso2, final Association asso3,
							   final Association asso4) throws IOException {
//*********************************************************************************/			
			if(!filled(before))return;
			// Associations are stored in argument order, with the first one required.
			asso1.store();
			if(asso2 != null) asso2.store();
			if(asso3 != null) asso3.store();
			if(asso4 != null) asso4.store();
			optimize(before);
	}
	
//*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso,
							   final DataList list) 
	throws IOException {
//*********************************************************************************/			
		if(!filled(before))return;
		asso.store();
		// Walks a copy so the caller's cursor stays where it was, and stores each non-null
		// association item.
		DataList clone = (DataList)list.clone();
		Association child = (Association)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.store();// can be null
			child = (Association)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}

//*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso1,
							   final Association asso2, final DataList list) 
	throws IOException {
//*********************************************************************************/			
		if(!filled(before))return;
		asso1.store();
		if(asso2 != null)asso2.store();
		// The given associations are stored before the list's items.
		DataList clone = (DataList)list.clone();
		Association child = (Association)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.store();// can be null
			child = (Association)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}
	
//*********************************************************************************/
	public static void control(final HeapBaseline before, final Association asso1,
							   final Association asso2, final Association asso3,
							   final DataList list) 
	throws IOException {
//*********************************************************************************/			
		if(!filled(before))return;
		asso1.store();
		if(asso2 != null)asso2.store();
		if(asso3 != null)asso3.store();
		// Same copy-and-walk as the other list overloads, run after the three direct associations.
		DataList clone = (DataList)list.clone();
		Association child = (Association)clone.getFirst();// can be null
		while(clone.hasCurrent()) {
			if(TreeNode.guard != 0)return;
			if(child != null)child.store();// can be null
			child = (Association)clone.getNext();
			if(TreeNode.guard != 0)break;
		}
		optimize(before);
	}
}
