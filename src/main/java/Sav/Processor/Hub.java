/*
 * Pairs one StorageFile with one root TreeNode and, as an Observable, signals observers when the
 * in-memory instances tied to this storage must be dropped. The address constructor reads the root
 * page, found at storage address 0, into the node unless the storage has no access object. The
 * open, close, save, store and restore methods delegate to the storage and the node. Closing,
 * deleting, and a successful store or restore end in reset(), which notifies the observers,
 * removes them all and zeroes the state counter.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

/**************************************************************************/
public class Hub extends Observable {
/**************************************************************************
	Binds a storage file to its root node.
**************************************************************************/

//*************************************************************************
	TreeNode node;
	StorageFile storage;
// Memory control.
	long state 		 = 0L;
	int observation  = 0;
//*************************************************************************

//*************************************************************************
	Hub() {
//*************************************************************************
		storage = new StorageFile(this);
		// No file is read here, so the node starts empty.
		node 	= new TreeNode(this);
	}
//*************************************************************************
	Hub(final String address, final boolean writable) throws IOException {
//*************************************************************************
		storage = new StorageFile(this, address, writable);
		node 	= new TreeNode(this);
		// A storage with no access object leaves the root unread.
		if(storage.access == null)return;// permission denied
		/*
		Read the root page from the start of the storage.
		*/
		final TreeNode node = this.node;
		node.childCount = -1;// initialization node 
		// The root page sits at address 0. readSize returns the data offset and hands the length
		// back through the IntHolder.
		node.data = storage.readPage(0);
		final IntHolder length = new IntHolder(0);// auxiliary
		node.dataOffset = PN.readSize(node.data, 0, length);
		node.dataLength = length.value;
		// The root now records that it was read from storage address 0.
		node.address = 0;// on storage
	}

/**************************************************************************
		Change number of instances used in memory.
**************************************************************************/
//--------------------------------------------------------------------------
	void reset() {
//--------------------------------------------------------------------------
		setChanged();
		// Observers are notified before removal, so each one hears of this reset exactly once and
		// no later resets.
		notifyObservers();
		deleteObservers();
		state = 0L;
	}

//--------------------------------------------------------------------------
	boolean setUp() {
//--------------------------------------------------------------------------
		if(++state > 0)return true;
		// state counts up from 0; the increment wrapping past Long.MAX_VALUE to a negative value
		// triggers a reset and returns false.
		reset();// counter overflow
		return false;
	}
	
/*****************************************************************************
	Opening / closing.
*****************************************************************************/	
//----------------------------------------------------------------------------
	void open() throws IOException {
//----------------------------------------------------------------------------
		storage.open();
		// The storage must be open before the root header can be read from it.
		node.readHeader();
	}

//----------------------------------------------------------------------------
	void open(final boolean writable) throws IOException {
//----------------------------------------------------------------------------
		storage.setWritable(writable);
		// Only writability changes; the header is read again without reopening the storage.
		node.readHeader();
	}
	
//----------------------------------------------------------------------------
	void close() throws IOException {
//----------------------------------------------------------------------------	
		if(node.childCount == 0) {
			// A root with no children deletes its storage instead of saving and closing it.
			delete();// autodelete
			return;
		}
		// Saved before the storage closes, so the node's data is written while the file is still
		// open.
		node.save();
		storage.close();
		/*
		Keep only the root address in the node, so it can be reopened.
		*/
		if(node.address < 0)return;
		// A negative address skips the shrinking below and the reset, so the node keeps its loaded
		// state.
		node.unload();
		// Shrinks the root to a small buffer holding only its encoded address, with dataLength set
		// to the number of bytes writeAddress reports.
		node.data = new byte[4];
		node.dataOffset = 0;
		node.dataLength = PN.writeAddress(node.address, node.data, 0);// address
		node.address = -1;// for proper operation (reopening)
		// Runs only after the root has been shrunk to its address.
		reset();
	}

//----------------------------------------------------------------------------
	boolean delete() throws IOException {
//----------------------------------------------------------------------------
		if(!storage.delete())return false;
		// Reached only when the storage delete succeeds; on failure the node and observers are
		// left as they were.
		node.clearAll();// returned to initial state
		reset();
		return true;
	}

/*****************************************************************************
	Store methods.
*****************************************************************************/
//----------------------------------------------------------------------------
	void save() throws IOException {
//----------------------------------------------------------------------------	
		node.save();
	}

//----------------------------------------------------------------------------
	void store() throws IOException {
//----------------------------------------------------------------------------
		if(node.commit())
			reset();
	}
//----------------------------------------------------------------------------
	void restore() throws IOException {
//----------------------------------------------------------------------------
		if(node.detachStorage())
			reset();
	}
	
/*****************************************************************************
	Auxiliary methods. 	
*****************************************************************************/
//----------------------------------------------------------------------------
	File getFile() {
//----------------------------------------------------------------------------
		return storage.getFile();
	}

//----------------------------------------------------------------------------
	String getPath() {
//----------------------------------------------------------------------------
		return storage.getPath();
	}
	
//----------------------------------------------------------------------------
	String getAbsolutePath() {
//----------------------------------------------------------------------------
		return storage.getAbsolutePath();
	}
}
