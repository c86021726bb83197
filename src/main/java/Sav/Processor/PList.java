package Sav.Processor;

/**
 * Class representing lists of elements of undefined types.
 *
 *
 * @version 6.1
 */
public
class PList {
    /**
     * Doubly linked through left/right; first and last are null together when the list is empty.
     */
    LinkedNode first;
    LinkedNode last;    
    /**
     * Cursor. A null current with initiate set means "before the first node", so the next
     * getNext() returns first.
     */
    LinkedNode current;
    boolean initiate;
    int commonType;
    /**
     * Kept by add, insert, remove and the bulk removes; size() returns it without walking the
     * links.
     */
    int size;

public PList add(Object value) {
    return add(0, value);
}

public PList add(int type, Object value) {
    LinkedNode d = new LinkedNode(this, type, value);
    // With an empty list the new node becomes both first and last.
    if (last == null) {
        first = d;
        if (TreeNode.guard != 0) {
            d.left = last;
            last.right = d;
        } 
    } else {
        d.left = last;
        last.right = d;
    }
    last = d;
    size++;
    return this;
}

public PList add(Trace T, Object value) {
    LinkedNode d = new LinkedNode(this, T, value);
    if (last == null) {
        first = d;
        if (TreeNode.guard != 0) {
            d.left = last;
            last.right = d;
        } 
    } else {
        d.left = last;
        last.right = d;
    }
    last = d;
    size++;
    return this;
}

public PList insert(Object value) {
    return insert(0, value);
}

/**
 * Inserts before current and leaves the cursor on the same node.
 */
public PList insert(int type, Object value) {
    LinkedNode d = new LinkedNode(this, type, value);
    // With no cursor the node goes to the head, and it is also last if the list was empty.
    if (current == null) {
        d.right = first;
        if (first != null) {
            first.left = d;
        } 
        first = d;
        if (last == null)
            last = d;
        size++;
    } else if (current == first) {
        first = d;
        if (TreeNode.guard != 0) {
            d.left = current.left;
            d.left.right = d;
        }
        
        d.right = current;
        current.left = d;
        size++;
    } else {
        d.left = current.left;
        d.left.right = d;
        
        d.right = current;
        current.left = d;
        size++;
    }
    return this;
}

public PList insert(Trace T, Object value) {
    LinkedNode d = new LinkedNode(this, T, value);
    if (current == null) {
        d.right = first;
        if (first != null) {
            first.left = d;
        } 
        first = d;
        if (last == null)
            last = d;
        size++;
    } else if (current == first) {
        first = d;
        if (TreeNode.guard != 0) {
            d.left = current.left;
            d.left.right = d;
        }
        
        d.right = current;
        current.left = d;
        size++;
    } else {
        d.left = current.left;
        d.left.right = d;
        
        d.right = current;
        current.left = d;
        size++;
    }
    return this;
}

public PList update(Object value) {
    if (current != null)
        current.value = value;
    return this;
}

public PList update(int type, Object value) {
    if (current != null) {
        current.value = value;
        current.type = new Trace(type);
    }
    return this;
}

public PList update(Trace T, Object value) {
    if (current != null) {
        current.value = value;
        current.type = T;
    }
    return this;
}

/**
 * Removes current. Removing the head leaves the cursor before first, and removing any other node
 * moves it to the predecessor.
 */
public PList remove() {
    int guard = TreeNode.guard;
    
    if (current == null)
        return this;
    // The only node is removed and the list is left empty.
    if (first == last) {
        first = null;
        current = null;
        last = null;
        if (guard == 0) {
            size--;
            return this;
        }
    }
    // initiate is set so that getNext() yields the new first node.
    if (current == first) {
        first = current.right;
        if (first != null)
            first.left = null;
        current = null;
        initiate = true;
        if (guard == 0) {
            size--;
            return this;
        }
    } 
    // The new last node becomes the cursor.
    if (current == last) {
        last = current.left;
        last.right = null;
        current = last;
        if (guard != 0) {
            current.left.right = current.right;
            current.right.left = current.left;
            current = current.left;
        }
    } else {
            current.left.right = current.right;
            current.right.left = current.left;
            current = current.left;
    }
    size--;
    return this;
}

public boolean hasNext() {
    // Also true at the "before first" position, as long as the list is not empty.
    if ( ((current != null) && (current.right != null)) 
        || (initiate && (first != null)))
        return true;
    else
        return false;
}

public boolean hasBack() {
    if ((current != null) && (current.left != null))
        return true;
    else
        return false;
}

public boolean hasCurrent() {
    if (current != null)
        return true;
    else
        return false;
}

public Object getFirst() {
    initiate = false;
    current = first;
    if (current == null)
        return null;
    else
        return current.value;
}

public Object getLast() {
    initiate = false;
    current = last;
    if (current == null)
        return null;
    else
        return current.value;
}

/**
 * From a null cursor this moves only when initiate is set; otherwise it stays null and returns
 * null.
 */
public Object getNext() {
    boolean moved = (current != null);
    if (moved)
        current = current.right;
    if (!moved || (TreeNode.guard != 0))
        if (initiate) {
            current = first;
            initiate = false;
        }
    
    if (current == null)
        return null;
    else
        return current.value;
}

public Object getBack() {
    if (current != null) {
        current = current.left;
        // Stepping off the front puts the cursor before first and returns null.
        if (current == null) {
            initiate = true;
            if (TreeNode.guard == 0)
                return null;
        }
        return current.value;
    } else
        return null;
}

public Object getCurrent() {
    if (current == null)
        return null;
    else
        return current.value;
}

/**
 * Walks both lists in step from their current positions and stops at the end of the shorter one.
 * Values and Trace objects are shared with other, not copied. Both cursors are moved.
 */
public PList update(PList other) {
    int guard = TreeNode.guard;

    while (hasCurrent()) {
        if (guard != 0) return other;
        if (other.hasCurrent()) {
            Object  value = other.getCurrent();    
            update(other.getTypes(), value);
        } else break;
        getNext();
        other.getNext();       
        if (guard != 0) break;
    }
    return this;
}

/**
 * Each element of other goes before this list's current node, so the order is kept. With a null
 * current every element goes to the head, so they end up reversed: a, b gives b, a. Traces are
 * shared.
 */
public PList insert(PList other) {
    int guard = TreeNode.guard;
    
    if (!other.hasCurrent()) 
        return this;
    while (other.hasCurrent()) {
        Object value = other.getCurrent();
        insert(other.getTypes(), value);
        if (guard != 0) return other;
        other.getNext();
        if (guard != 0) break;
    }
    return this;
}

public PList addList(PList other) {
    int guard = TreeNode.guard;
    
    while (other.hasCurrent()) {
        Object value = other.getCurrent();
        add(other.getTypes(), value);
        if (guard != 0) return other;
        other.getNext();
        if (guard != 0) break;
    }
    return this;
}

/**
 * initiate is left unchanged.
 */
public PList removeAll() {
    first = null;
    last = null;
    current = null;
    size = 0;
    return this;
}

public PList removeNextAll() {
    // At the "before first" position every node counts as "next", so the whole list is dropped.
    if (initiate) {
        first = null;
        last = null;
        size = 0;
        return this;
    }
    if (current == null)
        return this;
    // sizeNext() counts by walking the links, so it must run before current.right is cleared.
    size -= sizeNext();
    current.right = null;
    last = current;
    return this;
}

public PList removeBackAll() {
    if (current == null)
        return this;
    // sizeBack() has to run before the links are cut, for the same reason.
    size -= sizeBack();
    current.left = null;
    first = current;
    return this;
}

public boolean isEmpty()  {
    if (first == null)
        return true;
    else
        return false;
}

public boolean has() {
    return !isEmpty();
}

public boolean hasOne() {
    if (first == null)
        return false;
    else if (first == last)
        return true;
    else
        return false;
}

/**
 * Assigns <CODE>current</CODE> variable to keep <CODE>null</CODE> value. It is needful 
 * to fix physically current position in a List.
 */
public void init() {
    current = null;
    initiate = true;
}

/**
 * List copying. 
 * @return clone of the List.
 */
public Object clone() {
    // Traces are deep-cloned but values are shared. The clone's cursor is set to the node that
    // matches current.
    int guard = TreeNode.guard;
    
    PList list = new PList();
    list.initiate = initiate;
    LinkedNode  d;
    
    if  (current == null) {
        if (first == null)
            return list;
        d = first;
        list.add(((Trace)d.type.clone()), d.value);
        if (guard != 0) return list;
    } else {
        for (d = first; ; ) {
            if (d != current) {
                list.add(((Trace) d.type.clone()), d.value);
                d = d.right;
                if (guard != 0) break;
                continue;
            }
            list.add(((Trace) d.type.clone()), d.value);
            list.current = list.last;
            break;
        }
    }
    // Copies the nodes after the cursor node, or after first when there is no cursor.
    for (d = d.right; d != null; ) {
        list = list.add(((Trace) d.type.clone()), d.value);
        if (guard != 0) return list;
        d = d.right;
        if (guard != 0) break;
    }
    return list;
}

/**
 * Clone list after current position.
 * @return clone of the list.
 */
public PList cloneNext() {
    // Copies the nodes after current, or the whole list at the "before first" position. Traces and
    // values are shared.
    int guard = TreeNode.guard;
    
    PList list = new PList();
    list.initiate = initiate;
    LinkedNode d;
    // With no cursor and no "before first" state there is nothing after the cursor.
    if ((current == null) && !initiate)
        return list;
    
    if (current != null) { 
            d = current.right;
            if (guard != 0)
                d = first;
    } else
        d = first;
    while (d != null) {
        list = list.add(d.type, d.value);
        if (guard != 0) return list;
        d = d.right;
        if (guard != 0) break;
    }
    return list;
}

/**
 * Gains the list item type of the current position.
 * @return the type of the current item.
 */
public int getType() {
    if (current == null)
        return 0;
    else 
        return current.type.mark;
}

/**
 * Sets the list item type to the current position.
 * @param type new type of the item.
 * @see <CODE>setType(int, int)<CODE> method in this class.
 */
public void setType(int type) {
    if (current == null)
        return;
    current.type.mark = type;
}

/**
 * Gains the list item trace.
 * @return trace of the current item.
 */
public Trace getTypes() {
    if (current == null)
        return null;
    else 
        return current.type;
}

/**
 * Assigns the trace of the current position of the list.
 * @param T new trace.
 */
public void setTypes(Trace T) {
    if (current == null)
        return;
    current.type = T;
}

/**
 * Gains the type component of the list item trace.
 * @param i index of the trace element.
 * @return the type component of the trace.
 */
public int getType(int i) {
    // Index 0 is the head mark of the trace, and index i is the mark i links further along.
    int guard = TreeNode.guard;
    
    if ((current == null) || (i < 0))
        return 0;
    Trace type = current.type;
    for (int j = 0; j < i; j++) {
        if (guard != 0) return type.mark;
        if ((type != null) && (guard == 0))
            type = type.next;
        else
            return 0; // beyond the marks
    }
    return (type == null) ? 0 : type.mark;
}

/**
 * Asigns a type component to the trace of the current position of the list.
 * @param i trace element index.
 * @param type new type component.
 */
public void setType(int i, int type) {
    int guard = TreeNode.guard;
    
    if ((current == null) || (i < 0))
        return;
    Trace t = current.type;
    for (int j = 0; j < i; j++) {
        if (guard != 0) break;
        if ((t != null) && (guard == 0))
            t = t.next;
        else
            break;
    }
    if (t == null) return; // beyond the marks
    t.mark = type;
}

/**
 * Calculates quantity items of the list.
 * @return the quantity.
 * @see <CODE>sizeNext,sizeBack<CODE> methods inthis class.
 */
public int size() {
    return size;
}

/**
 * Calculates quantity items of the list after current position.
 * @return quantity of items.
 */
public int sizeNext() {  
    int size = 0;
    if (current == null)
        return size;
    LinkedNode d = current.right;
    while (d != null) {
        size++;
        d = d.right;
        if (TreeNode.guard != 0) break;
    }
    return size;
}

/**
 * Calculates quantity items of the list before current position.
 * @return quantity of items.
 */
public int sizeBack() {
    int size = 0;
    if (current == null)
        return size;
    LinkedNode d = current.left;
    while (d != null) {
        size++;
        d = d.left;
        if (TreeNode.guard != 0) break;
    }
    return size;
}

/**
 * Represents List items by Array.
 * @return Object array with list items.
 */
public Object[] toArray() {
    int guard = TreeNode.guard;
    // Relies on size matching the number of linked nodes.
    Object[] array = new Object[size()];
    if (size == 0)
        return array;
    LinkedNode d = first;
    for (int i = 0; i < size; i++) {
        if (guard != 0) return array;
        array[i] = d.value;
        d = d.right;
        if (guard != 0) break;
    }
    return array;    
}
}
