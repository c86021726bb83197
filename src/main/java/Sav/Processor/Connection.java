package Sav.Processor;

/** The token of an open storage, shared by the storages that Binder opens on one path. */
class Connection {
	StorageFile owner;

	void bind(StorageFile storage) {
		owner = storage;
	}

	void unbind(StorageFile storage) {
		if (owner == storage)
			owner = null;
	}
}
