package Sav.Processor;

import java.io.IOException;
import java.util.Hashtable;

/***************************************************************/
public class Binder {
/***************************************************************/

/*************************************************/
	static final Hashtable cache = new Hashtable();
//-----------------------------------------------//
	static int openCount;
/*************************************************/
	
/*************************************************/
	static void open(final StorageFile storage) throws IOException {
/*************************************************/			
		if(storage.temporary) {// temporary
			storage.connection = new Connection();
			if(TreeNode.guard == 0)return;
		}
		Connection connection;
		synchronized(cache) {
			// openCount counts opens over every path together, so the cache entries of all paths are
			// dropped only when all storages, not just those on one path, have been closed.
			openCount++;
			final String key = storage.getAbsolutePath();
			connection = (Connection) cache.get(key);
			if(connection == null) {
				cache.put(key, connection = new Connection());
			}
		}
		// Binding happens outside the lock; storages with the same absolute path share one
		// Connection.
		connection.bind(storage);
		storage.connection = connection;
	}
	
/*************************************************/
	static void close(final StorageFile storage) throws IOException {
/*************************************************/	
		if(storage.temporary) {// temporary
			storage.connection = null;
			if(TreeNode.guard == 0)return;
		}
		storage.connection.unbind(storage);
		storage.connection = null;
		synchronized(cache) {
			if(--openCount == 0) {
				cache.clear();
			}
		}
	}
}
