package cn.com.melvonex.lxx.common.recordutil.filerecord;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.db.FileDao;

/**
 * Remembers where downloaded attachments were saved (files table, keyed by the MD5 of the file's
 * URL) and names new downloads in ENV.fileCache so they don't overwrite each other.
 */
public class FileManager {

    /**
     * Local path saved for the URL, or null.
     */
    public static String fileexist(String fileUrl, FileDao dao) {
        return dao.slectfile(md5(fileUrl));
    }

    public static void filesave(String fileUrl, String localPath, FileDao dao) {
        dao.saveContact(md5(fileUrl), localPath);
    }

    public static void delFile(String fileUrl, FileDao dao) {
        dao.delFile(md5(fileUrl));
    }

    /**
     * Whether a file of that name is already in the download folder.
     */
    public static boolean isfileexist(String fileName) {
        return new File(ENV.fileCache, fileName).exists();
    }

    /**
     * The number to put after "_" in the next name to try: 1 for the original name itself
     * ("a.pdf"), n + 1 for a numbered one ("a_n.pdf").
     */
    public static int isEditFileName(String currentName, String originalName) {
        int dot = originalName.lastIndexOf(".");
        String base = dot < 0 ? originalName : originalName.substring(0, dot);
        String ext = dot < 0 ? "" : originalName.substring(dot);
        if (currentName.length() > base.length() + 1 + ext.length()
                && currentName.startsWith(base + "_") && currentName.endsWith(ext)) {
            try {
                return Integer.parseInt(currentName.substring(base.length() + 1, currentName.length() - ext.length())) + 1;
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return 1;
    }

    private static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return text;
        }
    }
}
