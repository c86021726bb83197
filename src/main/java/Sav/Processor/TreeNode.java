/*
 * Keeps a 64-key trie whose nodes are decoded lazily from a compact byte encoding and written back
 * to fixed 8192-byte storage pages. Each node holds children from one half of the key space, 0..31
 * or 32..63, chosen by flagBit, and low keys under a high-half node are reached through the child
 * at the node's pivot key. Paths are Trace lists whose marks are keys. Reads call readHeader to
 * expand data into onlyChild or children; edits mark the path dirty up to the root. layout then
 * re-encodes the nodes through writeTo from save, storePage or release, spilling large subtrees to
 * their own pages and freeing pages through the hub's storage.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A node has one of four states chosen by childCount. -1 means still encoded in data from
 * dataOffset for dataLength bytes, 0 means empty, 1 means a single child in onlyChild, and more
 * than 1 means a 32-slot children array indexed by key & 31. low and high hold the smallest and
 * largest child key with flagBit included; example: children 37 and 40 give flagBit 32, low 37 and
 * high 40.
 */
class TreeNode implements Cloneable {
    TreeNode parent;
    /**
     * Most recent key in 32..55 on the path from the root, or 35 once a key of 56 or more is
     * passed (see adopt). A low-half node counts as the child at this key, and a high-half node
     * keeps its low keys under the child at this key.
     */
    int pivot;
    /**
     * Key under which the parent holds this node; adopt sets it.
     */
    int key;
    int childCount = 0;
    /**
     * Either 0 or 32: which half of the key space this node's children use.
     */
    int flagBit;
    int low;
    int high;
    TreeNode onlyChild;
    TreeNode[] children;
    /**
     * Set when the in-memory children differ from data; markDirty also drops data so layout has to
     * re-encode the node.
     */
    boolean dirty;
    Hub hub;
    int dataOffset;
    int dataLength;
    /**
     * Encoded bytes of this node, possibly a slice of a parent's page buffer; a dataLength of 0 on
     * a dirty node means layout has not sized it yet.
     */
    byte[] data;
    /**
     * Page number of the node's own page, or -1 when it is stored inline in its parent; storePage
     * and release allocate a fresh page when it is 0.
     */
    int address;
    /**
     * Count kept by raiseWeight and lowerWeight on nodes with key 57 or more and on the root;
     * layout encodes a positive weight as the prefix subtree.
     */
    long weight;
    /**
     * Subtree encoding weight, written in slot 0 of a high-half node ahead of the children.
     */
    TreeNode prefix;
    static int guard = 0 ;

    /**
     * A default node has key 35 but keeps pivot 0 until adopt assigns one.
     */
    TreeNode() {
        this.address = -1;
        this.key = 35;
    }

    /**
     * Only a high key becomes the pivot; a low key leaves pivot at 0 until adopt runs.
     */
    TreeNode(int key) {
        this.address = -1;
        this.key = key;
        if (key > 31) {
            this.pivot = key;
        }
    }

    TreeNode(Hub hub) {
        this.address = -1;
        this.hub = hub;
        this.pivot = 35;
        this.key = 35;
    }

    TreeNode(Hub hub, int key) {
        this.address = -1;
        this.hub = hub;
        this.key = key;
        if (key > 31) {
            this.pivot = key;
        }
    }

    /**
     * Wraps an encoded slice. A non-empty slice leaves childCount at -1 so readHeader decodes it
     * on first use, while an empty slice becomes an empty node.
     */
    TreeNode(byte[] data, int offset, int len) {
        this.address = -1;
        if (len != 0 || 1 == guard) {
            this.childCount = -1;
            this.dataLength = len;
            this.dataOffset = offset;
            this.data = data;
            return;
        }
        this.childCount = 0;
    }

