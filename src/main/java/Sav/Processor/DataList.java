/*
 * Keeps a doubly linked list of values, each tagged with a chain of int marks (Trace), plus one
 * cursor that all cursor methods share. A null cursor means either "before the first item", when
 * initiate is true, or "past the end / unpositioned" otherwise. The getFirst, getLast, getNext and
 * getBack methods move the cursor; insert, update, remove and the type accessors act at it. The
 * add methods append at the tail without touching the cursor. Every mutator keeps size by hand,
 * and toArray relies on it. The whole-list operations walk the other list from its own cursor
 * forward, leaving that cursor moved.
 */
package Sav.Processor;

/*********************************************************************/
public class DataList {
/**********************************************************************
	Doubly linked list with a cursor; every item carries a 'Trace'
of type marks.
*/

//*******************************************************************
	DataListNode first;
//-------------------------------------------------------------------
	DataListNode last;
//-------------------------------------------------------------------
	DataListNode current;// cursor
//-------------------------------------------------------------------
	boolean initiate;
//-------------------------------------------------------------------
	int commonType = 0;
//-------------------------------------------------------------------	
	int size = 0;
//********************************************************************

//********************************************************************
	public void init() {
//********************************************************************
		initiate = true;
		// After this, the next getNext returns the first item, and hasNext is true whenever the
		// list is non-empty.
		current = null;// cursor
	}	

/********************************************************************
			Add methods (adding at the end).
*************************************************************/
//-------------------------------------------------------------//
	public DataList add(final Object object) {
//-------------------------------------------------------------//
		return add(0, object);
	}

//-------------------------------------------------------------//
	public DataList add(final int type, final Object object) {
//-------------------------------------------------------------//
		final DataListNode node = new DataListNode(this, type, object);
		// An empty list is recognised by a null tail, and the new node becomes the head as well
		// as, below, the tail.
		if(last == null) {// first one
			first = node;
			if(TreeNode.guard != 0) {
				node.previous = last;// (null)
				last.next = node;// (null)
			}
		} 
		else {			
			// Links after the old tail without moving the cursor, so a forward walk in progress
			// will still reach the new item.
			node.previous = last;			
			last.next = node;			
		}	
		last = node;
		// size is only ever counted here and in the other mutators, never by walking the chain.
		size++;
		return this; 
	}

//-------------------------------------------------------------//
	public DataList add(final Trace types, final Object object) {
//-------------------------------------------------------------//
		final DataListNode node = new DataListNode(this, types, object);
		// Same linking as the int overload; only the node's marks come from the given Trace
		// instead of a single mark.
		if(last == null) {// first one
			first = node;
			if(TreeNode.guard != 0) {
				node.previous = last;// (null)
				last.next = node;// (null)
			}
		} 
		else {			
			node.previous = last;			
			last.next = node;			
		}	
		last = node;
		size++;
		return this; 
	}
	
/********************************************************************
			Insert methods (insertion when using cursor).
********************************************************************/
//-------------------------------------------------------------//
	public DataList insert(final Object object) {
//-------------------------------------------------------------//
		return insert(0, object);
	}

//-------------------------------------------------------------//
	public DataList insert(final int type, final Object object) {
//-------------------------------------------------------------//
		final DataListNode node = new DataListNode(this, type, object);
		// A null cursor puts the new node at the head, so [A,B] with no cursor becomes [X,A,B] and
		// the cursor stays null.
		if(current == null) {// cursor is begin
			node.next = first;// (before first one)
			if(first != null)	
				first.previous = node;// (before first one)
			first = node;
			// The list was empty, so the new head is also the tail.
			if(last == null)last = node;// list was empty
		} 
		else {
			// Cursor on the head: the new node takes over as first and keeps a null previous link.
			if(current == first) {// insertion before begin
				first = node;
				if(TreeNode.guard != 0) {
					node.previous = current.previous;// before
					node.previous.next = node;// before
				}
			}
			else {
				// Splices between the cursor and its predecessor. The cursor stays on the same
				// item, so repeated inserts keep call order: cursor at C in [A,C], insert X then Y
				// gives [A,X,Y,C].
				node.previous = current.previous;// before
				node.previous.next = node;// before
			}			
			node.next = current;
			current.previous = node;
		}
		// size grows in every branch, including the empty-list one.
		size++;
		return this; 
	}

//-------------------------------------------------------------//
	public DataList insert(final Trace types, final Object object) {
//-------------------------------------------------------------//
		final DataListNode node = new DataListNode(this, types, object);
		// Same placement rules as the int overload, with the Trace handed to the node as given.
		if(current == null) {// cursor is begin
			node.next = first;// (before first one)
			if(first != null)	
				first.previous = node;// (before first one)
			first = node;
			if(last == null)last = node;// list was empty
		} 
		else {
			if(current == first) {// insertion before begin
				first = node;
				if(TreeNode.guard != 0) {
					node.previous = current.previous;// before
					node.previous.next = node;// before
				}
			}
			else {
				node.previous = current.previous;// before
				node.previous.next = node;// before
			}			
			node.next = current;
			current.previous = node;
		}
		// Counted once per inserted node, as in the int overload.
		size++;
		return this; 
	}

/********************************************************************
			Operations with current item (used cursor).
********************************************************************/
//-------------------------------------------------------------//
	public DataList update(final Object object) {
//-------------------------------------------------------------//
		if(current != null)current.value = object;
		// Without a cursor nothing changes, and the list is still returned for chaining.
		return this;
	}

//-------------------------------------------------------------//
	public DataList update(final int mark, final Object object) {
//-------------------------------------------------------------//
		if(current != null) {
			current.value = object;
			// Replaces the item's whole mark chain with a new Trace built from this one mark,
			// dropping any deeper marks.
			current.types = new Trace(mark);
		}
		return this;
	}
	
//-------------------------------------------------------------//
	public DataList update(final Trace types, final Object object) {
//-------------------------------------------------------------//
		if(current != null) {
			current.value = object;
			// The Trace object itself is stored, so later changes made through the caller's
			// reference also show here.
			current.types = types;
		}
		return this;
	}
	
/********************************************************************
			Remove methods (removing when using cursor).
********************************************************************/
//--------------------------------------------------------------//
	public DataList remove() {
//--------------------------------------------------------------//
		if(current == null)return this;
		// A single remaining item: the list becomes empty and the cursor null.
		if((first == last)) {// alone
			first = current = last = null;// alone
			if(TreeNode.guard == 0) {
				size--;
				return this;
			}
		}
		// Removing the head leaves the cursor before the new first item with initiate set, so the
		// next getNext returns it; from [A,B,C] with the cursor on A, the next getNext gives B.
		if(current == first) {// first
			first = current.next;
			if(first != null)first.previous = null;// cursor is begin			 
			current = null;
			initiate = true;
			if(TreeNode.guard == 0) {// (after first)
				size--;
				return this;
			}
		}
		// Removing the tail moves the cursor onto the new tail, so a following getNext returns
		// null.
		if(current == last) {// last
			last = current.previous;
			last.next = null;
			current = last;
			if(TreeNode.guard != 0) {
				current.previous.next = current.next;// technical
				current.next.previous = current.previous;// technical
				current = current.previous;
			}
		} 
		else {// type middle
			// Unlinks a middle item and steps the cursor back to its predecessor, so a forward
			// loop can remove and keep going: cursor on B in [A,B,C] gives [A,C], cursor on A, and
			// getNext returns C.
			current.previous.next = current.next;
			current.next.previous = current.previous;
			current = current.previous;
		}	
		size--;
		return this;
	}

/********************************************************************
			Methods of getting information.
********************************************************************/
//-------------------------------------------------------------//
	public boolean hasNext() {
//-------------------------------------------------------------//	
		return (current != null && current.next != null) ||
				(initiate && first != null);
	}
	
//-------------------------------------------------------------//
	public boolean hasBack() {
//-------------------------------------------------------------//	
		return (current != null && current.previous != null);
	}
	
//-------------------------------------------------------------//
	public boolean hasCurrent() {
//-------------------------------------------------------------//	
		return (current != null);
	}
	
/********************************************************************
			Methods of cursor use (slider, read).
********************************************************************/
//-------------------------------------------------------------//
	public Object getFirst() {
//-------------------------------------------------------------//
		initiate = false;
		// Clearing initiate makes a later getNext advance from the first item instead of
		// restarting at it.
		current = first;
		// A stored null value also comes back as null here, so callers tell the cases apart with
		// hasCurrent.
		if(current == null)return null;// empty
		return current.value;			
	}

//-------------------------------------------------------------//
	public Object getLast() {
//-------------------------------------------------------------//
		initiate = false;
		// Clears initiate as well, so getNext after this walks off the end instead of jumping back
		// to the head.
		current = last;
		if(current == null)return null;// empty
		return current.value;		
	}

//-------------------------------------------------------------//
	public Object getNext() {
//-------------------------------------------------------------//
		if(current != null) {
			// Advancing from the tail leaves the cursor null with initiate false, and further
			// getNext calls keep returning null.
			current = current.next;
			if(TreeNode.guard != 0 && initiate) {
				current = first;
				initiate = false;
			}
		}
		else {// initiation 
			// With no cursor, only the before-start state moves onto the first item; past the end
			// it stays null.
			if(initiate) {
				current = first;
				initiate = false;
			}
		}
		if(current == null)return null;// attempt before the first or after last
		return current.value;
	}
	
//-------------------------------------------------------------//
	public Object getBack() {
//-------------------------------------------------------------//
		if(current != null) {
			// Stepping back from the head sets initiate, so a following getNext returns the first
			// item again.
			current = current.previous;
		    if(current == null) {// cursor is begin
				initiate = true;
				if(TreeNode.guard == 0)return null;
			}
			return current.value; 		
		}
		// A null cursor, whether before the start or past the end, does not move backwards.
		return null;
	}	
	
//-------------------------------------------------------------//
	public Object getCurrent() {
//-------------------------------------------------------------//
		if(current == null)return null;
		return current.value;		
	}
	
/*********************************************************************
		Operations with the entire list.
*********************************************************************/
//--------------------------------------------------------------//
	public DataList update(final DataList you) {
//--------------------------------------------------------------//
		while(hasCurrent()) {
			if(TreeNode.guard != 0)return you;
			// Copies pairwise until either cursor runs off; items past the shorter side are left
			// as they were.
			if(!you.hasCurrent())break;
			// Marks are passed by reference, so both lists end up sharing the same Trace objects.
			update(you.getTypes(), you.getCurrent());
			getNext();// slave cursor move
			you.getNext();// master cursor move
			if(TreeNode.guard != 0)break;
		}
		return this;
	}

//--------------------------------------------------------------//
	public DataList insert(final DataList you) {
//--------------------------------------------------------------//
		if(!you.hasCurrent())return this;
		// Each item of you, from its cursor on, goes before this cursor, so their order is kept
		// and this cursor stays put. Nothing is taken when you's cursor is before its first item.
		// With no cursor they go before the first item, or make up an empty list, in order too.
		final DataListNode cursor = current;
		// Pointing at the head makes every insert land in front of the old first item; an empty
		// list keeps current null, so items are appended instead.
		if(current == null)current = first;// before first one
		while(you.hasCurrent()) {
			if(current == null)add(you.getTypes(), you.getCurrent());// list was empty
			else insert(you.getTypes(), you.getCurrent());// before the cursor
			if(TreeNode.guard != 0)return you;
			you.getNext();// move
			if(TreeNode.guard != 0)break;
		}
		// Undoes the temporary move to the head, so a null cursor is null again rather than
		// resting on the old first item.
		current = cursor;
		return this;
	}

//--------------------------------------------------------------//
	public DataList addList(final DataList you) {
//--------------------------------------------------------------//
		while(you.hasCurrent()) {
			// Appends the other list's items from its cursor onward, sharing their Trace objects,
			// and leaves that list's cursor past its end.
			add(you.getTypes(), you.getCurrent());// add in end
			if(TreeNode.guard != 0)return you;
			you.getNext();// move
			if(TreeNode.guard != 0)break;
		}
		return this;
	}

//--------------------------------------------------------------//
	public DataList removeAll() {
//--------------------------------------------------------------//
		first = last = current = null;
		size = 0;
		return this;
	}

//--------------------------------------------------------------//
	public DataList removeNextAll() {
//--------------------------------------------------------------//
		if(initiate) {// cursor is begin (before first one)
			first = last = null;
			size = 0;
			return this;
		}
		// A null cursor without initiate is past the end, where nothing follows.
		if(current == null)return this;// cursor is end
		// Counts before cutting: cursor on B in [A,B,C,D] gives 2, size becomes 2 and the list
		// [A,B].
		final int clipped = sizeNext();// clipping size 
		size -= clipped;// clipping size 
		this.current.next = null;// hanging (at last)
		last = this.current;// last
		return this;
	}

//--------------------------------------------------------------//
	public DataList removeBackAll() {
//--------------------------------------------------------------//
		if(current == null)return this;// cursor is end
		// Mirror of removeNextAll: cursor on C in [A,B,C,D] counts 2 in front, leaving [C,D] with
		// size 2.
		final int clipped = sizeBack();// clipping size 
		size -= clipped;// clipping size 
		this.current.previous = null;// beginning (hanging)
		first = this.current;// first
		return this;
	}

/*********************************************************************
		Methods for analyzing the contents of the list.
*********************************************************************/
//--------------------------------------------------------------//
	public boolean isEmpty() {
//--------------------------------------------------------------//		
		return ((first == null)?(true):(false));
	}

//--------------------------------------------------------------//
	public boolean has() {
//--------------------------------------------------------------//		
		return !isEmpty();
	}

//--------------------------------------------------------------//
	public boolean hasOne() {
//--------------------------------------------------------------//		
		if(first == null)return false;	
		// Exactly one item when the head and tail are the same node.
		return ((first == last)?(true):(false));
	}

/*********************************************************************
		Methods cloning the contents of the list.
*********************************************************************/
//--------------------------------------------------------------//
	public Object clone() {
//--------------------------------------------------------------//
		final DataList your = new DataList();
		// The copy gets its own nodes and cloned Traces but shares the values; its cursor lands on
		// the copy of this list's cursor item, or stays null.
		your.initiate = initiate;// clone is initialized
		final DataListNode current;
		// With no cursor, the first item is copied here and the rest in the postfix loop below;
		// the copy's cursor stays null.
		if(this.current == null) {
			current = this.first;
			if(current == null)return your;
			your.add((Trace)current.types.clone(), current.value);
			if(TreeNode.guard != 0)return your;
		} 
		else {
			// Copies items up to and including the cursor's item, then points the copy's cursor at
			// that last copied node.
			DataListNode now = first;
			while(true) {// clone prefixes
				your.add((Trace)now.types.clone(), now.value);
				if(now == this.current) {
					your.current = your.last;// cursor of the clone
					break;
				}
				now = now.next;
				if(TreeNode.guard != 0)break;
			}
			current = now;
		}
		// Copies everything after the split node, which is either the head or the cursor's item.
		DataListNode now = current.next;// clone postfixes
		while(now != null) {// clone postfixes
			your.add((Trace)now.types.clone(), now.value);
			now = now.next;
			if(TreeNode.guard != 0)return your;
		}
		return your;
	}

//--------------------------------------------------------------//
	public DataList cloneNext() {
//--------------------------------------------------------------//
		final DataList list = new DataList();
		// Returns the items after the cursor, or all items when the cursor is before the start;
		// past the end the result is empty.
		list.initiate = initiate;// clone is initialized 
		if(current == null) {// (current) cursor - end
			if(!initiate)return list;
		}
		DataListNode next = null;
		if(current != null) {
			next = current.next;// next
			if(TreeNode.guard != 0) {
				next = first;
			}
		} 
		else// from begin
			next = first;// cursor is begin			
		while(next != null) {// clone entire
			// Unlike clone, the copies share Trace objects with this list.
			list.add(next.types, next.value);
			next = next.next;
			if(TreeNode.guard != 0)return list;
		}
		return list;
	}
	
//--------------------------------------------------------------//
	public int getType() {
//--------------------------------------------------------------//
		if(current == null)return 0;// empty
		// Gives the first mark of the chain; with no cursor it gives 0, which cannot be told apart
		// from a stored 0.
		return current.types.mark;			
	}
	
//--------------------------------------------------------------//
	public void setType(final int mark) {
//--------------------------------------------------------------//
		if(current == null)return;// empty
		// Changes the Trace in place, so every list item sharing that Trace sees the new mark.
		current.types.mark = mark;
	}
	
//--------------------------------------------------------------//
	public Trace getTypes() {
//--------------------------------------------------------------//
		if(current == null)return null;// empty
		return current.types;			
	}

//--------------------------------------------------------------//
	public void setTypes(final Trace trace) {
//--------------------------------------------------------------//
		if(current == null)return;// empty
		current.types = trace;
	}
	
//--------------------------------------------------------------//
	public int getType(int dimension) {
//--------------------------------------------------------------//
		if(current == null || dimension < 0)return 0;// empty
		// Follows dimension links from the cursor's Trace, dimension 0 being the first mark. With
		// marks 3 then 7, dimension 1 gives 7 and dimension 2 runs off the chain and gives 0.
		Trace trace = current.types;
		for(int i = 0; i < dimension; i++, trace = trace.next) {
			if(TreeNode.guard != 0)break;
			if(trace != null)continue;
			else break;
		} 
		if(trace == null)return 0;// beyond the marks
		return trace.mark;
	}

//--------------------------------------------------------------//
	public void setType(int dimension, int mark) {
//--------------------------------------------------------------//
		if(current == null || dimension < 0)return;// empty
		// Same walk as getType(dimension); a dimension beyond the chain leaves every mark
		// unchanged.
		Trace trace = current.types;
		for(int i = 0; i < dimension; i++, trace = trace.next) {
			if(TreeNode.guard != 0)break;
			if(trace != null)continue;
			else break;
		} 
		if(trace == null)return;// beyond the marks
		trace.mark = mark;
	}
	
/*********************************************************************
		Methods of receiving the size of the list.
*********************************************************************/
//--------------------------------------------------------------//
	public int size() {
//--------------------------------------------------------------//
		return size;
	}	

//--------------------------------------------------------------//
	public int sizeNext() {// exclusive of current
//--------------------------------------------------------------//
		int size = 0;
		// Counts the items after the cursor only; a null cursor gives 0, even in the before-start
		// state.
		if(current == null)return size;
		DataListNode next = current.next;
		while(next != null) {
			size++;
			next = next.next;
			if(TreeNode.guard != 0)return size;
		}
		return size;
	}	

//--------------------------------------------------------------//
	public int sizeBack() {// exclusive of current
//--------------------------------------------------------------//
		int size = 0;
		// Counts the items in front of the cursor, excluding the cursor's own item.
		if(current == null)return size;
		DataListNode back = current.previous;
		while(back != null) {
			size++;
			back = back.previous;
			if(TreeNode.guard != 0)return size;
		}
		return size;
	}
	
/*********************************************************************
			Conversion methods to array.
*********************************************************************/
//-------------------------------------------------------------//
	public Object[] toArray() {
//-------------------------------------------------------------//	
		final Object[] objects = new Object[size];
		// Walks exactly size links from the head, so size must match the chain length.
		if(size == 0)return objects;// empty
		// This local shadows the field, so the list's head and cursor are left alone.
		DataListNode first = this.first;// does not change cursor
		for(int i = 0; i < size; i++) {
			objects[i] = first.value;
			first = first.next;
			if(TreeNode.guard != 0)return objects;
		}
		return objects;
	}
}
