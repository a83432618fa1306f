/*
 * Follows a parent's notice attachment from the detail screen through the download screen into the
 * PDF viewer, then checks that a second tap skips the download. The first tap must start
 * FileDownActivity, whose button shows the file size. Downloading writes a local copy, the
 * viewer's intent points at that copy and the download screen finishes. The second tap on the same
 * row must start the viewer directly with the same path.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;

import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.row;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeDownloadTest extends AppTestBase {

    @Test
    public void attachmentIsDownloadedOpenedInTheViewerAndThenOpenedFromTheLocalCopy() throws Exception {
        NoticeParentListActivity list = launch(NoticeScreens.openFromHomeGrid("13800000003"));
        ListView rows = (ListView) list.findViewById(R.id.content_view);
        NoticeScreens.waitForRows(rows, 3);
        // Row 1 is the notice that carries an attachment.
        tapRow(rows, 1);
        final NoticeParentDetailActivity detail = launch(waitForStarted(list));
        final ListView files = (ListView) detail.findViewById(R.id.notice_show_file_list);
        NoticeScreens.waitForRows(files, 1);

        // no copy yet: the download screen
        tapRow(files, 0);
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileDownActivity.class.getName(), download.getComponent().getClassName());
        final FileDownActivity down = launch(download);
        assertEquals("运动会安排.pdf", text(down.getWindow().getDecorView(), R.id.filedown_title));
        // The button label carries the size reported for the file, here 594 bytes shown with two
        // decimals.
        assertEquals("下载(594.00B)", ((TextView) down.findViewById(R.id.filedown_btn)).getText().toString());
        click(down, R.id.filedown_btn);
        Intent viewer = waitForStarted(down);
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(down.isFinishing());
        // The viewer receives the local copy's path in its data URI, and the copy keeps the
        // attachment's name.
        File copy = new File(viewer.getData().getPath());
        assertEquals("运动会安排.pdf", copy.getName());
        // The copy's bytes are checked to start like a PDF, not merely for existence.
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "ISO-8859-1").startsWith("%PDF"));
        launch(viewer);

        // the second time the file opens from the copy, without downloading
        tapRow(files, 0);
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), again.getComponent().getClassName());
        // The path is the same as the first copy, so the existing copy is reused rather than
        // fetched again.
        assertEquals(copy.getPath(), again.getData().getPath());
    }
}
