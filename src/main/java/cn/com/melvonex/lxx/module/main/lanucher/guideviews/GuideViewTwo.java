/*
 * Builds the second guide page: two icons that fade in with overlapping timing each time
 * startAnims runs. getView adds full-size layout params to the inflated page once before returning
 * it.
 */
package cn.com.melvonex.lxx.module.main.lanucher.guideviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.lxx.R;

public class GuideViewTwo {

    private View view;

    private Context context;


    private ImageView app_guide2_icon1;
    private ImageView app_guide2_icon2;

    private Animation alphaAnimation1,alphaAnimation2;



    public GuideViewTwo(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.app_main_guide_view2, null);

        app_guide2_icon1 = (ImageView) view.findViewById(R.id.app_guide2_icon1);
        app_guide2_icon2 = (ImageView) view.findViewById(R.id.app_guide2_icon2);
    }

    public void startAnims() {


        // Starts at 10% opacity rather than 0, so the first icon is faintly visible from the first
        // frame.
        alphaAnimation1 = new AlphaAnimation(0.1f, 1);
        alphaAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation1.setDuration(700);

        alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation2.setDuration(700);
        // Waits 350 ms and then runs for 700 ms, so the second icon finishes at 1050 ms while the
        // first finishes at 700 ms.
        alphaAnimation2.setStartOffset(350);

        app_guide2_icon1.startAnimation(alphaAnimation1);
        app_guide2_icon2.startAnimation(alphaAnimation2);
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
