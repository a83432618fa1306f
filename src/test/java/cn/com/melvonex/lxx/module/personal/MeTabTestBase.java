package cn.com.melvonex.lxx.module.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal part's screens as the user reaches them: log in, the main screen's "me" tab, its rows.
 */
public abstract class MeTabTestBase extends AppTestBase {

    /** Logs in with the seed password, opens the main screen and its "me" tab. */
    protected static MainActivity openMeTab(String mobile) throws Exception {
        MainActivity main = launch(LoginTest.logIn(mobile, "123456"));
        click(main, R.id.main_tab_me);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Clicks the view and starts the screen it opens. */
    protected static <T extends Activity> T open(Activity from, int id) throws Exception {
        click(from, id);
        return launch(waitForStarted(from));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the app's confirm dialog (app_common_dialog) shown last. */
    protected static void confirmDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.getWindow().findViewById(buttonId);
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** What the picture grid gives back: one picture, a JPEG made for the test. */
    protected static Intent pickedPicture() throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, x < 160 ? 0x37AEFF : 0xFF9800);
            }
        }
        ImageIO.write(img, "jpg", file);
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra("extra_result_items", items);
    }
}