    /**
     * Deep-copies the in-memory subtree. Object.clone copies the fields shallowly, then onlyChild
     * or each non-null slot from low to high is replaced by a recursive copy whose parent is the
     * new node. Encoded data arrays stay shared with the original, and an undecoded child is
     * copied without being read.
     */
    public Object copyTree(TreeNode parent) {
        int guard_ = guard ;
        TreeNode copy = null;
        try {
            copy = (TreeNode) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (this.childCount == 1) {
            copy.onlyChild = (TreeNode) this.onlyChild.copyTree(copy);
            if (guard_ == 0) {
                copy.parent = parent;
                return copy;
            }
        }
        if (this.childCount > 1) {
            int last = this.high & 31;
            copy.children = new TreeNode[32];
            int i = this.low & 31;
            do {
                if (i > last) break;
                TreeNode child = this.children[i];
                if (guard_ != 0) return child;
                if (child != null) {
                    copy.children[i] = (TreeNode) this.children[i].copyTree(copy);
                }
                i++;
            } while (guard_ == 0);
        }
        copy.parent = parent;
        return copy;
    }

    /**
     * Decodes data into children once and returns childCount; an already decoded node returns at
     * once, so callers use it as a cheap non-empty test. Each child becomes an undecoded node
     * pointing into the same data array, so decoding goes one level per call. The first byte
     * selects the form: 192 or more is a page reference, 128..191 a slot mask followed by
     * size-prefixed entries, 64..127 a packed chain of single-child levels, and below 64 a single
     * key followed by that child's bytes.
     */
    int readHeader() throws IOException {
        int guard_ = guard ;
        if (this.childCount >= 0) {
            return this.childCount;
        }
        IntHolder sizeHolder = new IntHolder(0);
        int pos = this.dataOffset;
        // A node with no bytes counts as empty.
        if (this.data == null) {
            this.childCount = 0;
            return this.childCount;
        }
        int flags = this.data[pos++] & 255;
        if (flags >= 192) {
            // the node lives on its own page
            PN.readAddress(this.data, this.dataOffset, sizeHolder);
            this.address = sizeHolder.value;
            // Page 0 may be read before anything opened the storage, so the connection is opened
            // on demand.
            if (this.address == 0 && this.hub.storage.connection == null) {
                this.hub.storage.open();
            }
            this.data = this.hub.storage.readPage(this.address);
            // A page that cannot be read leaves the node empty and unpaged.
            if (this.data == null) {
                this.childCount = 0;
                this.address = -1;
                return this.childCount;
            }
            // On its own page the node's content starts after the size prefix, so offset and
            // length are reset to that content.
            pos = PN.readSize(this.data, 0, sizeHolder);
            this.dataLength = sizeHolder.value;
            this.dataOffset = pos;
            flags = this.data[pos++] & 255;
        }
        // Bit 5 of the header selects the key half; it is ORed back into low and high at the end
        // so they hold full keys.
        this.flagBit = flags & 32;
        if (flags >= 128) {
            // up to four mask bytes follow, one header bit for each byte present
            int mask = 0;
            // Bits 0..3 of the header say which of the four mask bytes follow, least significant
            // first. low and high first track the lowest and highest byte present and are refined
            // to bit positions below.
            this.low = 3;
            int byteIndex = 0;
            int bit;
            while (true) {
                if (byteIndex < 4) {
                    bit = flags & 1 << byteIndex;
                    if (guard_ != 0) {
                        break;
                    }
                    if (bit != 0) {
                        mask |= (this.data[pos++] & 255) << (byteIndex << 3);
                        if (this.low > byteIndex) {
                            this.low = byteIndex;
                        }
                        this.high = byteIndex;
                    }
                    byteIndex++;
                    if (guard_ == 0) {
                        continue;
                    }
                }
                // high becomes the top bit of its byte and the next loop walks down to the highest
                // set bit; low is scaled to its byte's first bit only after that. Example: header
                // 0x86 then bytes 0x10 and 0x01 give mask 0x11000, high 23 falling to 16 and low 8
                // rising to 12, so slots 12 and 16 are present.
                this.high = (this.high << 3) + 7;
                bit = 1 << this.high;
                break;
            }
            int highBit = bit;
            do {
                if ((mask & highBit) != 0) {
                    this.low <<= 3;
                    break;
                }
                this.high--;
                highBit >>>= 1;
            } while (guard_ == 0);
            int lowBit = 1 << this.low;
            do {
                if ((mask & lowBit) != 0) {
                    shared: {
                        if (this.flagBit > 0 && this.low == 0) {
                            // slot 0 holds the prefix node
                            int prefixStart = PN.readSize(this.data, pos, sizeHolder);
                            int prefixLength = sizeHolder.value;
                            this.prefix = new TreeNode(this.data, prefixStart, prefixLength);
                            pos = prefixStart + prefixLength;
                            this.low++;
                            lowBit <<= 1;
                            // After the prefix, if exactly one further slot is set it becomes
                            // onlyChild with childCount 1; otherwise the array loop below reads
                            // every remaining slot.
                            do {
                                if ((mask & lowBit) != 0) {
                                    if (this.low == this.high) {
                                        this.childCount = 1;
                                        int childStart = PN.readSize(this.data, pos, sizeHolder);
                                        int childLength = sizeHolder.value;
                                        this.onlyChild = new TreeNode(this.data, childStart, childLength);
                                        adopt(this.flagBit | this.low, this.onlyChild);
                                        this.low |= this.flagBit;
                                        this.high |= this.flagBit;
                                        return this.childCount;
                                    }
                                    break shared;
                                }
                                this.low++;
                                lowBit <<= 1;
                            } while (guard_ == 0);
                            break;
                        }
                    }
                    // Children are counted from zero as each present slot is read; the prefix is
                    // not counted.
                    this.childCount = 0;
                    this.children = new TreeNode[32];
                    break;
                }
                this.low++;
                lowBit <<= 1;
            } while (guard_ == 0);
            int slot = this.low;
            int present;
            // Entries follow in slot order, each a size prefix and then that many bytes; pos moves
            // past each entry so the next one starts right after it.
            while (slot <= this.high) {
                present = mask & lowBit;
                if (guard_ != 0) {
                    return present;
                }
                if (present != 0) {
                    this.childCount++;
                    int childStart = PN.readSize(this.data, pos, sizeHolder);
                    int childLength = sizeHolder.value;
                    this.children[slot] = new TreeNode(this.data, childStart, childLength);
                    pos = childStart + childLength;
                    adopt(this.flagBit | slot, this.children[slot]);
                }
                slot++;
                lowBit <<= 1;
                if (guard_ != 0) {
                    break;
                }
            }
            this.low |= this.flagBit;
            this.high |= this.flagBit;
            return this.childCount;
        }
        // Start of the bytes after the header, used to size the leaf that ends a packed chain.
        int start = pos;
        TreeNode chainEnd = this;
        int chainKey;
        TreeNode leaf;
        done: {
            if (flags >= 64) {
                // packed chain of single-child levels, five bits per key
                int remaining = flags & 31;
                int bits = this.data[pos++] & 255;
                int bitCount = 8;
                chain: while (true) {
                    chainKey = this.flagBit | bits & 31;
                    bits >>= 5;
                    bitCount -= 5;
                    // When the count runs out, the rest of this node's bytes, dataLength minus the
                    // header and key bytes, become the leaf under the last key.
                    while (remaining-- == 0) {
                        if (guard_ != 0) {
                            continue;
                        }
                        if (guard_ == 0) {
                            leaf = new TreeNode(this.data, pos, this.dataLength - 1 - (pos - start));
                            if (guard_ != 0) {
                                break chain;
                            }
                            break done;
                        }
                        break;
                    }
                    // Each inner level is built as a decoded node with one child, so the chain
                    // looks like ordinary nested nodes to the rest of the code.
                    TreeNode next = new TreeNode();
                    chainEnd.childCount = 1;
                    chainEnd.flagBit = this.flagBit;
                    chainEnd.low = chainKey;
                    chainEnd.high = chainKey;
                    chainEnd.onlyChild = next;
                    chainEnd.adopt(chainKey, next);
                    chainEnd = next;
                    while (bitCount < 5) {
                        bits |= (this.data[pos++] & 255) << bitCount;
                        bitCount += 8;
                        if (guard_ == 0) {
                            break;
                        }
                    }
                }
            }
            // Header below 64: its low six bits are the key, and every byte after the header
            // belongs to that single child.
            chainKey = this.flagBit | flags & 31;
            leaf = new TreeNode(this.data, pos, this.dataLength - 1);
        }
        chainEnd.childCount = 1;
        chainEnd.flagBit = this.flagBit;
        chainEnd.low = chainKey;
        chainEnd.high = chainKey;
        chainEnd.onlyChild = leaf;
        chainEnd.adopt(chainKey, leaf);
        return 1;
    }


    /**
     * Links a child by setting its parent, hub and key, and then its pivot. Keys of 56 and above
     * reset pivot to 35, keys 32..55 become the pivot, and low keys inherit the parent's pivot, so
     * a low-key node remembers the high key it sits under.
     */
    void adopt(int parValue, TreeNode parTree) {
        int guard_ = guard;
        parTree.parent = this;
        parTree.hub = this.hub;
        parTree.key = parValue;
        if (parValue >= 56) {
            parTree.pivot = 35;
            if (guard_ == 0) {
                return;
            }
        }
        if (parValue > 31) {
            parTree.pivot = parValue;
            if (guard_ == 0) {
                return;
            }
        }
        parTree.pivot = this.pivot;
    }

    /**
     * Pushes this node's contents one level down. A new node takes over the children, encoding,
     * dirty flag and page, and becomes the only child at key value; insertChildNode and insertPath
     * pass the pivot so a low-half node can start holding high keys. When the node has address 0
     * and no parent, the page stays with this node; otherwise the page moves to the copy and this
     * node becomes inline.
     */
    void detachCopy(int value) {
        int guard_ = guard ;
        TreeNode tCpy = new TreeNode();
        tCpy.childCount = this.childCount;
        tCpy.flagBit = this.flagBit;
        tCpy.low = this.low;
        tCpy.high = this.high;
        tCpy.onlyChild = this.onlyChild;
        tCpy.children = this.children;
        tCpy.dirty = this.dirty;
        tCpy.dataOffset = this.dataOffset;
        tCpy.dataLength = this.dataLength;
        tCpy.data = this.data;
        if (this.address == 0 && this.parent == null) {
            tCpy.address = -1;
            if (guard_ != 0) {
                tCpy.address = this.address;
                this.address = -1;
            }
        } else {
            tCpy.address = this.address;
            this.address = -1;
        }
        // Children must point at the copy before this node forgets them.
        if (this.childCount == 1) {
            this.onlyChild.parent = tCpy;
            if (guard_ == 0) {
                this.childCount = 0;
                putChild(value, tCpy);
                return;
            }
        }
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = first;
        TreeNode node;
        while (true) {
            if (slot <= last) {
                TreeNode child = this.children[slot];
                node = child;
                if (guard_ != 0) {
                    break;
                }
                if (node != null) {
                    child.parent = tCpy;
                }
                slot++;
                if (guard_ == 0) {
                    continue;
                }
            }
            node = this;
            break;
        }
        // Clearing childCount makes putChild take its empty-node branch, so the copy becomes
        // onlyChild and flagBit follows value.
        node.children = null;
        this.childCount = 0;
        putChild(value, tCpy);
    }


    /**
     * Looks up an already decoded child without reading. A single child matches only its full key,
     * while the array is indexed by value & 31 without checking the half, so callers compare value
     * & 32 with flagBit first, as findChild does.
     */
    TreeNode childAt(int value) {
        if (this.childCount == 0) {
            return null;
        }
        if (this.childCount == 1) {
            if (value == this.low) {
                return this.onlyChild;
            }
            return null;
        }
        return this.children[value & 31];
    }

    /**
     * Comparing with high answers at once and also covers the single-child case, where low and
     * high are the same key.
     */
    boolean hasChild(int value) throws IOException {
        if (this.childCount == 0) {
            return false;
        }
        if (this.high == value) {
            return true;
        }
        if (this.childCount == 1) {
            return false;
        }
        return this.children[value & 31] != null;
    }

    /**
     * Stores or replaces the child at value in a node of the matching half, keeping low, high and
     * childCount in step. An empty node takes its half from value. A single child is promoted into
     * a fresh 32-slot array when a different key arrives. Replacing an occupied slot changes no
     * counts.
     */
    void putChild(int value, TreeNode tree) {
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = value & 31;
        if (this.childCount == 0) {
            // Adding the first key above 57 raises weights along the path; the later test for high
            // still at most 57 keeps this to once per node.
            if (value > 57) {
                raiseWeight();
            }
            this.childCount = 1;
            this.flagBit = value & 32;
            this.low = value;
            this.high = value;
            this.onlyChild = tree;
            adopt(value, tree);
            return;
        }
        if (this.childCount == 1) {
            if (first == slot) {
                this.onlyChild = tree;
                adopt(value, tree);
                return;
            }
            this.children = new TreeNode[32];
            this.children[first] = this.onlyChild;
            this.onlyChild = null;
        }
        if (this.children[slot] != null) {
            this.children[slot] = tree;
            adopt(value, tree);
            return;
        }
        if (value > 57 && this.high <= 57) {
            raiseWeight();
        }
        this.childCount++;
        // New bounds keep flagBit so they stay full keys. Example: a node holding 37 and 40 that
        // gains 33 sets low to 32 | 1 = 33.
        if (slot < first) {
            this.low = this.flagBit | slot;
            if (guard == 0) {
                this.children[slot] = tree;
                adopt(value, tree);
                return;
            }
        }
        if (slot > last) {
            this.high = this.flagBit | slot;
        }
        this.children[slot] = tree;
        adopt(value, tree);
    }

    /**
     * Resolves value across the two halves. In a low-half node a high value matches only the node
     * itself, when it equals pivot. In a high-half node a low value is looked up inside the child
     * at pivot. Otherwise it is a plain slot lookup. Returns null when nothing matches or the node
     * is empty.
     */
    TreeNode findChild(int value) throws IOException {
        if (readHeader() == 0) {
            return null;
        }
        if (this.flagBit < (value & 32)) {
            if (this.pivot == value) {
                return this;
            }
            return null;
        }
        TreeNode result ;
        if (this.flagBit > (value & 32)) {
            result = childAt(this.pivot);
            if (result == null) {
                return null;
            }
            return result.findChild(value);
        }
        return childAt(value);
    }

    /**
     * Decodes on demand; true when the node has any child.
     */
    boolean isPresent() throws IOException { return readHeader() != 0; }


    /**
     * Uses the same half rules as findChild but reports presence only; in the same half it relies
     * on hasChild.
     */
    boolean hasEdge(int value) throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        TreeNode result;
        if (this.flagBit < (value & 32)) {
            return this.pivot == value;
        } else if (this.flagBit > (value & 32)) {
            result = childAt(this.pivot);
            if (result == null) {
                return false;
            }
            return result.hasEdge(value);
        } else {
            return hasChild(value);
        }
    }


