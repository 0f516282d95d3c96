/*
 * Turns Context.getExternalFilesDirs, one folder per volume, into Storage entries with a label and
 * an internal flag; index 0 is taken as the internal volume unless StorageManager says otherwise.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import ir.garvorio.bahar.classes.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The volumes the recitation files can be kept on. Each mount point is this app's own folder on
 * that volume (Context.getExternalFilesDirs), which needs no storage permission, so the
 * HifzQuran folder under it stays writable on every Android version. The primary volume comes
 * first; callers take element 0 as the default.
 */
public class StorageUtils {

    public static List<Storage> getAllStorageLocations(Context context) {
        List<Storage> list = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) continue;  // a volume that is not mounted now
            boolean internal = i == 0;
            // Without the volume lookup below, the card number is the array index, so a skipped
            // entry leaves a gap, e.g. cards 1 and 3.
            String label = internal ? "حافظه داخلی" : "کارت حافظه " + i;
            // getStorageVolume(File) exists from API 24; when it finds the volume, its removable
            // flag and the system's description replace the guess made from the index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sm != null) {
                StorageVolume volume = sm.getStorageVolume(dir);
                if (volume != null) {
                    internal = !volume.isRemovable();
                    label = volume.getDescription(context);
                }
            }
            list.add(new Storage(label, dir.getAbsolutePath(), false, internal));
        }
        // Without any external volume the files stay in the app's private folder.
        if (list.isEmpty()) list.add(new Storage("حافظه داخلی", context.getFilesDir().getAbsolutePath(), false, true));
        return list;
    }
}
