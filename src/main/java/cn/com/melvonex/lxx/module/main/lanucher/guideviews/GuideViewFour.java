/*
 * Builds the fourth guide page: a single icon that fades from fully transparent to opaque over
 * 1200 ms each time startAnims is called. getView hands the inflated page to the pager with
 * full-size layout params, added only if none are set.
 */
package cn.com.melvonex.lxx.module.main.lanucher.guideviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.lxx.R;

public class GuideViewFour {

    private View view;

    private Context context;


    private ImageView app_guide4_icon1;

    private Animation alphaAnimation1;

    public GuideViewFour(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.app_main_guide_view4, null);
        app_guide4_icon1 = (ImageView) view.findViewById(R.id.app_guide4_icon1);
    }

    public void startAnims() {


        // A fresh animation on each call, so returning to the page replays the fade from the
        // start.
        alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(1200);
        app_guide4_icon1.startAnimation(alphaAnimation1);
    }

    public View getView() {
        if (view != null) {
            if (view.getLayoutParams() == null) {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams2);
            }
        }
        return view;
    }
}
