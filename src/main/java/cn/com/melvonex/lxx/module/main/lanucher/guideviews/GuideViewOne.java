/*
 * Builds the first guide page, whose three icons drop in one after another. startAnims gives each
 * icon its own set of a fade from transparent and a 50-pixel slide down into place, offset so that
 * they play in sequence. GuideActivity calls it 500 ms after start and again whenever page 0 is
 * selected. getView adds full-size layout params to the inflated page once.
 */
package cn.com.melvonex.lxx.module.main.lanucher.guideviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melvonex.lxx.R;

public class GuideViewOne {

    private View view;

    private Context context;


    private ImageView app_guide1_icon1;
    private ImageView app_guide1_icon2;
    private ImageView app_guide1_icon3;


    public GuideViewOne(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.app_main_guide_view1, null);
        app_guide1_icon3 = (ImageView) view.findViewById(R.id.app_guide1_icon3);
        app_guide1_icon2 = (ImageView) view.findViewById(R.id.app_guide1_icon2);
        app_guide1_icon1 = (ImageView) view.findViewById(R.id.app_guide1_icon1);
    }



    public void startAnims() {
    
        // Y goes from -50 to 0, so the icon starts 50 pixels above its place and ends on it; X
        // stays at 0.
        Animation translateAnimation = new TranslateAnimation(0, 0, -50, 0); //平移动画
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // With a shared interpolator the set's interpolator is applied to both children, and the
        // duration set on the set below also applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(400);
        // Keeps the end state after the set finishes.
        animationSet.setFillAfter(true);

        app_guide1_icon1.startAnimation(animationSet);


        Animation translateAnimation2 = new TranslateAnimation(0, 0, -50, 0); //平移动画
        Animation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet animationSet2 = new AnimationSet(true);
        animationSet2.addAnimation(alphaAnimation2);
        animationSet2.addAnimation(translateAnimation2);
        animationSet2.setDuration(400);
        // Starts 400 ms in, just as the first set ends; the third starts at 800 ms, so the whole
        // sequence ends at 1200 ms.
        animationSet2.setStartOffset(400);
        animationSet2.setFillAfter(true);

        app_guide1_icon2.startAnimation(animationSet2);



        Animation translateAnimation3 = new TranslateAnimation(0, 0, -50, 0); //平移动画
        Animation alphaAnimation3 = new AlphaAnimation(0, 1);
        alphaAnimation3.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet animationSet3 = new AnimationSet(true);
        animationSet3.addAnimation(alphaAnimation3);
        animationSet3.addAnimation(translateAnimation3);
        animationSet3.setDuration(400);
        animationSet3.setStartOffset(800);
        animationSet3.setFillAfter(true);

        app_guide1_icon3.startAnimation(animationSet3);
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
