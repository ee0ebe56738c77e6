package core;

import android.Manifest;

/**
 * The permissions that reading and writing the public Downloads folder needs, and the file types
 * the downloads list can be filtered by.
 */
public class StoragePermissions {

    /**
     * Both are listed because the Downloads folder is both read and written.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public enum FileType {ALL, IMAGE, AUDIO, OTHERS, VIDEO}
}
