/*
 * Builds the fifth and last guide page, which shows the app's version name and a button that
 * leaves the guide. The button opens the login screen through the given context and then calls the
 * close listener, which GuideActivity uses to finish itself. startAnims fades in two icons
 * together. getView gives the inflated page full-size layout params before the pager shows it.
 */
package cn.com.melvonex.lxx.module.main.lanucher.guideviews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.AppUtils;
import cn.com.melvonex.lxx.module.main.lanucher.GuideActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

public class GuideViewFive {

    private View view;

    private Context context;


    private TextView app_guide5_ok;

    private ImageView app_guide5_icon1;
    private RelativeLayout app_guide5_icon2;

    private TextView tv_version;

    private Animation alphaAnimation1;



    /**
     * May be null; the button then only opens the login screen.
     */
    public GuideActivity.closeGuideActivityListener closeGuideActivityListener;

    public GuideViewFive(Context context,GuideActivity.closeGuideActivityListener closeGuideActivityListener) {
        this.context = context;
        this.closeGuideActivityListener = closeGuideActivityListener;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root has no layout params until getView sets them.
        view = LayoutInflater.from(context).inflate(R.layout.app_main_guide_view5, null);

        app_guide5_ok = (TextView) view.findViewById(R.id.app_guide5_ok);

        app_guide5_icon1 = (ImageView) view.findViewById(R.id.app_guide5_icon1);
        app_guide5_icon2 = (RelativeLayout) view.findViewById(R.id.app_guide5_icon2);

        tv_version = (TextView) view.findViewById(R.id.tv_version);
        // The version name is read through the application context, not the context passed in.
        tv_version.setText(AppUtils.getVersionName(BaseApplication.getContext()));

        app_guide5_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                if (closeGuideActivityListener != null) {
                    closeGuideActivityListener.close();
                }
            }
        });
    }

    public void startAnims() {


        // A new animation on each call restarts the fade on every visit; the one 1500 ms instance
        // drives both icons in step.
        alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(1500);
        app_guide5_icon1.startAnimation(alphaAnimation1);
        app_guide5_icon2.startAnimation(alphaAnimation1);
    }

    public View getView() {
        if (view != null) {
            // Params are added only once; later calls return the same view unchanged.
            if (view.getLayoutParams() == null) {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams2);
            }
        }
        return view;
    }
}