    /**
     * For a low-half node the answer rests on its pivot, and for a high-half node on its lowest
     * key; 36 is the split point in both cases.
     */
    public boolean isLeading() throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        if( 0 == this.flagBit )  return this.pivot < 36;
        return this.low < 36;
    }


    /**
     * True for a low-half node whose pivot is 36 or more, or for a high-half node whose keys reach
     * 36 while its lowest key is below 57.
     */
    public boolean isTrailing() throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        if( 0 == this.flagBit )   return this.pivot >= 36;
        if (this.low < 57 && this.high >= 36) {
            return true;
        }
        return false;
    }

    /**
     * Adds a new empty child at value; false when one already exists.
     */
    boolean insertChild(int value) throws IOException {
        return insertChildNode(value, new TreeNode());
    }

    /**
     * Chooses how to insert by comparing value's half with this node's half. The same half, or an
     * empty node, stores directly. A low value in a high-half node goes into the pivot child,
     * which is created if missing. A high value in a low-half node first pushes the existing
     * content under the pivot with detachCopy. Example: a low-half node with pivot 40 that
     * receives 45 moves its children under a new child 40, then stores 45 beside it.
     */
    boolean insertChildNode(int value, TreeNode child) throws IOException {
        int guard_ = guard ;
        if (findChild(value) != null) {
            return false;
        }

        if ((this.childCount == 0) || (value & 32) == this.flagBit) {
            putChild(value, child);
            if (guard_ == 0) return true;
        }
        if ((value & 32) < this.flagBit) {
            TreeNode tree = (childAt(this.pivot) != null) ? childAt(this.pivot) : new TreeNode();
            // Storing the pivot child again is harmless when it already existed, and it links the
            // child in when it was just created.
            putChild(this.pivot, tree);
            tree.putChild(value, child);
            if (guard_ == 0) return true;
        }
        detachCopy(this.pivot);
        putChild(value, child);
        return true;
    }

    /**
     * Empties the subtree and marks the path dirty up to the root; false when there was nothing to
     * clear.
     */
    boolean clearNode() throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        clearChildren();
        markDirty();
        return true;
    }

    /**
     * Recursively empties the subtree bottom up, handing each child's own page back to storage
     * with addMark so it can be reused. Weight is lowered once for this node when any key exceeded
     * 57.
     */
    void clearChildren() throws IOException {
        int guard_ = guard ;
        TreeNode node ;
        if (readHeader() == 0) {
            return;
        }

        if (this.high > 57) {
            lowerWeight();
        }
        if (this.childCount == 1) {
            node = this.onlyChild;
            node.clearChildren();
            if (node.address >= 0) {
                this.hub.storage.addMark(node.address);
                node.address = -1;
            }
            this.childCount = 0;
            this.onlyChild = null;
            return ;
        }
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = first;
        while (true) {
            if (slot <= last) {
                TreeNode child = this.children[slot];
                node = child;
                if (guard_ != 0) {
                    break;
                }
                if (node != null || guard_ != 0) {
                    child.clearChildren();
                    if (child.address >= 0) {
                        this.hub.storage.addMark(child.address);
                        child.address = -1;
                    }
                }
                slot++;
                if (guard_ == 0) {
                    continue;
                }
            }
            this.childCount = 0;
            node = this;
            break;
        }
        node.children = null;
    }

    /**
     * Clears the subtree found for value, then unlinks it. A value in this node's half is dropped
     * here. For a low value under a high-half node, the pivot child is dropped once it has become
     * empty.
     */
    boolean removeChild(int value) throws IOException {
        TreeNode child = findChild(value) ;
        if (child == null) {
            return false;
        }
        child.clearNode();
        if ((value & 32) == this.flagBit) {
            dropChild(value);
            if (guard == 0) {
                markDirty();
                return true ;
            }
        }
        if ((value & 32) < this.flagBit && childAt(this.pivot).childCount == 0) {
            dropChild(this.pivot);
        }
        markDirty();
        return true;
    }

    /**
     * Removes the slot for value and repairs low, high and the node's form; false when the key is
     * absent. With one child left, the array collapses to onlyChild. When the removed slot was the
     * lowest or highest, that bound moves to the next occupied slot. Example: children 33, 35 and
     * 40 with 33 removed leave low 35 and a count of 2.
     */
    boolean dropChild(int value) throws IOException {
        int guard_ = guard ;
        if (this.childCount == 0) {
            return false;
        }
        if (this.childCount == 1) {
            if (this.low == value) {
                if (value > 57) {
                    lowerWeight();
                }
                this.childCount = 0;
                this.onlyChild = null;
                return true;
            }
            return false;
        }
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = value & 31;

        if (this.children[slot] == null) {
            return false;
        }
        this.childCount--;
        updated: {
            // Collapsing to one child: the survivor is the bound that was not removed, and both
            // bounds are set to it.
            if (this.childCount == 1) {
                if (slot == first) {
                    this.low = this.high;
                    if (guard_ != 0) this.high = this.low;
                } else {
                    this.high = this.low;
                }
                this.onlyChild = this.children[this.low & 31];
                this.children = null;
                if (guard_ == 0) {
                    break updated;
                }
            }
            this.children[slot] = null;
            if (slot == first) {
                slot = first + 1;
                do {
                    if (this.children[slot] != null) {
                        this.low = this.flagBit | slot;
                        break;
                    }
                    slot++;
                } while (guard_ == 0);
                if (guard_ == 0) {
                    break updated;
                }
            }
            if (slot == last) {
                int below = last - 1;
                do {
                    if (this.children[below] != null) {
                        this.high = this.flagBit | below;
                        break;
                    }
                    below--;
                } while (guard_ == 0);
            }
        }
        // Weight is lowered only when the last key above 57 is gone.
        if (value > 57 && this.high <= 57) {
            lowerWeight();
        }
        return true;
    }

    /**
     * Gathers child weights into this node. With one child it takes that child's weight; with
     * several it adds the weights of slots from low upward, resetting each child's weight to 0
     * once counted. A node whose lowest key is above 57 is left as it is.
     */
    void propagateWeight() {
        int last ;
        int guard_ = guard ;
        if( this.low > 57 ) return ;
        if( this.high > 57 ) { this.weight = 1 ; }
        if (childCount == 1) {
            this.weight = this.onlyChild.weight;
            if (this.high < 57) {
                this.onlyChild.weight = 0;
            }
            return ;
        }
        int first = this.low & 31;
        upper: {
            if (this.high < 57) {
                last = this.high & 31;
                if (guard_ == 0) {
                    break upper;
                }
            }
            last = 25;
            TreeNode highest = this.children[last--];
            if (highest != null) {
                this.weight = highest.weight;
            }
        }
        int slot = first;
        while (slot <= last) {
            TreeNode child = this.children[slot];
            if (child != null || guard_ != 0) {
                this.weight = this.weight + child.weight;
                child.weight = 0;
            }
            slot++;
            if (guard_ != 0) break;
        }
    }


    /**
     * For a number node (key 37), counts the low-half levels below it by following the lowest
     * child each time; other nodes return -1. find, insertPath and removePath compare this with
     * the trace's digit count so numbers of different lengths line up. Example: 37 -> 0 -> 4
     * returns 2.
     */
    int countPrefix() throws IOException {
        int count = 0, guard_ = guard, bit ;
        if (this.key != 37) {
            return -1;
        }
        TreeNode node = this;
        while (node.readHeader() > 0) {
            bit = node.flagBit ;
            if( 1 == guard_ ) return bit;
            if (bit != 0) {
                break;
            }
            count++;
            node = node.childAt(node.low);
            if( 1 == guard_ ) break;
        }
        return count;
    }

    /**
     * Follows the child at key 0 n times to pass stored leading zeros; null when a level is
     * missing.
     */
    TreeNode descendFirst(int n) {
        int i = 0, guard_ = guard ;
        TreeNode node = this ;
        while ( i < n ) {
            node = node.childAt(0);

            if (guard_ != 0) return node;
            if ( node == null) {
                return null;
            }
            i++;
            if (guard_ != 0) break;
        }
        return node;
    }

    /**
     * Adds fwd leading zero levels: each detachCopy(0) pushes the whole content under a new child
     * 0. The deepest new level is then marked dirty, which dirties every node above it as well.
     */
    void compactChildren(int fwd) {
        int guard_ = guard ;
        if (fwd <= 0) {
            return;
        }
        int i = 0 ;
        TreeNode pathTree;
        int depth;
        while (true) {
            if (i < fwd) {
                pathTree = this;
                depth = 0;
                if (guard_ != 0) {
                    break;
                }
                pathTree.detachCopy(depth);
                i++;
                if (guard_ == 0) {
                    continue;
                }
            }
            pathTree = this;
            depth = fwd - 1;
            break;
        }
        pathTree.descendFirst(depth).markDirty();
    }

    /**
     * Walks down through key 0 for in levels, creating missing nodes, and returns the node
     * reached; 0 returns this.
     */
    TreeNode ensurePath(int in) {
        TreeNode child;
        if (in == 0) {
            return this;
        }
        if ((child = childAt(0)) == null) {
            child = new TreeNode();
            putChild(0, child);
            return child.ensurePath(in - 1);
        }
        return child.ensurePath(in - 1);
    }

    /**
     * Looks up a path, allowing marks up to 62.
     */
    TreeNode find(Trace p) throws IOException {
        return find(p, 62);
    }

    /**
     * Follows the marks after the trace head with findChild and returns the node at the end.
     * Returns null when a node is empty, a mark exceeds limit or a child is missing. After mark 37
     * the digits that follow are aligned with the stored number: extra trace digits must be
     * leading zeros and are skipped, and extra stored levels are passed through child 0.
     */
    TreeNode find(Trace p, int limit) throws IOException {
        int guard_ = guard;
        TreeNode node = this;
        Trace trace = p.next;
        while (trace != null) {
            if( 1 == guard_ ) return node ;
            if (node.readHeader() == 0) {
                return null;
            }
            if (trace.mark > limit) {
                return null;
            }
            node = node.findChild(trace.mark);
            if (node == null) {
                return null;
            }
            // Example: a stored 37 -> 0 -> 4 (have 2) with trace 37, 4 (want 1) descends one zero
            // level; with trace 37, 0, 0, 4 (want 3) one mark is skipped, and that mark must be 0.
            if (trace.mark == 37 && trace.next != null) {
                int have = node.countPrefix();
                int want = countLowMarks(trace);
                if (have < want) {
                    trace = skipMarks(trace, want - have);
                    if (trace == null) {
                        return null;
                    }
                } else if (have > want) {
                    node = node.descendFirst(have - want);
                    if (node == null) {
                        return null;
                    }
                }
            }
            trace = trace.next;
            if( 1 == guard_ ) break;
        }
        return node;
    }

    /**
     * Counts the consecutive marks of 31 or less right after trace, stopping at the first high
     * mark or the end.
     */
    int countLowMarks(Trace trace) {
        int count = 0 ;
        Trace p  = trace.next;
        while (p != null) {
            int mark = p.mark ;
            if( 1 == guard) return mark;
            if (mark > 31) {
                break;
            }
            count++;
            p = p.next;
            if( 1 == guard ) break ;
        }
        return  count;
    }

    /**
     * Advances count marks, each of which must be 0; returns null at the end of the trace or on a
     * nonzero mark.
     */
    Trace skipMarks(Trace p, int count) {
        int i  = 0 ;
        while( i < count ) {
            p = p.next;
            if( 1 == guard) return p;
            if (p == null || p.mark != 0) {
                return null;
            }
            i ++;
            if( 1 == guard) break;
        }
        return p;
    }

    /**
     * Builds the trace's path below this node, creating missing nodes, and returns the last one.
     * It mirrors find. A mark equal to pivot is already represented by this node. A high mark in a
     * low-half node first pushes the content under the pivot. A low mark in a high-half node
     * enters the pivot child without consuming the mark. After key 37, stored levels and trace
     * digits are made equal in length.
     */
    TreeNode insertPath(Trace p) throws IOException {
        TreeNode child;
        Trace trace ;
        int guard_ = guard ;
        if ((trace = p.next) == null) {
            return this;
        }
        if (this.pivot == trace.mark) {
            return insertPath(trace);
        }
        // An empty node takes the mark directly, whichever half it is in.
        if (readHeader() == 0) {
            int i = trace.mark;
            TreeNode created = new TreeNode();
            putChild(i, created);
            return created.insertPath(trace);
        }
        if (this.flagBit < (trace.mark & 32)) {
            detachCopy(this.pivot);
        }
        int value = this.flagBit;
        if (value > (trace.mark & 32)) {

            value = this.pivot;
            // Keeping trace at p makes the recursive call see the same mark again, this time
            // inside the low-half pivot child.
            trace = p;
            if( 1 == guard_ ) value = trace.mark;

        } else {
            value = trace.mark;
        }
        child = childAt(value);
        if (child == null) {
            TreeNode created = new TreeNode();
            putChild(value, created);
            return created.insertPath(trace);
        }
        if (value == 37) {
            int have = child.countPrefix();
            int want = countLowMarks(trace);
            if (have < want) {
                // When the trace has more digits than stored levels, the existing content is
                // pushed under new zero levels so both lengths match before descending.
                child.compactChildren(want - have);
                if (guard_ == 0) return child.insertPath(trace);
            }
            if (have > want) {
                child = child.ensurePath(have - want);
            }
        }
        return child.insertPath(trace);

    }

    /**
     * Deletes the trace's path below this node, working bottom up. After the recursive call, a
     * child left empty has its page released and is removed here, so empty branches disappear. A
     * missing part ends the walk quietly and returns this; number alignment after key 37 works as
     * in find.
     */
    TreeNode removePath(Trace p) throws IOException {
        Trace trace = p.next;
        if (readHeader() == 0) {
            return this;
        }
        if (trace == null) {
            return this;
        }
        if (this.flagBit < (trace.mark & 32)) {
            if (this.pivot != trace.mark) {
                return this;
            }
            return removePath(trace);
        }
        int i = this.flagBit;
        TreeNode child;
        if (i > (trace.mark & 32)) {
            i = this.pivot;
            trace = p;
            if( 1 == guard) { i = trace.mark ; }
        } else {
            i = trace.mark;
        }
        child = childAt(i);
        if (child == null) {
            return this;
        }
        if (trace.mark == 37) {
            int have = child.countPrefix();
            int want = countLowMarks(trace);
            if (have < want) {
                trace = skipMarks(trace, want - have);
                if (trace == null) {
                    return this;
                }
            } else if (have > want) {
                child = child.descendFirst(have - want);
                if (child == null) {
                    return this;
                }
            }
        }
        TreeNode result = child.removePath(trace);
        if (child.childCount != 0) {
            return result;
        }
        if (child.address >= 0) {
            this.hub.storage.addMark(child.address);
            child.address = -1;
        }
        removeChild(i);
        return this;
    }

    /**
     * Flags this node and each ancestor dirty and drops their encoded bytes so layout re-encodes
     * them. The walk stops at the first node that is already dirty with no bytes, because an
     * earlier walk already flagged its ancestors.
     */
    void markDirty() {
        TreeNode node = this;
        while (node != null) {
            if (node.dirty && node.dataLength == 0) {
                return;
            }
            node.dirty = true;
            node.dataOffset = 0;
            node.dataLength = 0;
            node.data = null;
            node = node.parent;
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Sizes the encoding of a dirty subtree bottom up before writing. It fills data with this
     * node's header, sets dataLength to the whole encoded size, and decides which descendants go
     * to their own pages so each page holds at most 8190 content bytes. Empty nodes, and nodes
     * already sized with dataLength above 0, are skipped.
     */
    void layout() throws IOException {
        int guard_ = guard;
        if (this.childCount <= 0) {
            return;
        }
        if (this.dataLength > 0) {
            return;
        }
        // A positive weight is encoded as a prefix subtree, which must sit in slot 0 of a
        // high-half node, so a low-half node is pushed under its pivot first.
        if (this.weight > 0 && this.prefix == null) {
            buildPrefix();
        }
        if (this.prefix != null && this.flagBit == 0) {
            detachCopy(this.pivot);
        }
        if (this.childCount == 1 && this.prefix == null) {
            TreeNode tail = this.onlyChild;
            int depth = 1;
            if (this.flagBit == 0) {
                // Collects a run of single-child low-half levels for one packed header. A level
                // whose only child is its own pivot key is merged away. The run stops at a
                // high-half node, at a node with its own page, or after 31 further levels.
                chain: while (tail.childCount == 1 || guard_ != 0) {
                    if (tail.low == tail.pivot) {
                        tail.absorb(tail.onlyChild);
                    }
                    do {
                        if (tail.flagBit != 0 && guard_ == 0 || tail.address >= 0 && guard_ == 0) {
                            break;
                        }
                        tail = tail.onlyChild;
                        if (++depth <= 31) {
                            continue chain;
                        }
                    } while (guard_ != 0);
                    break;
                }
                // A run of two is written as a single key instead: packed it needs 3 bytes (a
                // header plus ceil(10/8) = 2), while two nested one-key headers need only 2.
                if (depth == 2) {
                    tail = this.onlyChild;
                    depth = 1;
                }
            }
            encoded: {
                if (depth == 1) {
                    // One-key form: the header byte is the child's key, which also carries the
                    // half bit.
                    this.dataLength = 1;
                    this.data = new byte[this.dataLength];
                    this.data[0] = (byte) tail.key;
                    if (guard_ == 0) {
                        break encoded;
                    }
                }
                // pack the chain keys five bits each
                this.dataLength = (int) Math.ceil((double) depth * 5 / 8) + 1;
                this.data = new byte[this.dataLength];
                // The header is 0x40 | flagBit | depth - 1, followed by the keys with the least
                // significant bits first. Example: keys 1, 2 and 3 give 0x42, 0x41, 0x0C and a
                // dataLength of ceil(15/8) + 1 = 3.
                this.data[0] = (byte) (0x40 | this.flagBit | depth - 1);
                int out = 1;
                int bits = 0;
                int acc = 0;
                tail = this.onlyChild;
                while (true) {
                    acc |= (tail.key & 31) << bits;
                    bits += 5;
                    if (bits > 7) {
                        this.data[out++] = (byte) acc;
                        acc >>= 8;
                        if (guard_ == 0) {
                            bits -= 8;
                            depth--;
                        }
                    } else {
                        depth--;
                    }
                    if (depth != 0 || guard_ != 0) {
                        // Inner chain levels carry no bytes of their own; writeTo passes over them
                        // by their zero dataLength.
                        if (!tail.dirty) {
                            tail.dirty = true;
                            tail.dataLength = 0;
                            tail.data = null;
                            tail.dataOffset = 0;
                        }
                        tail = tail.onlyChild;
                        if (guard_ == 0) {
                            continue;
                        }
                    }
                    if (bits > 0) {
                        this.data[out++] = (byte) acc;
                    }
                    break;
                }
            }
            // Once the tail is sized, a paged tail is brought inline when both fit in 8190 bytes.
            // It hands over its page if this node has none and frees it otherwise; if not, only a
            // 4-byte address is counted. An inline tail that pushes the total past 8190 moves to a
            // page: this node's own page when it has one and a parent, otherwise address 0, so a
            // fresh page is allocated on store.
            tail.layout();
            if (tail.address >= 0) {
                if (this.dataLength + tail.dataLength <= 8190) {
                    if (this.address < 0) {
                        this.address = tail.address;
                        if (guard_ != 0) {
                            this.hub.storage.addMark(tail.address);
                        }
                    } else {
                        this.hub.storage.addMark(tail.address);
                    }
                    tail.address = -1;
                    this.dataLength += tail.dataLength;
                    if (guard_ == 0) {
                        return;
                    }
                }
                this.dataLength += 4;
                if (guard_ == 0) {
                    return;
                }
            }
            if (this.dataLength + tail.dataLength > 8190) {
                if (this.address >= 0 && this.parent != null) {
                    tail.address = this.address;
                    this.address = -1;
                    if (guard_ != 0) {
                        tail.address = 0;
                    }
                } else {
                    tail.address = 0;
                }
                tail.dirty = true;
                this.dataLength += 4;
                if (guard_ == 0) {
                    return;
                }
            }
            this.dataLength += tail.dataLength;
            return;
        }
        // Mask form: one bit per occupied slot, with bit 0 for the prefix. smallest tracks the
        // paged child of at most 4095 bytes with the fewest bytes, the first candidate to bring
        // back inline.
        int mask = 0;
        int smallest = -1;
        int smallestSize = 8190;
        int first = this.low & 31;
        int last = this.high & 31;
        if (this.prefix != null) {
            mask = 1;
            int size = this.prefix.dataLength;
            // Entries over 127 bytes need a two-byte size prefix, smaller ones one byte; example:
            // a 200-byte child costs 202 bytes and a 100-byte child 101.
            if (size > 127) {
                this.dataLength = size + 2;
                if (guard_ != 0) {
                    this.dataLength = size + 1;
                }
            } else {
                this.dataLength = size + 1;
            }
        }
        if (this.childCount != 1) {
            int slot = first;
            do {
                if (slot > last) {
                    break;
                }
                TreeNode child = this.children[slot];
                if (child != null || guard_ != 0) {
                    mask |= 1 << slot;
                    child.layout();
                    int size;
                    // A paged child costs a 4-byte address entry; its own size is remembered to
                    // decide later whether it can come back inline.
                    if (child.address >= 0) {
                        if (child.dataLength <= 4095 && child.dataLength < smallestSize) {
                            smallest = slot;
                            smallestSize = child.dataLength;
                        }
                        size = 4;
                        if (guard_ != 0) {
                            size = child.dataLength;
                        }
                    } else {
                        size = child.dataLength;
                    }
                    if (size > 127) {
                        this.dataLength += size + 2;
                        if (guard_ != 0) {
                            this.dataLength += size + 1;
                        }
                    } else {
                        this.dataLength += size + 1;
                    }
                }
                slot++;
            } while (guard_ == 0);
        } else {
            // A single child beside a prefix: a paged child of at most 4095 bytes is brought
            // inline at once.
            TreeNode child = this.onlyChild;
            mask |= 1 << (child.key & 31);
            child.layout();
            int size;
            sized: {
                if (child.address >= 0) {
                    if (child.dataLength <= 4095) {
                        if (this.address < 0) {
                            this.address = child.address;
                            if (guard_ != 0) {
                                this.hub.storage.addMark(child.address);
                            }
                        } else {
                            this.hub.storage.addMark(child.address);
                        }
                        child.address = -1;
                        size = child.dataLength;
                        if (guard_ == 0) {
                            break sized;
                        }
                    }
                    size = 4;
                    if (guard_ != 0) {
                        size = child.dataLength;
                    }
                } else {
                    size = child.dataLength;
                }
            }
            if (size > 127) {
                this.dataLength += size + 2;
                if (guard_ != 0) {
                    this.dataLength += size + 1;
                }
            } else {
                this.dataLength += size + 1;
            }
        }
        // The header is 0x80 | flagBit plus one bit per nonzero mask byte, and only those mask
        // bytes are written. Example: mask 0x11000 sets bits 1 and 2, giving header 0x86 and a
        // 3-byte header array.
        int headerSize = 1;
        int header = 0x80 | this.flagBit;
        int work = 255;
        int byteIndex = 0;
        int masked;
        while (true) {
            if (byteIndex < 4) {
                masked = mask & work;
                if (guard_ != 0) {
                    break;
                }
                if (masked != 0) {
                    headerSize++;
                    header |= 1 << byteIndex;
                }
                work <<= 8;
                byteIndex++;
                if (guard_ == 0) {
                    continue;
                }
            }
            this.dataLength += headerSize;
            this.data = new byte[headerSize];
            this.data[0] = (byte) header;
            masked = 1;
            break;
        }
        // Writes the nonzero mask bytes after the header, least significant first, in the order
        // readHeader reads them.
        int out = masked;
        int written = 0;
        while (true) {
            int candidate = 0;
            int phase;
            if (written < 4) {
                work = mask & 255;
                candidate = work;
                if (guard_ == 0) {
                    if (candidate != 0) {
                        this.data[out++] = (byte) work;
                    }
                    mask >>>= 8;
                    written++;
                    if (guard_ == 0) {
                        continue;
                    }
                    phase = 0;
                } else {
                    phase = 1;
                }
            } else {
                phase = 0;
            }
            // Balancing loop. It first brings paged children back inline, smallest first, while
            // the node stays within 8190 bytes and has not passed 4095. Then, while the total
            // exceeds 8190, it moves the largest inline non-empty child out to a page.
            merge: while (true) {
                if (phase != 0) {
                    int size = 0;
                    TreeNode sized = null;
                    int step;
                    scan: {
                        if (candidate >= 0 && (this.dataLength - 2 + smallestSize <= 8190 || guard_ != 0)) {
                            // bring the smallest paged-out child back inline
                            TreeNode merged = this.children[smallest];
                            // Swaps the 4-byte reference for the child's own bytes; the child's
                            // page is taken over by this node or freed.
                            this.dataLength -= 4;
                            if (this.address < 0) {
                                this.address = merged.address;
                                if (guard_ != 0) {
                                    this.hub.storage.addMark(merged.address);
                                }
                            } else {
                                this.hub.storage.addMark(merged.address);
                            }
                            merged.address = -1;
                            this.dataLength += smallestSize;
                            if (smallestSize > 127) {
                                this.dataLength++;
                            }
                            smallest = -1;
                            smallestSize = 8190;
                            // Past 4095 bytes, no more children are pulled inline.
                            if (this.dataLength > 4095) {
                                phase = 0;
                                continue;
                            }
                            size = first;
                            if (guard_ == 0) {
                                int slot = size;
                                do {
                                    if (slot > last) {
                                        phase = 0;
                                        continue merge;
                                    }
                                    TreeNode child = this.children[slot];
                                    sized = child;
                                    if (guard_ != 0) {
                                        step = 1;
                                        break scan;
                                    }
                                    if (sized != null && (child.address >= 0 || guard_ != 0) && child.dataLength < 4095 && child.dataLength < smallestSize) {
                                        smallestSize = child.dataLength;
                                        smallest = slot;
                                    }
                                    slot++;
                                } while (guard_ == 0);
                                step = 0;
                            } else {
                                step = 2;
                            }
                        } else {
                            step = 0;
                        }
                    }
                    while (true) {
                        switch (step) {
                            case 0:
                                sized = this;
                                step = 1;
                                continue;
                            case 1:
                                size = sized.dataLength;
                                step = 2;
                                continue;
                            default:
                                if (size > 8190) {
                                    // move the largest inline child out to its own page
                                    int largestSize = 0;
                                    TreeNode largest;
                                    pick: {
                                        if (this.childCount == 1) {
                                            largest = this.onlyChild;
                                            largestSize = largest.dataLength;
                                            if (guard_ == 0) {
                                                break pick;
                                            }
                                        }
                                        int slot = first;
                                        TreeNode node;
                                        while (true) {
                                            if (slot <= last) {
                                                TreeNode child = this.children[slot];
                                                node = child;
                                                if (guard_ != 0) {
                                                    break;
                                                }
                                                if (node != null && child.childCount != 0 && (child.address < 0 || guard_ != 0) && child.dataLength > largestSize) {
                                                    work = slot;
                                                    largestSize = child.dataLength;
                                                }
                                                slot++;
                                                if (guard_ == 0) {
                                                    continue;
                                                }
                                            }
                                            node = this.children[work];
                                            break;
                                        }
                                        largest = node;
                                    }
                                    // The child's bytes, plus any second size byte, leave this
                                    // node and are replaced by a 4-byte address. The child takes
                                    // this node's page when this node has a page and a parent,
                                    // otherwise address 0 for a fresh page.
                                    this.dataLength -= largestSize;
                                    if (largestSize > 127) {
                                        this.dataLength--;
                                    }
                                    if (this.address >= 0 && this.parent != null) {
                                        largest.address = this.address;
                                        this.address = -1;
                                        if (guard_ != 0) {
                                            largest.address = 0;
                                        }
                                    } else {
                                        largest.address = 0;
                                    }
                                    largest.dirty = true;
                                    this.dataLength += 4;
                                    if (guard_ == 0) {
                                        step = 0;
                                        continue;
                                    }
                                }
                                return;
                        }
                    }
                }
                candidate = smallest;
                phase = 1;
            }
        }
    }

    /**
     * Encodes weight as a separate key-32 node holding a path built from a Trace made from the
     * weight, then sizes it; an IOException is only printed.
     */
    void buildPrefix() {
        this.prefix = new TreeNode(32);
        this.prefix.hub = this.hub;
        Trace trace = new Trace(this.weight, 31, 5);
        try {
            this.prefix.insertPath(trace);
            this.prefix.layout();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces this node's content with other's; layout uses this to drop a level whose only child
     * sits at its pivot key. It recurses while the absorbed node has that same shape. It takes
     * over other's page when this node has none and frees it otherwise, reuses other's encoded
     * bytes only if other is clean, and re-parents the children it inherits.
     */
    void absorb(TreeNode other) throws IOException {
        int guard_ = guard;
        other.readHeader();
        if (other.address >= 0) {
            if (this.address >= 0) {
                this.hub.storage.addMark(other.address);
                other.address = -1;
                if (guard_ != 0) {
                    this.address = other.address;
                }
            } else {
                this.address = other.address;
            }
        }
        if (other.childCount == 1 && other.low == other.pivot) {
            absorb(other.onlyChild);
            return;
        }
        if (!other.dirty) {
            this.dataLength = other.dataLength;
            this.dataOffset = other.dataOffset;
            this.data = other.data;
        }
        this.childCount = other.childCount;
        this.dirty = other.dirty;
        this.flagBit = other.flagBit;
        this.low = other.low;
        this.high = other.high;
        this.onlyChild = other.onlyChild;
        this.children = other.children;
        if (this.childCount == 1) {
            this.onlyChild.parent = this;
            if (guard_ == 0) {
                return;
            }
        }
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = first;
        while (slot <= last) {
            if (this.children[slot] != null) {
                this.children[slot].parent = this;
            }
            slot++;
            if (guard_ != 0) {
                break;
            }
        }
    }

    /**
     * Writes the tree rooted here as one page inside a storage transaction. It opens the hub if
     * needed, allocates a page for a new node and runs layout, then writes a size prefix and the
     * encoding; writeTo stores any spilled descendants on their own pages along the way. A clean
     * node is skipped.
     */
    void save() throws IOException {
        if (!this.dirty) {
            return;
        }
        if (this.hub.storage.connection == null) {
            this.hub.open();
        }
        this.hub.storage.begin();
        if (this.address < 0) {
            this.address = this.hub.storage.allocate();
        }
        layout();
        byte[] page = new byte[8192];
        writeTo(page, PN.writeSize(this.dataLength, page, 0));
        // On page 0 a fixed address value is appended after the content when there is room for it.
        if (this.address == 0) {
            IntHolder sizeHolder = new IntHolder(0);
            int end = PN.readSize(page, 0, sizeHolder) + sizeHolder.value;
            if (end + 3 < 8192) {
                PN.writeAddress(3030000, page, end);
            }
        }
        this.hub.storage.writePage(page, this.address);
        this.hub.storage.commit();
    }

    /**
     * Serialises this node into target at offset and repoints data at target, so the node is clean
     * and readable from there. A node that still holds its previous encoding (dataOffset above 0)
     * is copied as it is; otherwise the header made by layout is copied and the children follow.
     * layout must run first, since it fixed every size used here.
     */
    void writeTo(byte[] target, int offset) throws IOException {
        int guard_ = guard;
        if (this.childCount == 0) {
            return;
        }
        if (this.dataOffset > 0) {
            System.arraycopy(this.data, this.dataOffset, target, offset, this.dataLength);
            this.data = target;
            this.dataOffset = offset;
            return;
        }
        System.arraycopy(this.data, 0, target, offset, this.data.length);
        this.dataOffset = offset;
        int pos = offset + this.data.length;
        this.data = target;
        if (this.childCount == 1 && this.prefix == null) {
            TreeNode tail = this.onlyChild;
            int value;
            // Skips the inner levels of a packed chain, which layout left with dataLength 0, down
            // to the node whose content follows the chain bytes.
            while (true) {
                if (tail.childCount == 1) {
                    value = tail.dataLength;
                    if (guard_ != 0) {
                        break;
                    }
                    if (value == 0) {
                        tail.dirty = false;
                        tail = tail.onlyChild;
                        if (guard_ == 0) {
                            continue;
                        }
                    }
                }
                value = tail.address;
                break;
            }
            // A paged tail is written to its own page and only its address follows. An inline
            // tail's bytes follow directly with no size prefix, as readHeader expects.
            if (value >= 0) {
                tail.storePage();
                PN.writeAddress(tail.address, target, pos);
                if (guard_ != 0) {
                    tail.writeTo(target, pos);
                }
            } else {
                tail.writeTo(target, pos);
            }
            this.dirty = false;
            return;
        }
        if (this.prefix != null) {
            pos = this.prefix.writeEntry(target, pos);
        }
        if (this.childCount == 1) {
            this.onlyChild.writeEntry(target, pos);
            this.dirty = false;
            return;
        }
        int first = this.low & 31;
        int last = this.high & 31;
        int slot = first;
        TreeNode node;
        while (true) {
            if (slot <= last) {
                TreeNode child = this.children[slot];
                node = child;
                if (guard_ != 0) {
                    break;
                }
                if (node != null || guard_ != 0) {
                    pos = child.writeEntry(target, pos);
                }
                slot++;
                if (guard_ == 0) {
                    continue;
                }
            }
            node = this;
            break;
        }
        node.dirty = false;
    }

    /**
     * Writes one size-prefixed child entry and returns the position after it: a paged child as
     * size 4 plus its address once its page is stored, an inline child as its dataLength bytes.
     */
    int writeEntry(byte[] target, int pos) throws IOException {
        if (this.address >= 0) {
            int start = PN.writeSize(4, target, pos);
            storePage();
            pos = PN.writeAddress(this.address, target, start);
            if (guard == 0) {
                return pos;
            }
        }
        int start = PN.writeSize(this.dataLength, target, pos);
        writeTo(target, start);
        pos = start + this.dataLength;
        return pos;
    }

    /**
     * Writes a dirty paged node to its own 8192-byte page, allocating one when address is 0.
     */
    void storePage() throws IOException {
        if (!this.dirty) {
            return;
        }
        if (this.address == 0) {
            this.address = this.hub.storage.allocate();
        }
        byte[] page = new byte[8192];
        writeTo(page, PN.writeSize(this.dataLength, page, 0));
        this.hub.storage.writePage(page, this.address);
    }

    /**
     * Drops the decoded children so the next readHeader rebuilds them from data; data must still
     * hold a valid encoding.
     */
    void unload() {
        this.childCount = -1;
        this.onlyChild = null;
        this.children = null;
    }

    /**
     * For the hub's root node, saves the whole tree and unloads its children to free memory. For
     * any other node, flushes its slot range through flushRange. Returns false for an empty or
     * undecoded node.
     */
    boolean commit() throws IOException {
        if (this.childCount <= 0) {
            return false;
        }
        int first = this.low & 31;
        int last = this.high & 31;
        if (this != this.hub.node) {
            return flushRange(first, last);
        }
        save();
        if (this.childCount == 1) {
            this.onlyChild.unload();
            return true;
        }
        int slot = first;
        while (slot <= last) {
            if (this.children[slot] != null) {
                this.children[slot].unload();
            }
            slot++;
            if (guard != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Writes and unloads the children in slots from..to. A clean node just releases them. A dirty
     * node is first laid out inside a storage transaction, making sure the hub root has a page,
     * and then each child in the range is released. Returns false when the node is empty or the
     * range misses low..high.
     */
    boolean flushRange(int from, int to) throws IOException {
        int guard_ = guard;
        if (this.childCount > 0 && from <= (this.high & 31) && to >= (this.low & 31)) {
            if (!this.dirty) {
                if (this.childCount == 1) {
                    this.onlyChild.release();
                    if (guard_ == 0) {
                        return true;
                    }
                }
                int slot = from;
                while (slot <= to) {
                    if (this.children[slot] != null || guard_ != 0) {
                        this.children[slot].release();
                    }
                    slot++;
                    if (guard_ != 0) {
                        break;
                    }
                }
                return true;
            }
            if (this.hub.storage.connection == null) {
                this.hub.open();
            }
            this.hub.storage.begin();
            if (this.hub.node.address < 0) {
                this.hub.node.address = this.hub.storage.allocate();
            }
            layout();
            if (this.childCount == 1) {
                TreeNode stored = this.onlyChild.firstWithData();
                if (stored == null) {
                    this.hub.storage.commit();
                    return true;
                }
                stored.release();
                if (guard_ == 0) {
                    this.hub.storage.commit();
                    return true;
                }
            }
            int slot = from;
            TreeNode node;
            while (slot <= to) {
                node = this.children[slot];
                if (guard_ != 0) {
                    node.hub.storage.commit();
                    return true;
                }
                if (node != null || guard_ != 0) {
                    this.children[slot].release();
                }
                slot++;
                if (guard_ != 0) {
                    break;
                }
            }
            this.hub.storage.commit();
            return true;
        }
        return false;
    }

    /**
     * Walks the only-child chain to the first node with encoded bytes, passing packed chain
     * levels; null if there is none.
     */
    TreeNode firstWithData() {
        TreeNode node = this;
        while (node.dataLength == 0) {
            node = node.onlyChild;
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Encodes a dirty node, then unloads it. A paged node goes to its page. An inline node is
     * encoded into a private buffer just large enough, so it keeps a compact copy it can decode
     * from later.
     */
    void release() throws IOException {
        if (this.dirty) {
            byte[] page;
            if (this.address >= 0) {
                if (this.address == 0) {
                    this.address = this.hub.storage.allocate();
                }
                page = new byte[8192];
                if (guard != 0) {
                    page = new byte[this.dataLength + 2];
                }
            } else {
                page = new byte[this.dataLength + 2];
            }
            writeTo(page, PN.writeSize(this.dataLength, page, 0));
            if (this.address >= 0) {
                this.hub.storage.writePage(page, this.address);
            }
        }
        unload();
    }

    /**
     * Turns a dirty paged node into an undecoded reference. Its children are dropped and data
     * becomes the encoded page address, so the next readHeader loads that page again. Returns
     * false for clean or inline nodes.
     */
    boolean detachStorage() throws IOException {
        if (!this.dirty) {
            return false;
        }
        if (this.address < 0) {
            return false;
        }
        this.dirty = false;
        unload();
        this.data = new byte[4];
        this.dataOffset = 0;
        this.dataLength = PN.writeAddress(this.address, this.data, 0);
        this.address = -1;
        return true;
    }

    /**
     * Resets to an empty, clean, inline node without handing back any page.
     */
    boolean clearAll() throws IOException {
        unload();
        this.childCount = 0;
        this.data = null;
        this.dataOffset = 0;
        this.dataLength = 0;
        this.address = -1;
        this.dirty = false;
        return true;
    }

    /**
     * Starts an ordered search at the trace's position. It descends along the marks as find does,
     * and once the path runs out or a step is missing it continues with nextMatch from the node
     * reached. An empty starting node throws IndexOutOfBoundsException.
     */
    TreeNode nextMatchAt(int limit, int mode, TreeNode stop, Trace trace) throws IOException {
        if (readHeader() == 0) {
            throw new IndexOutOfBoundsException(decode(""));
        }
        if (trace.next == null) {
            return nextMatch(limit, mode, stop);
        }
        int bit = trace.next.mark & 32;
        if (this.flagBit < bit) {
            if (this.pivot != trace.next.mark) {
                return nextMatch(limit, mode, stop);
            }
            return nextMatchAt(limit, mode, stop, trace.next);
        }
        TreeNode child;
        if (this.flagBit > bit) {
            child = childAt(this.pivot);
            if (guard != 0) {
                child = childAt(trace.next.mark);
            }
        } else {
            child = childAt(trace.next.mark);
        }
        if (child == null) {
            return nextMatch(limit, mode, stop);
        }
        if (trace.next.mark == 37 && trace.next.next != null) {
            // numbers under one name are padded with leading 0 digits, as in find
            int have = child.countPrefix();
            int want = countLowMarks(trace.next);
            TreeNode deeper = have < want ? null : child.descendFirst(have - want);
            if (deeper == null) {
                return child.nextMatch(limit, mode, stop);
            }
            child = deeper;
        }
        return child.nextMatchAt(limit, mode, stop, trace.next);
    }

    /**
     * Finds the next node in key order that accepts limit and mode. When low is within limit it
     * tries the lowest child, descending while children are not accepted. Otherwise it climbs
     * towards stop and, at each ancestor with several children, tries the siblings after the
     * current slot up to the smaller of high and limit. Returns null on reaching stop.
     */
    TreeNode nextMatch(int limit, int mode, TreeNode stop) throws IOException {
        int guard_ = guard;
        TreeNode node;
        if (this.low <= limit) {
            if (this.childCount == 1) {
                node = this.onlyChild;
                if (guard_ != 0) {
                    node = this.children[this.low & 31];
                }
            } else {
                node = this.children[this.low & 31];
            }
            if (node.readHeader() != 0) {
                if (node.accepts(limit, mode)) {
                    return node;
                }
                return node.nextMatch(limit, mode, stop);
            }
        } else {
            node = this;
        }
        // climb towards stop, trying the next sibling at each level
        outer: while (true) {
            TreeNode current = node;
            inner: while (current != stop) {
                // The slot of the node being left marks where the sibling scan resumes in the
                // parent.
                int slot = node.key & 31;
                node = node.parent;
                if (node.childCount <= 1) {
                    continue outer;
                }
                int end;
                if (node.high > limit) {
                    end = limit & 31;
                    if (guard_ != 0) {
                        end = node.high & 31;
                    }
                } else {
                    end = node.high & 31;
                }
                while (++slot <= end) {
                    current = node.children[slot];
                    if (guard_ != 0) {
                        continue inner;
                    }
                    if (current == null && guard_ == 0) {
                        continue;
                    }
                    TreeNode sibling = node.children[slot];
                    if (sibling.readHeader() == 0) {
                        continue;
                    }
                    if (sibling.accepts(limit, mode)) {
                        return sibling;
                    }
                    return sibling.nextMatch(limit, mode, stop);
                }
                continue outer;
            }
            return null;
        }
    }

    /**
     * Descends along the greatest keys not above value. At each level it takes the highest
     * occupied slot at or below value, or the highest child when every key is at most value.
     * Returns this once even the lowest key is above value, and null if the chosen child is empty.
     */
    TreeNode floorNode(int value) throws IOException {
        int guard_ = guard;
        if (this.low > value) {
            return this;
        }
        int first = this.low & 31;
        TreeNode found;
        TreeNode checked;
        picked: {
            scanned: {
                if (this.high > value) {
                    found = null;
                    int slot = value & 31;
                    do {
                        if (slot < first) {
                            break scanned;
                        }
                        found = this.children[slot];
                        checked = found;
                        if (guard_ != 0) {
                            break picked;
                        }
                        if (checked != null && guard_ == 0) {
                            break scanned;
                        }
                        slot--;
                    } while (guard_ == 0);
                }
                if (this.childCount == 1) {
                    found = this.onlyChild;
                    if (guard_ != 0) {
                        found = this.children[this.high & 31];
                    }
                } else {
                    found = this.children[this.high & 31];
                }
            }
            checked = found;
        }
        if (checked.readHeader() == 0) {
            return null;
        }
        return found.floorNode(value);
    }

    /**
     * Removes a chain of empty nodes going upward. Each empty node gives its page back and is
     * removed from its parent, until a non-empty node or the root is reached, and that node is
     * returned.
     */
    TreeNode climbEmpty() throws IOException {
        int guard_ = guard;
        TreeNode node = this;
        TreeNode up;
        while (node.childCount == 0) {
            up = node.parent;
            if (guard_ != 0) {
                return up;
            }
            if (up == null) {
                break;
            }
            if (node.address >= 0) {
                this.hub.storage.addMark(node.address);
                node.address = -1;
            }
            int nodeKey = node.key;
            node = node.parent;
            node.removeChild(nodeKey);
            if (guard_ != 0) {
                break;
            }
        }
        return node;
    }

    /**
     * False only when both nodes are non-empty low-half nodes with different pivots; every other
     * case is true.
     */
    boolean sameLeaf(TreeNode other) throws IOException {
        if (readHeader() != 0 && other.readHeader() != 0) {
            if (this.flagBit == 0 && other.flagBit == 0 && this.pivot != other.pivot) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns this when sameLeaf holds, otherwise a new empty child stored under other's pivot.
     */
    TreeNode mergeWith(TreeNode other) throws IOException {
        if (sameLeaf(other)) {
            return this;
        }
        TreeNode node = new TreeNode();
        putChild(other.pivot, node);
        return node;
    }

    /**
     * Locates the node for trace, with category also serving as the highest mark find accepts,
     * then runs a HubOperation query alone or paired with other. A null trace, or one with no
     * marks, queries this node.
     */
    TreeNode getLink(Trace trace, TreeNode other, int category, int sense, int otherSense, int resolution, int otherResolution, boolean complete, boolean otherComplete) throws IOException {
        if (!isPresent()) {
            return null;
        }
        TreeNode start;
        located: {
            if (trace == null || trace.next == null) {
                start = this;
                if (guard == 0) {
                    break located;
                }
            }
            start = find(trace, category);
            if (start == null) {
                return null;
            }
        }
        if (other == null) {
            return start.queryNode(category, otherResolution);
        }
        return start.queryPair(other, category, sense, otherSense, resolution, otherResolution, complete, otherComplete);
    }

    /**
     * Like getLink but only tests presence; with no other node, finding the path is enough.
     */
    boolean hasLink(Trace trace, TreeNode other, int category, int sense, int otherSense, int resolution) throws IOException {
        if (!isPresent()) {
            return false;
        }
        TreeNode start;
        located: {
            if (trace == null || trace.next == null) {
                start = this;
                if (guard == 0) {
                    break located;
                }
            }
            start = find(trace, category);
            if (start == null) {
                return false;
            }
        }
        if (other == null) {
            return true;
        }
        return start.testPair(other, category, sense, otherSense, resolution);
    }

    /**
     * Builds the trace's path, then adds the terminator key 59 when other is null, or a pairing
     * through PairMatch otherwise.
     */
    boolean addLink(Trace trace, TreeNode other, int category, int sense, int resolution) throws IOException {
        readHeader();
        TreeNode start;
        if (trace == null || trace.next == null) {
            start = this;
            if (guard != 0) {
                start = insertPath(trace);
            }
        } else {
            start = insertPath(trace);
        }
        if (other == null) {
            return start.insertTerminator();
        }
        return start.addPair(other, category, sense, resolution);
    }

    /**
     * Removes everything for category, or the single pairing with other, at the trace's node. It
     * then removes the path if that node became empty, and frees this node's page if it is empty
     * too.
     */
    boolean removeLink(Trace trace, TreeNode other, int category, int sense, int resolution) throws IOException {
        int guard_ = guard;
        if (!isPresent()) {
            return false;
        }
        TreeNode start;
        located: {
            if (trace == null || trace.next == null) {
                start = this;
                if (guard_ == 0) {
                    break located;
                }
            }
            start = find(trace);
            if (start == null) {
                return false;
            }
        }
        boolean removed;
        if (other == null) {
            removed = start.removeAll(category, resolution);
            if (guard_ != 0) {
                removed = start.removePair(other, category, sense, resolution);
            }
        } else {
            removed = start.removePair(other, category, sense, resolution);
        }
        if (start.childCount == 0 && trace != null) {
            removePath(trace);
        }
        if (this.childCount == 0 && this.address >= 0) {
            this.hub.storage.addMark(this.address);
            this.address = -1;
        }
        return removed;
    }

    /**
     * Returns the child at value only when that child has children of its own.
     */
    TreeNode nodeAt(int value) throws IOException {
        if (!hasPresentChild(value)) {
            return null;
        }
        return childAt(value);
    }

    TreeNode getLinkAt(int value, Trace trace, TreeNode other, int category, int sense, int otherSense, int resolution, int otherResolution, boolean complete, boolean otherComplete) throws IOException {
        TreeNode child = nodeAt(value);
        if (child == null) {
            return null;
        }
        return child.getLink(trace, other, category, sense, otherSense, resolution, otherResolution, complete, otherComplete);
    }

    /**
     * True when the lowest key is at most value.
     */
    boolean startsBy(int value) throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        return this.low <= value;
    }

    /**
     * Key 59 is the terminator that insertTerminator adds at the end of a stored path.
     */
    boolean hasTerminal() throws IOException {
        return hasEdge(59);
    }

    /**
     * True when some key exceeds value; for value 59 also when the terminator key 59 itself
     * exists.
     */
    boolean extendsBeyond(int value) throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        return this.high > value || value == 59 && hasEdge(59);
    }

    /**
     * Rejects a value above high, then requires the looked-up child to be non-empty.
     */
    boolean hasPresentChild(int value) throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        if (this.high < value) {
            return false;
        }
        TreeNode child = childAt(value);
        if (child != null && child.readHeader() != 0) {
            return true;
        }
        return false;
    }

    /**
     * True when a non-empty child has a key from 56 to 62. A single child counts when it is
     * non-empty and high is at least 56.
     */
    boolean hasConnectChild() throws IOException {
        if (readHeader() == 0) {
            return false;
        }
        if (this.high < 56) {
            return false;
        }
        if (this.childCount > 1) {
            int value = 56;
            do {
                if (value > 62) {
                    return false;
                }
                TreeNode child = this.children[value & 31];
                if (child != null && child.readHeader() != 0) {
                    return true;
                }
                value++;
            } while (guard == 0);
        }
        return this.onlyChild.readHeader() != 0;
    }

    boolean hasLinkAt(int value, Trace trace, TreeNode other, int category, int sense, int otherSense, int resolution) throws IOException {
        TreeNode child = nodeAt(value);
        if (child == null) {
            return false;
        }
        return child.hasLink(trace, other, category, sense, otherSense, resolution);
    }

    /**
     * Adds key 59 only once; false if it is already present.
     */
    boolean insertTerminator() throws IOException {
        if (hasTerminal()) {
            return false;
        }
        insertChildNode(59, new TreeNode());
        markDirty();
        return true;
    }

    /**
     * Creates the child at value when missing, then adds the link below it.
     */
    boolean addLinkAt(int value, Trace trace, TreeNode other, int category, int sense, int resolution) throws IOException {
        TreeNode child = findChild(value);
        if (child == null) {
            child = new TreeNode();
            insertChildNode(value, child);
        }
        return child.addLink(trace, other, category, sense, resolution);
    }

    /**
     * Empties and unlinks the key-59 child, freeing its page.
     */
    boolean removeTerminator() throws IOException {
        if (!hasTerminal()) {
            return false;
        }
        TreeNode child = childAt(59);
        if (child.readHeader() != 0) {
            child.clearNode();
            if (child.address >= 0) {
                this.hub.storage.addMark(child.address);
                child.address = -1;
            }
        }
        dropChild(59);
        markDirty();
        return true;
    }

    /**
     * Clears every child with a key of 56 or more. The key-59 slot (27) is emptied but kept, so
     * high becomes 59 when it existed. Other cleared slots are removed, and low, high and the
     * single-child form are repaired afterwards. Returns whether anything changed.
     */
    boolean pruneHigh() throws IOException {
        int guard_ = guard;
        boolean changed = false;
        if (readHeader() != 0 && this.high >= 56) {
            if (this.childCount == 1) {
                TreeNode child = childAt(this.high);
                boolean cleared = child.clearNode();
                if (child.address >= 0) {
                    this.hub.storage.addMark(child.address);
                    child.address = -1;
                }
                if (this.high != 59) {
                    return removeChild(this.high);
                }
                return cleared;
            }
            int first;
            // With keys below 56 present, only slots 24 and up (keys 56..63) are cleared;
            // otherwise the whole node is, and low is reset so it is rebuilt below.
            if (this.low < 56) {
                first = 24;
                if (guard_ != 0) {
                    this.low = 0;
                    first = this.low & 31;
                }
            } else {
                this.low = 0;
                first = this.low & 31;
            }
            int last = this.high & 31;
            int keep = 27;
            this.high = 0;
            int slot = first;
            TreeNode node;
            while (true) {
                if (slot <= last) {
                    TreeNode child = this.children[slot];
                    node = child;
                    if (guard_ != 0) {
                        break;
                    }
                    if (node != null || guard_ != 0) {
                        changed |= child.clearNode();
                        if (child.address >= 0) {
                            this.hub.storage.addMark(child.address);
                            child.address = -1;
                        }
                        if (slot == keep) {
                            this.high = 59;
                            if (guard_ != 0) {
                                this.childCount--;
                                this.children[slot] = null;
                                changed = true;
                            }
                        } else {
                            this.childCount--;
                            this.children[slot] = null;
                            changed = true;
                        }
                    }
                    slot++;
                    if (guard_ == 0) {
                        continue;
                    }
                }
                node = this;
                break;
            }
            if (node.childCount == 0) {
                this.children = null;
                return changed;
            }
            if (this.childCount == 1) {
                if (this.low == 0) {
                    this.low = this.high;
                    if (guard_ != 0) {
                        this.high = this.low;
                    }
                } else {
                    this.high = this.low;
                }
                this.onlyChild = this.children[this.high & 31];
                this.children = null;
                return changed;
            }
            if (this.high != 0) {
                return changed;
            }
            int below = first - 1;
            while (this.children[below] == null) {
                below--;
                if (guard_ != 0) {
                    return changed;
                }
            }
            // No key 59 remained, so the new high is the highest occupied slot below 24, in the
            // high half.
            this.high = 0x20 | below;
            return changed;
        }
        return false;
    }

    /**
     * Empties the child at value and frees its page. The child is unlinked unless it is key 59,
     * which stays as an empty terminator.
     */
    boolean removeKey(int value) throws IOException {
        TreeNode child = nodeAt(value);
        if (child == null) {
            return false;
        }
        child.clearNode();
        if (child.address >= 0) {
            this.hub.storage.addMark(child.address);
            child.address = -1;
        }
        if (value != 59) {
            return removeChild(value);
        }
        return true;
    }

    /**
     * Removes the link inside the child at value, then drops that child once it is empty, except
     * for key 59.
     */
    boolean removeLinkAt(int value, Trace trace, TreeNode other, int category, int sense, int resolution) throws IOException {
        TreeNode child = nodeAt(value);
        if (child == null) {
            return false;
        }
        child.removeLink(trace, other, category, sense, resolution);
        if (child.childCount == 0 && value != 59) {
            removeChild(value);
        }
        return true;
    }

    /**
     * Follows the only-child chain down to the first node that branches or has a key above value.
     */
    TreeNode findSuffix(int value) throws IOException {
        if (!extendsBeyond(value) && this.childCount <= 1) {
            if (this.childCount == 0) {
                return null;
            }
            return this.onlyChild.findSuffix(value);
        }
        return this;
    }

    /**
     * Adds one to weight at each node from here upward that has key 57 or more, or is the root,
     * and drops its cached prefix so layout rebuilds it. The walk continues upward while the key
     * is at most 57, so a key-57 node both counts and passes on. prefixWeight first restores a
     * weight held only in encoded form.
     */
    void raiseWeight() {
        if (this.key >= 57 || this.parent == null) {
            prefixWeight();
            this.prefix = null;
            this.weight += 1L;
        }
        if (this.key <= 57 && this.parent != null) {
            this.parent.raiseWeight();
        }
    }

    /**
     * Mirror of raiseWeight, subtracting one at the same nodes.
     */
    void lowerWeight() {
        if (this.key >= 57 || this.parent == null) {
            prefixWeight();
            this.prefix = null;
            this.weight -= 1L;
        }
        if (this.key <= 57 && this.parent != null) {
            this.parent.lowerWeight();
        }
    }

    /**
     * Returns weight, reading it back from the prefix chain when only the encoded form is loaded.
     * Each level below the prefix adds five bits, with the first level most significant. Example:
     * levels 1 then 3 give 1 << 5 | 3 = 35. An IOException gives -1.
     */
    long prefixWeight() {
        if (this.weight > 0) {
            return this.weight;
        }
        if (this.prefix == null) {
            return 0L;
        }
        TreeNode node = this.prefix;
        TreeNode owner;
        decoded: {
            try {
                // the prefix chain stores the weight five bits per level
                while (node.readHeader() != 0) {
                    node = node.onlyChild;
                    owner = this;
                    if (guard != 0) {
                        break decoded;
                    }
                    owner.weight = this.weight << 5 | node.key;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1L;
            }
            owner = this;
        }
        return owner.weight;
    }

    /**
     * Prints this node's path and subtree to standard output.
     */
    void dump() throws IOException {
        dump(new PrintWriter(System.out));
    }

    /**
     * Writes a header string, the path from the root, then the subtree limited to 1000 characters.
     */
    void dump(PrintWriter writer) throws IOException {
        writer.print(decode(""));
        printPath(writer);
        writer.println();
        printTree(writer, 0, 1000);
        writer.println();
        writer.flush();
    }

    /**
     * Prints the keys from the root down to this node separated by colons, for example 35:40:3.
     */
    void printPath(PrintWriter writer) throws IOException {
        if (this.parent != null) {
            this.parent.printPath(writer);
            writer.print(':');
        }
        writer.print(this.key);
    }

    /**
     * Prints the subtree as key:child, with further siblings on new lines indented to the parent's
     * column. It stops once column passes 80 or budget, the characters left, is used up, and
     * returns the remaining budget.
     */
    int printTree(PrintWriter writer, int column, int budget) throws IOException {
        int guard_ = guard;
        int first = this.low & 31;
        int last = this.high & 31;
        if (column <= 80 && budget > 0) {
            String label = String.valueOf(this.key);
            if (column != 0) {
                writer.print(label);
                column += label.length();
                budget -= label.length();
            }
            if (readHeader() <= 0) {
                return budget;
            }
            writer.print(':');
            column++;
            budget--;
            int firstLine = 1;
            if (this.onlyChild != null) {
                budget = this.onlyChild.printTree(writer, column, budget);
                if (guard_ == 0) {
                    return budget;
                }
            }
            int slot = first;
            while (slot <= last) {
                if (this.children[slot] != null || guard_ != 0) {
                    if (firstLine != 0) {
                        firstLine = 0;
                        if (guard_ != 0) {
                            budget = newLine(writer, column, budget);
                        }
                    } else {
                        budget = newLine(writer, column, budget);
                    }
                    budget = this.children[slot].printTree(writer, column, budget);
                }
                slot++;
                if (guard_ != 0) {
                    break;
                }
            }
            return budget;
        }
        return budget;
    }

    /**
     * Starts a new line indented to column and charges the indentation against budget.
     */
    int newLine(PrintWriter writer, int column, int budget) throws IOException {
        writer.println();
        int left = budget - column;
        int count = 0;
        while (count < column) {
            writer.print(' ');
            count++;
            if (guard != 0) {
                break;
            }
        }
        return left;
    }

    /**
     * Returns the first node on the only-child chain with a key above 57. Failing that, it returns
     * the deepest chain node whose only key is 57, or null if there is neither.
     */
    TreeNode findLinked() throws IOException {
        if (extendsBeyond(57)) {
            return this;
        }
        if (this.childCount == 1) {
            TreeNode found = this.onlyChild.findLinked();
            if (found == null && hasChild(57)) {
                return this;
            }
            return found;
        }
        return null;
    }

    /**
     * Compares the normalised paths of two nodes: 0 for the same node or equal paths, -1 for
     * different hub files or disagreeing paths, and 1 or 2 depending on whether Trace.equals
     * leaves a remainder for the other side. Different hub objects count as one file when both
     * absolute paths are non-empty and equal.
     */
    int relation(TreeNode other) {
        if (this == other) {
            return 0;
        }
        if (this.hub != other.hub) {
            String path = this.hub.getAbsolutePath();
            String otherPath = other.hub.getAbsolutePath();
            if (path.length() == 0 || otherPath.length() == 0) {
                return -1;
            }
            if (!path.equals(otherPath)) {
                return -1;
            }
        }
        Trace trace = toTrace();
        Trace otherTrace = other.toTrace();
        Concept.normal(trace);
        Concept.normal(otherTrace);
        Trace rest = new Trace();
        Trace otherRest = new Trace();
        if (!trace.equals(otherTrace, rest, otherRest)) {
            return -1;
        }
        if (rest.next == otherRest.next) {
            return 0;
        }
        if (otherRest.next != null) {
            return 1;
        }
        return 2;
    }

    Trace toTrace() {
        return toTraceUntil(null);
    }

    /**
     * Builds the trace of keys from just below stop down to this node by prepending each key while
     * walking up, so the result starts with an empty head, as find expects. If the first key is a
     * low one, stop's pivot is prepended so the path starts in the high half.
     */
    Trace toTraceUntil(TreeNode stop) {
        int guard_ = guard;
        Trace trace = new Trace();
        TreeNode node = this;
        while (node != stop) {
            trace.mark = node.key;
            node = node.parent;
            Trace tail = trace;
            trace = new Trace();
            trace.next = tail;
            if (guard_ != 0) {
                return trace;
            }
        }
        if (trace.next != null && trace.next.mark <= 31) {
            trace.mark = node.pivot;
            Trace tail = trace;
            trace = new Trace();
            trace.next = tail;
        }
        Concept.normal(trace);
        return trace;
    }

    /**
     * Each wrapper from here on constructs an operation object for this node and returns one of
     * its result fields.
     */
    TreeNode queryNode(int category, int resolution) throws IOException {
        return new HubOperation(this, category, resolution).node;
    }

    TreeNode queryPair(TreeNode other, int category, int sense, int otherSense, int resolution, int otherResolution, boolean complete, boolean otherComplete) throws IOException {
        return new HubOperation(this, other, category, sense, otherSense, resolution, otherResolution, complete, otherComplete).node;
    }

    boolean testPair(TreeNode other, int category, int sense, int otherSense, int resolution) throws IOException {
        return new TypedMatch(this, other, category, sense, otherSense, resolution).matched;
    }

    boolean addPair(TreeNode other, int category, int sense, int resolution) throws IOException {
        return new PairMatch(this, other, category, sense, resolution).active;
    }

    boolean removeAll(int category, int resolution) throws IOException {
        return new RemoveOperation(this, category, resolution).done;
    }

    boolean removePair(TreeNode other, int category, int sense, int resolution) throws IOException {
        return new RemoveOperation(this, other, category, sense, resolution).done;
    }

    TreeNode listNode(int category, int resolution, DataList list) throws IOException {
        return new TraceNodeOperation(this, category, resolution, list).node;
    }

    /**
     * A resulting node with no children is reported as null.
     */
    TreeNode listPairNode(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        TraceNodeOperation query = new TraceNodeOperation(this, other, category, sense, resolution, list);
        if (query.node.childCount == 0) {
            return null;
        }
        return query.node;
    }

    DataList collect(int category, int resolution, DataList list) throws IOException {
        return new ListCopyOperation(this, category, resolution, list).copies;
    }

    DataList collectPair(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        return new ListCopyOperation(this, other, category, sense, resolution, list).copies;
    }

    boolean listInsert(int category, int resolution, DataList list) throws IOException {
        return new ListAssociation(this, category, resolution, list).changed;
    }

    boolean listInsertPair(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        return new ListAssociation(this, other, category, sense, resolution, list).changed;
    }

    boolean listRemove(int category, int resolution, DataList list) throws IOException {
        return new TraceOperation(this, category, resolution, list).changed;
    }

    boolean listRemovePair(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        return new TraceOperation(this, other, category, sense, resolution, list).changed;
    }

    boolean addPairWithList(TreeNode other, int category, int resolution, DataList list) throws IOException {
        return new ListPairMatch(this, other, category, resolution, list).changed;
    }

    boolean listCheck(int category, int resolution, DataList list) throws IOException {
        return new ListMatch(this, category, resolution, list).changed;
    }

    boolean listCheckPair(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        return new ListMatch(this, other, category, sense, resolution, list).changed;
    }

    TreeNode listLocate(int category, int resolution, DataList list) throws IOException {
        return new ListOperation(this, category, resolution, list).node;
    }

    TreeNode listLocatePair(TreeNode other, int category, int sense, int resolution, DataList list) throws IOException {
        return new ListOperation(this, other, category, sense, resolution, list).node;
    }

    long count(int category, int resolution) throws IOException {
        return new CountOperation(this, category, resolution).count;
    }

    long countPair(TreeNode other, int category, int sense, int resolution) throws IOException {
        return new CountOperation(this, other, category, sense, resolution).count;
    }

    boolean sweep(boolean extend) throws IOException {
        return new SweepOperation(extend, this).changed;
    }

    boolean sweepPair(boolean extend, TreeNode other, int category, int sense) throws IOException {
        return new SweepOperation(extend, this, other, category, sense).changed;
    }

    /**
     * Same checks as accepts, except that the final acceptance also needs flag bit 0x40.
     */
    boolean acceptsFlagged(int limit, int flags, int mode) throws IOException {
        if (!extendsBeyond(56)) {
            return false;
        }
        if (mode == -1) {
            return true;
        }
        if (!extendsBeyond(limit)) {
            return false;
        }
        if (limit == 56) {
            return true;
        }
        if (hasPresentChild(57)) {
            if (mode == 0) {
                return true;
            }
            return false;
        }
        if ((flags & 0x40) != 0) {
            return true;
        }
        return false;
    }

    boolean bothAccept(TreeNode other, int limit, int flags, int mode) throws IOException {
        if (!accepts(limit, mode)) {
            return false;
        }
        if (!other.accepts(limit, mode)) {
            return false;
        }
        return reaches(other, limit, flags, mode);
    }

    /**
     * Needs a key above 56. Mode -1 accepts any such node. Otherwise a key above limit is
     * required, and limit 56 then suffices. A present key-57 child restricts acceptance to mode 0;
     * without one, the node is accepted.
     */
    public boolean accepts(int limit, int mode) throws IOException {
        if (!extendsBeyond(56)) {
            return false;
        }
        if (mode == -1) {
            return true;
        }
        if (!extendsBeyond(limit)) {
            return false;
        }
        if (limit == 56) {
            return true;
        }
        if (hasPresentChild(57)) {
            if (mode == 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * True when limit is 56, flag bit 0x40 is set or mode is -1; otherwise the answer comes from
     * isLinked.
     */
    boolean reaches(TreeNode other, int limit, int flags, int mode) throws IOException {
        if (limit == 56) {
            return true;
        }
        if ((flags & 0x40) != 0) {
            return true;
        }
        if (mode == -1) {
            return true;
        }
        return isLinked(other, flags);
    }

    /**
     * True when other has a non-empty key-57 child or flag bit 0x40 is set.
     */
    public boolean isLinked(TreeNode other, int flags) throws IOException {
        if (other.hasPresentChild(57)) {
            return true;
        }
        if ((flags & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Both nodes must accept first. A side whose flags have 57 in their low six bits needs the
     * reaches test that uses those flags; with both sides at 57 both directions must hold, and
     * with neither, one direction suffices.
     */
    boolean mutual(TreeNode other, int limit, int flags, int otherFlags, int mode, int otherMode) throws IOException {
        if (other.accepts(limit, otherMode) && accepts(limit, mode)) {
            if ((otherFlags & 0x3f) == 57 && (flags & 0x3f) == 57) {
                return reaches(other, limit, otherFlags, otherMode) && other.reaches(this, limit, flags, mode);
            }
            if ((otherFlags & 0x3f) == 57) {
                return reaches(other, limit, otherFlags, otherMode);
            }
            if ((flags & 0x3f) == 57) {
                return other.reaches(this, limit, flags, mode);
            }
            return reaches(other, limit, otherFlags, otherMode) || other.reaches(this, limit, flags, mode);
        }
        return false;
    }

    /**
     * Walks the trace like find but returns the deepest node reached instead of null when the path
     * stops early. Number alignment after key 37 works as in find, except that missing zero levels
     * give null.
     */
    TreeNode descendTrace(Trace trace) throws IOException {
        int guard_ = guard;
        TreeNode node = this;
        Trace next = trace.next;
        while (next != null) {
            TreeNode current = node;
            if (guard_ != 0) {
                return current;
            }
            if (current.readHeader() == 0) {
                return node;
            }
            TreeNode child = node.findChild(next.mark);
            if (child == null) {
                return node;
            }
            node = child;
            if (next.mark == 37 && next.next != null) {
                int have = node.countPrefix();
                int want = countLowMarks(next);
                if (have < want) {
                    next = skipMarks(next, want - have);
                    if (next == null) {
                        return node;
                    }
                } else if (have > want) {
                    TreeNode deeper = node.descendFirst(have - want);
                    if (deeper == null) {
                        return null;
                    }
                    node = deeper;
                }
            }
            next = next.next;
            if (guard_ != 0) {
                break;
            }
        }
        return node;
    }

    /**
     * XORs each character with one of five fixed values chosen by its position modulo 5; applying
     * it twice gives the input back.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
