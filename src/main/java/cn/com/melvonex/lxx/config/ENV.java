/*
 * Holds the app's local-storage folder names as Strings next to matching File fields. The File
 * fields start null until some code assigns them, so they must not be read before that.
 */
package cn.com.melvonex.lxx.config;

import java.io.File;

public class ENV {

    public static String sdName = "Avalxx";//SD卡路径
    public static String recorder_Audios = "recorder_audios";//录音路径
    public static String imageloaderCacheDir = "imageCache";
    public static String imagesDir = "images";
    public static String jsonCacheDir = "jsonCache";
    public static String headCacheDir= "clipheadCache";
    public static String fileCacheDir = "files";

    public static File imageLoaderCache;
    public static File images;
    public static File jsonCache;
    public static File headCache;
    public static File fileCache;
    public static File recorderCache;


}
