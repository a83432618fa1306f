/*
 * Collects the absolute root paths of mounted storage. The primary external storage directory
 * always comes first, and other mounted volumes from StorageManager follow, with duplicates
 * dropped. The context is held only to reach the storage service.
 */
package cn.com.melvonex.lxx.module.school.notice.file;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Roots of the mounted storage volumes, searched for documents by ChooseFileActivity.
 */
public class SDFilePath {
    private Context context;

    public SDFilePath(Context context) {
        this.context = context;
    }

    /**
     * The external storage directory first, then every other mounted volume.
     */
    public String[] getVolumePaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // getStorageVolumes needs API 24 and StorageVolume.getDirectory needs API 30. Below API
        // 30, dir is always null and only the primary path is returned.
        if (storageManager != null && android.os.Build.VERSION.SDK_INT >= 24) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                File dir = android.os.Build.VERSION.SDK_INT >= 30 ? volume.getDirectory() : null;
                // A volume is skipped when its directory is already listed, as the primary one
                // would be, or when its state is not mounted.
                if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
                        && !paths.contains(dir.getAbsolutePath())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
