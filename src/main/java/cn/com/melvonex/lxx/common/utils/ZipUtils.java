/*
 * Extracts a ZIP file into a folder and rejects entries that would land outside it. It also
 * compresses strings: compressToBytes returns a one-entry ZIP archive in memory, while
 * compressToFile writes GZIP data, so the two outputs need different readers. Both compressors
 * encode the string with the platform default charset. For a null string, compressToBytes returns
 * null and compressToFile returns without creating the file.
 */
package cn.com.melvonex.lxx.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void unZipFolder(String zipFilePath, String destPath) throws Exception {
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        // The trailing separator makes the prefix check exact: with destination /data/out, an
        // entry that resolves to /data/out2/x fails instead of matching. An entry that resolves to
        // the folder itself, such as "./", also fails.
        String destCanonical = destFile.getCanonicalPath() + File.separator;
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry;
            String zipEntryName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                // 条目路径不能跳出目标目录
                File target = new File(destPath + File.separator + zipEntryName);
                // A rejected entry stops the whole extraction with an IOException, but entries
                // written before it stay on disk.
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("Illegal zip entry: " + zipEntryName);
                }
                if (zipEntry.isDirectory()) {
                    File folder = new File(destPath + File.separator + zipEntryName);
                    folder.mkdirs();
                } else {
                    File file = new File(destPath + File.separator + zipEntryName);
                    //新建该文件所在最底层的文件夹目录
                    if (file != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own entry's bytes, copied in 1 KB chunks.
                    while ((len = inZip.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                    // Setting out to null after closing it keeps the finally block from closing it
                    // twice. If a copy fails, finally closes both streams.
                    out = null;
                }
            }
        } finally {
            if (inZip != null) {
                inZip.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    //字符串压缩, 返回字节数组
    public static byte[] compressToBytes (String str) {
        byte[] compressed = null;
        if (str == null) {
            return compressed;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zout = null;
        try {
            zout = new ZipOutputStream(out);
            //将字节流写入当前ZIP条目
            zout.putNextEntry(new ZipEntry("zipEntry"));
            zout.write(str.getBytes());
            zout.closeEntry();
            zout.finish();
            // The bytes are taken only after finish(), so the archive's closing directory is
            // included. On an IOException, compressed stays null and null is returned.
            compressed = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zout != null) {
                try {
                    zout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compressed;
    }

    //字符串压缩, 并生成文件
    public static void compressToFile(File file, String str) throws IOException {
        if (str == null) {
            return;
        }
        GZIPOutputStream zout = null;
        try {
            // Errors while opening or writing reach the caller after the finally block closes the
            // stream.
            zout = new GZIPOutputStream(new FileOutputStream(file));
            zout.write(str.getBytes());
            zout.close();
        } finally {
            if (zout != null) {
                try {
                    zout.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }


}
