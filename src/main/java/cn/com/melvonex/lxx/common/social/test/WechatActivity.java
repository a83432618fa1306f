/*
 * Activity set up as a click listener; its onClick takes no action for any view.
 */
package cn.com.melvonex.lxx.common.social.test;

import android.app.Activity;
import android.view.View;

public class WechatActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
