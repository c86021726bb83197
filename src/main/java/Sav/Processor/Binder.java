package Sav.Processor;

import java.io.IOException;
import java.util.Hashtable;

/***************************************************************/
public class Binder {
/***************************************************************/

/*************************************************/
	static final Hashtable cache = new Hashtable();
//-----------------------------------------------//
	static int ssNumber;
//-----------------------------------------------//
	static final Hashtable users = new Hashtable();// open storages per path
/*************************************************/
	
/*************************************************/
	static void open(final StorageFile storage) throws IOException {
/*************************************************/			
		if(storage.temporary) {// temporary
			storage.cursor = new Connection();
			if(TreeNode.guard == 0)return;
		}
		Connection connection;
		synchronized(cache) {
			// ssNumber counts opens over every path together, users those on each path, so a path's
			// cache entry is dropped when the last storage on that path is closed.
			ssNumber++;
			final String key = storage.getAbsolutePath();
			final Integer count = (Integer) users.get(key);
			users.put(key, count == null ? 1 : count + 1);
			connection = (Connection) cache.get(key);
			if(connection == null) {
				cache.put(key, connection = new Connection());
			}
		}
		// Binding happens outside the lock; storages with the same absolute path share one
		// Connection.
		connection.bind(storage);
		storage.cursor = connection;// cursor
	}
	
/*************************************************/
	static void close(final StorageFile storage) throws IOException {
/*************************************************/	
		if(storage.temporary) {// temporary
			storage.cursor = null;
			if(TreeNode.guard == 0)return;
		}
		storage.cursor.unbind(storage);
		storage.cursor = null;// cursor
		synchronized(cache) {
			--ssNumber;
			final String key = storage.getAbsolutePath();
			final int count = (Integer) users.get(key) - 1;
			if(count == 0) {
				users.remove(key);
				cache.remove(key);
			}
			else users.put(key, count);
		}
	}
}
