/*
 * Returns a storage path as a string. On API 24 and later it is the mount point from
 * SharedStorageUtils.getStorage(); below that it is the public Downloads directory, turned into
 * text by string concatenation.
 */
package ir.garvorio.bahar.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class GetSpecificUri {
    public String MakeUri(Context Co) {
        return MakeAUri(Co);
    }

    private String MakeAUri(Context Co) {
        String path = "";
        SharedStorageUtils sharedStorageUtils = new SharedStorageUtils(Co);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = sharedStorageUtils.getStorage().getMountPoint();
        } else {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "";
        }
        return path;
    }
}
