/*
 * Abstract hook that returns the storage directory for a named album.
 */
package com.daldavo.client.android.utils;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
