/*
 * Describes a storage location by label and mount point and records its free space in megabytes,
 * measured once when the object is built. Static helpers measure free space through StatFs and sum
 * folder sizes recursively. Equality and hashing use only the mount point.
 */
package ir.garvorio.bahar.classes;

import android.os.StatFs;

import java.io.File;

public class Storage {
    public int id = 0;
    private final String label;
    private final String mountPoint;
    private int freeSpace = 0;
    private final boolean requiresPermission;
    private boolean isInternal;

    /**
     * The third argument becomes isInternal; requiresPermission is always false through this
     * constructor.
     */
    public Storage(String label, String mountPoint, boolean root) {
        this(label, mountPoint, false, root);
    }

    public Storage(String label, String mountPoint, boolean requiresPermission,
                   boolean isInternal) {
        this.label = label;
        this.mountPoint = mountPoint;
        this.requiresPermission = requiresPermission;
        this.isInternal = isInternal;
        if (label == null) {
            this.freeSpace = 0;
        } else {
            // A snapshot taken here and never refreshed; a null label skips the StatFs call and
            // leaves 0.
            this.freeSpace = computeSpace(mountPoint);
        }
    }

    /**
     * Integer division truncates to whole megabytes, so 5,500,000 bytes gives 5.
     */
    public static int computeFolderSize(String directory) {
        File dir = new File(directory);
        return (int) (computeFolderSize(dir) / (1024L * 1024L));
    }

    public static long computeFolderSize(File dir) {
        long size = 0;
        try {
            // listFiles returns null for a non-directory or unreadable path, and the exception is
            // caught below. Such input yields 0, and a failure midway returns the partial sum.
            for (File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    size += file.length();
                } else
                    size += computeFolderSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static int computeSpace(String mountPoint) {
        StatFs stat = new StatFs(mountPoint);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // The quotient is truncated before rounding: 2,000 blocks of 4,096 bytes is 8,192,000
        // bytes, giving 7.
        return Math.round((availableBlocks * blockSize) / (1024L * 1024L));
    }

    public String getLabel() {
        return this.label;
    }

    public String getMountPoint() {
        return this.mountPoint;
    }

    public int getFreeSpace() {
        return this.freeSpace;
    }

    public boolean doesRequirePermission() {
        return this.requiresPermission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || o.getClass() != this.getClass())
            return false;

        Storage that = (Storage) o;
        // Label, free space and flags are ignored, matching hashCode.
        return (that.mountPoint.equals(this.mountPoint));
    }

    @Override
    public int hashCode() {
        return mountPoint != null ? mountPoint.hashCode() : 0;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean internal) {
        isInternal = internal;
    }
}
