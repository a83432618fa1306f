/*
 * Checks the attachment bookkeeping: a record that maps a download URL to a local path in the file
 * cache, and the free-name search for new downloads.
 */
package cn.com.melvonex.lxx.common.recordutil;

import org.junit.Test;

import java.io.File;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.common.recordutil.filerecord.FileManager;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.db.FileDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileManagerTest extends AppTestBase {

    @Test
    public void downloadedAttachmentIsFoundByItsUrlUntilDropped() {
        FileDao dao = new FileDao(app());
        String url = server.baseUrl() + "/files/plan.pdf";
        String local = new File(ENV.fileCache, "plan.pdf").getAbsolutePath();
        // An unknown URL gives null.
        assertNull(FileManager.fileexist(url, dao));

        FileManager.filesave(url, local, dao);
        // A second DAO instance also finds the record, so it is stored beyond the DAO object that
        // saved it.
        assertEquals(local, FileManager.fileexist(url, new FileDao(app())));
        // Lookup is by the exact URL, so an added query string is a different key.
        assertNull(FileManager.fileexist(url + "?v=2", dao));

        FileManager.delFile(url, dao);
        assertNull(FileManager.fileexist(url, dao));
    }

    /** The naming loop of the download screen: try name, name_1, name_2... until one is free. */
    @Test
    public void newDownloadTakesTheNextFreeNumberedName() throws Exception {
        ENV.fileCache.mkdirs();
        String fileName = "通知.pdf";
        assertFalse(FileManager.isfileexist(fileName));
        assertTrue(new File(ENV.fileCache, fileName).createNewFile());
        assertTrue(new File(ENV.fileCache, "通知_1.pdf").createNewFile());

        String editName = fileName;
        // Trace: "通知.pdf" exists, so the suffix 1 is tried. "通知_1.pdf" exists too, so 2 is tried.
        // "通知_2.pdf" is free and ends the loop. The guard fails the test if the suffix stops
        // growing.
        for (int tries = 0; FileManager.isfileexist(editName); tries++) {
            assertTrue("the suffix must grow", tries < 5);
            editName = fileName.substring(0, fileName.lastIndexOf(".")) + "_"
                    + FileManager.isEditFileName(editName, fileName) + fileName.substring(fileName.lastIndexOf("."));
        }
        assertEquals("通知_2.pdf", editName);
        // A suffix that is not a number yields 1.
        assertEquals(1, FileManager.isEditFileName("通知_x.pdf", fileName));
    }
}
