/*
 * Sends feedback from the me tab with text and one picture, then checks the record the server
 * stored. The picture comes from pickedPicture and is fed back as the result of the picker
 * activity that the photo grid started. The upload therefore runs through the screen's result
 * handling without the real picker.
 */
package cn.com.melvonex.lxx.module.personal;

import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.module.personal.personaloption.PersonalOptionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends MeTabTestBase {

    @Test
    public void feedbackWithTextAndAPhotoReachesTheServer() throws Exception {
        final PersonalOptionActivity feedback = open(openMeTab("13800000003"), R.id.personal_opinion);
        type(feedback, R.id.personal_option_edit, "希望增加成绩查询");
        GridView photos = (GridView) feedback.findViewById(R.id.personal_option_edit_select_imgs);
        // Tapping the grid's first cell starts the picture grid activity.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // Delivering the Intent as the picker's result hands the one test picture back to the
        // screen.
        shadowOf(feedback).receiveResult(picker, 1004, pickedPicture());
        // After one picture is returned, the grid holds two cells.
        assertEquals(2, photos.getAdapter().getCount());

        click(feedback, R.id.confirm_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals("感谢您的意见", ShadowToast.getTextOfLatestToast());
        // The stored advice holds the typed text, contentType "1" and one file named 0.jpg with a
        // size above zero, so real image bytes were uploaded.
        JsonObject advice = server.store().find("advices", "userId", "1003");
        assertEquals("希望增加成绩查询", advice.get("content").getAsString());
        assertEquals("1", advice.get("contentType").getAsString());
        assertEquals(1, advice.getAsJsonArray("files").size());
        assertEquals("0.jpg", advice.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(advice.getAsJsonArray("files").get(0).getAsJsonObject().get("size").getAsInt() > 0);
    }
}
