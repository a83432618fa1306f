/*
 * Opens the share panel for an entry through the Share helper, taps the WeChat friends and Weibo
 * items, and checks that each tap reports a failure to the callback. The callback is set on the
 * helper before the panel is opened, and the taps are expected to be recorded in order.
 */
package cn.com.melvonex.lxx.common.social;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.social.share.Entry;
import cn.com.melvonex.lxx.common.social.share.Share;
import cn.com.melvonex.lxx.common.social.share.ShareActivity;
import cn.com.melvonex.lxx.common.social.share.ShareCallback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SharePanelTest extends AppTestBase {

    @Test
    public void panelReportsThatNoPlatformCanBeReached() throws Exception {
        final List<String> heard = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is attached before the panel opens, so the panel's taps report to it.
        Share share = Share.getInstance(screen);
        share.setCallback(new ShareCallback() {
            @Override
            public void onSuccess(int platform) {
                heard.add("success " + platform);
            }

            @Override
            public void onCancelled(int platform) {
                heard.add("cancel " + platform);
            }

            @Override
            public void onFailure(int platform, String message) {
                heard.add("failure " + platform + " " + message);
            }
        });
        share.openShareActivity(new Entry().setTitle("分享").setUrl(server.baseUrl()).addImage(server.baseUrl() + "/logo.png"));
        // The panel is a separate activity, built from the intent the host screen started.
        ShareActivity panel = launch(shadowOf(screen).getNextStartedActivity());

        click(panel, R.id.share_wx_friends_ly);
        click(panel, R.id.share_weibo_ly);
        assertEquals(2, heard.size());
        // Each failure carries the platform number the panel passes (1 and 5 here) and a message
        // naming the platform.
        assertEquals("failure 1 暂不支持分享到微信好友", heard.get(0));
        assertEquals("failure 5 暂不支持分享到微博", heard.get(1));
        // Only the latest toast can be read, so only the Weibo message is checked there.
        assertEquals("暂不支持分享到微博", ShadowToast.getTextOfLatestToast());
    }
}
