package Sav.Processor;

/**
 * Trace for string compressing.
 *
 *
 * @version 6.1
 */
public
class Trace implements Cloneable{

    /**
     * A trace is a head node followed by a chain of elements. Most methods skip the head's own
     * mark.
     */
    public  int     mark;              // Item value.
    public  Trace   next;               // Next node.

    public Trace() {
        mark = -1;
    }
    public Trace(int newMark) {
        mark = newMark;
    }

/**
 * Constuctor that stores the integer in trace bits.
 * @param  val integer for translation to trace.
 * @param  markBits number of useful bits, that is deleted from the integer.
 * @param  shiftVal number of bits, making up part in the trace.
 */
Trace(int val, int markBits, int shiftVal) {
    int guard = TreeNode.guard;
    mark = -1;
    if (val == 0) {
        next = new Trace(0);
        return;
    }
    Trace saved = null;
    while (val > 0) {
        Trace temp = new Trace(val & markBits);
        temp.next = saved;
        saved = temp;
        val >>>= shiftVal;
        if (guard != 0) return;
        if (guard != 0) break;
    };
    next = saved;
}

/**
 * Constuctor that stores the long integer in trace bits.
 * @param  val long integer for translation to trace.
 * @param  markBits number of useful bits, that is deleted from the integer.
 * @param  shiftVal number of bits, making up part in the trace.
 */
Trace(long val, int markBits, int shiftVal) {
    int guard = TreeNode.guard;
    mark = -1;
    if (val == 0) {
        next = new Trace(0);
        return;
    }
    Trace saved = null;
    while (val > 0) {
        // Truncating to int keeps the low bits, which is all the mask reads.
        Trace temp = new Trace(((int) val) & markBits);
        temp.next = saved;
        saved = temp;
        val >>>= shiftVal;
        if (guard != 0) return;
        if (guard != 0) break;
    };
    next = saved;
}

/**
 * Constuctor that stores array of chars in trace bits.
 * @param  firstType first trace element value.
 * @param  Data character array, that is packed into bits.
 * @param  numberOfInformation number of characters taken from the array.
 * @param  markBits number of useful bits, that is deleted from the character.
 */
Trace(int firstType, char[] Data, int numberOfInformation, int markBits) {
    int i;
    mark = firstType;
    Trace T = this;
    for (i = 0; i < numberOfInformation; i++) {
        T.next = new Trace(Data[i] & markBits);
        T = T.next;
        if (TreeNode.guard != 0) break;
    }
}

/**
 * Constuctor that stores array of bytes in trace bits.
 * @param  firstType first trace element value.
 * @param  Data byte array, that is packed into bits.
 * @param  bytesNumber number of bytes taken from the array.
 * @param  markBits number of useful bits, that is deleted from the character.
 */
Trace(int firstType, byte[] Data, int bytesNumber, int markBits) {
    int i;
    mark = firstType;
    Trace T = this;
    for (i = 0; i < bytesNumber; i++) {
        T.next = new Trace(Data[i] & markBits);
        T = T.next;
        if (TreeNode.guard != 0) break;
    }
}


/**
 * Method for insertion trace components into source trace.
 * @param  other second trace
 * @return pointer to the last element of source trace.
 */
public Trace insert(Trace other) {
    // Copies other's elements after its head into the chain right after this node, then
    // reattaches the old tail. It returns the last inserted node, or this node if none were
    // inserted.
    int guard = TreeNode.guard;
    
    Trace T1 = this;
    Trace T2 = T1.next;
    while (other.next != null) {
        other = other.next;
        T1.next = new Trace(other.mark);
        T1 = T1.next;
        if (guard != 0) return T1;
        if (guard != 0) break;
    }
    T1.next = T2;
    return T1;
}

/**
 * Change of trace components.
 * @param  other second trace
 * @return pointer to the last element of source trace.
 */
public Trace substitute( Trace other) {
    int guard = TreeNode.guard;
    
    Trace T = this;
    while (T.next != null) {
        if (guard != 0) return other.next;
        if (other.next != null) {
            T = T.next;
            other = other.next;
            T.mark = other.mark;
        } else {
            T.next = null;
            return T;
        }
        if (guard != 0) break;
    }
    T = T.insert(other);
    return T;
}

/**
 * Search the last trace element.
 * @return pointer to the last element of source trace.
 */
public Trace getLast() {
    int guard = TreeNode.guard;
    Trace T = this;
    while (T.next != null) {
        if (guard != 0) return T.next;
        T = T.next;
        if (guard != 0) break;
    }
    return T;
}

/**
 * Traces comparison.
 * @param trace2 the model to compare with.
 * @return true if items of traces are identical.
 */
public boolean equals(Trace trace2) {
    int guard = TreeNode.guard;
    Trace T1 = this;

    while (trace2.next != null)
        if (guard != 0) break;
        else if (T1.next != null) {
            if (guard != 0) break;
            else if (trace2.next.mark != T1.next.mark)
                return false; 
            trace2 = trace2.next;
            T1 = T1.next;
            if (guard != 0) break;
        } else {
            return false;
        }

    if (T1.next != null)
        return false;
    return  true;
}

/**
 * Traces comparison.
 * This method returns the result of comparison and returns the rest of traces.
 * @param trace2 the model to compare with.
 * @param tail1 the first rest.
 * @param tail2 the second rest.
 * @return true if items of traces are identical.
 */
public boolean equals(Trace trace2, Trace tail1, Trace tail2) {
    int guard = TreeNode.guard;
    Trace T1 = this;

    while (trace2.next != null)
        if (guard != 0) break;
        else if (T1.next != null) {
            if (guard != 0) break;
            else if (trace2.next.mark != T1.next.mark) {
                tail1.next = T1.next; 
                tail2.next = trace2.next; 
                return false;
            };
            trace2 = trace2.next;
            T1 = T1.next;
            if (guard != 0) break;
        } else {
            if (guard != 0) break;
            else if (T1.next == null) break;
        }

    tail1.next = T1.next; 
    tail2.next = trace2.next; 
    return  true;
}

/**
 * Traces comparison.
 * This method returns the result of comparison and returns the rest of traces
 * and binary code of the integer address of source connection.
 * @param tail1 the first rest.
 * @param tail2 the second rest.
 * @param info for the integer address.
 * @return traces identity sign.
 */
public boolean equals(Trace trace2, Trace tail1, Trace tail2, Trace info) {
    int guard = TreeNode.guard;
    Trace T1 = this;
    Trace T1Source = info;

    while (trace2.next != null)
        if (guard != 0) break;
        else if (T1.next != null) {
            if (guard != 0) break;
            else if (T1.next.mark != trace2.next.mark) {
                tail1.next = T1.next; 
                tail2.next = trace2.next; 
                return (info.next != null);
            };
            T1Source.next = new Trace(T1.next.mark);
            T1Source = T1Source.next;
            trace2 = trace2.next;
            T1 = T1.next;
            if (guard != 0) break;
        } else {
            if (guard != 0) break;
            else if (T1.next == null) break;
        }
    tail1.next = T1.next; 
    tail2.next = trace2.next; 
    return true;
}


// Copies the elements preceding the first one marked with border.
Trace getFirstPart(int border) {
    int guard = TreeNode.guard;
    Trace first = new Trace();
    Trace T1 = first;
    Trace T2 = next;
    
    while (T2 != null) {
        if (guard != 0) return T2;
        if (T2.mark == border)
            break;
        T1.next = new Trace(T2.mark);
        T1 = T1.next;
        T2 = T2.next;
        if (guard != 0) break;
    }
    return first;
}


/**
 * The last element is the lowest digit and a carry moves left. A digit equal to decade wraps to 0.
 * Example with decade 9: 1, 9 becomes 2, 0.
 */
boolean increase(int decade) { // returns true on carry over
    Trace    d = next;
    
    if ((d != null) && !d.increase(decade))
        return false;
    if (mark > decade) {
        d.getLast().next = new Trace(1);
        return false;
    } else if (mark == decade) {
        mark = 0;
        return true;
    } else {
        mark++;
        return false;
    }
}

/**
 * Packs marks hamming bits each and stops at the first mark above imageSize. Example: 9, 12 with
 * hamming 5 gives 9<<5|12, which is 300.
 */
int toInteger(int imageSize, int hamming) { 
    int guard = TreeNode.guard;
    Trace   t = this;
    int     value = 0;
    
    while (t.next != null) {
        if (guard != 0) return t.next.mark;
        if (t.next.mark <= imageSize) {
            t = t.next;
            value = (value << hamming) | t.mark;
        } else {
            break;
        }
        if (guard != 0) break;
    }
    return value;
}

/**
 * Trace data copying. 
 * This method calls standart clone() method.
 * @return Trace object clone.
 */
public Object clone() {
    Trace tr = null;
    try {
        tr = (Trace) super.clone();
    } catch(CloneNotSupportedException e) {
        e.printStackTrace();
        // This should never happen because
        // this class is Cloneable
    }
    if (next != null)
        tr.next = (Trace) next.clone();
    return tr;
}

/**
 * Copies up to and including iEnd; the copy ends there.
 */
public Trace copy(Trace iEnd) {
    Trace   tr = null;
    
    try {
        tr = (Trace) super.clone();
    } catch(CloneNotSupportedException e) {
        e.printStackTrace();
        // This should never happen because
        // this class is Cloneable
    }
    if ((this != iEnd) && (next != null))
        tr.next = next.copy(iEnd);
    else
        tr.next = null;
    return tr;
}

/**
 * Skips the head mark. Returns null when no element matches.
 */
public Trace seek(int iType) {
    for (Trace t = this; t.next != null; ) {
        t = t.next;
        if (t.mark == iType)
            return t;
    }
    return null;
}

/**
 * Counts the trace elements after the head.
 * @return number of elements.
 */
public int count() {
    Trace t = this;
    int   n = 0;
    
    while (t.next != null) {
        n++;
        t = t.next;
        if (TreeNode.guard != 0) break;
    }
    return n;
}

/**
 * Traces comparison.
 * This method can be used for connections sorting in avl-tree.
 * @return A negative integer, zero, or a positive integer as this object is less than, 
 *      equal to, or greater than the specified object. 
 */
public int compareTo(Trace model) {
    Trace t1 = this;
    Trace t2 = model;
    int   type1;
    int   type2;
    
    // The walk stops once both chains reach the same node, so shared tails or two nulls compare
    // equal. A chain that ends first sorts lower.
    while (t1.next != t2.next) {  
        if ((t1.next == null) && (t2.next != null))
            return -1;
        else if ((t1.next != null) && (t2.next == null))
            return 1;
        else {
            t1 = t1.next;
            t2 = t2.next;
            type1 = t1.mark;
            type2 = t2.mark;
            if (type1 < type2)
                return -1;
            else if (type1 > type2)
                return 1;
        };
    };
    return 0;
}

}
