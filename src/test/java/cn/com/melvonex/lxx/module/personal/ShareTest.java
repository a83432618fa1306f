/*
 * Opens the share screen from the "me" tab and waits for its QR code image to become a bitmap,
 * which happens after the screen opens. It then taps share to friends and checks that the started
 * intent targets ShareActivity and carries a PARAM_ENTRY extra. Finally it launches that intent
 * and checks that the panel has its share_wx_friends_ly row.
 */
package cn.com.melvonex.lxx.module.personal;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.social.share.ShareActivity;
import cn.com.melvonex.lxx.module.personal.personalshare.PersonalShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends MeTabTestBase {

    @Test
    public void shareShowsTheQrCodeAndOpensTheSharePanel() throws Exception {
        final PersonalShareActivity share = open(openMeTab("13800000002"), R.id.personal_share);
        final ImageView qr = (ImageView) share.findViewById(R.id.two_dimen_code);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait polls the drawable's type rather than null, so only a BitmapDrawable
                // ends it.
                return qr.getDrawable() instanceof BitmapDrawable;
            }
        });

        click(share, R.id.share_to_friends);
        Intent panel = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
        // The panel depends on this serialized extra, so its presence is checked before launching.
        assertNotNull(panel.getSerializableExtra(ShareActivity.PARAM_ENTRY));
        ShareActivity sheet = launch(panel);
        assertNotNull(sheet.findViewById(R.id.share_wx_friends_ly));
    }
}
