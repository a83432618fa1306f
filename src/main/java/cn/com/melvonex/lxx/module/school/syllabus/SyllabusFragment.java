/*
 * Shows a school timetable image for one SyllabusBean, or a blank page with an optional upload
 * button when the bean has no image URL. onCreateView inflates the layout once, keeps it in
 * rootview and reads the bean from the "bean" argument; later calls detach that same view from its
 * old parent and return it again. showView chooses between the image and the blank page, and
 * updaterView lets the owner swap the bean and redraw. Tapping the image opens a one-photo
 * preview, while tapping upload only forwards to the listener's showPopup, so the upload itself is
 * handled by whoever sets the listener.
 */
package cn.com.melvonex.lxx.module.school.syllabus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.syllabus.bean.SyllabusBean;

import java.util.ArrayList;

public class SyllabusFragment extends BaseFragment {

    /**
     * Kept from onAttach and used as the Glide context when the timetable image is loaded.
     */
    private Context context;
    public ImagePicker imagePicker;
    private ImageView image_show_photoview;
    private View rootview;
    private FrameLayout app_common_nodata;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1, blankpage_tv2;
    private TextView tv_upload;
    /**
     * Null until the arguments or updaterView supply a bean, which is why the image click handler
     * checks it first.
     */
    private SyllabusBean bean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            this.context = context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only on the first call; later calls reuse it, so the found views,
        // listeners and loaded image are kept when the fragment's view is recreated.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.school_syllabus_fragment, null);
            app_common_nodata = (FrameLayout) rootview.findViewById(R.id.app_common_nodata);
            blankpage_iv = (ImageView) rootview.findViewById(R.id.blankpage_iv);
            blankpage_iv.setBackgroundResource(R.mipmap.blankpage_kebiao);
            blankpage_tv1 = (TextView) rootview.findViewById(R.id.blankpage_tv1);
            blankpage_tv1.setText("没有课表");
            blankpage_tv2 = (TextView) rootview.findViewById(R.id.blankpage_tv2);
            blankpage_tv2.setText("暂未上传课程表");
            image_show_photoview = (ImageView) rootview.findViewById(R.id.image_show_photoview);
            tv_upload = (TextView) rootview.findViewById(R.id.tv_upload);
            tv_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.showPopup();
                }
            });
            image_show_photoview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview opens only when there is an image URL, as a list with a single
                    // ImageBean shown from index 0.
                    if (bean != null && !TextUtils.isEmpty(bean.getSyllabusUrl())) {
                        ArrayList<ImageBean> photos = new ArrayList<ImageBean>();
                        ImageBean imageBean = new ImageBean();
                        imageBean.setFileUrl(bean.getSyllabusUrl());
                        photos.add(imageBean);
                        ImageShowActivity.startActivity(getActivity(), photos, 0, false);
                    }
                }
            });
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The argument under "bean" must be a SyllabusBean, or the cast throws
                // ClassCastException; with no bean nothing is drawn until updaterView is called.
                bean = (SyllabusBean) bundle.getSerializable("bean");
                if (bean != null)
                    showView();
            }
        } else {
            // A view can have only one parent, so the cached view is taken out of its previous
            // container before the fragment hands it back.
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null) {
                parent.removeView(rootview);
            }
        }
        return rootview;
    }

    private void showView() {
        // A null or empty URL shows the blank page; the upload button appears only when
        // getUpdate() is exactly 1, so 0 or 2 hide it.
        if (TextUtils.isEmpty(bean.getSyllabusUrl())) {
            app_common_nodata.setVisibility(View.VISIBLE);
            if (bean.getUpdate() == 1) {
                tv_upload.setVisibility(View.VISIBLE);
            } else {
                tv_upload.setVisibility(View.GONE);
            }
        } else {
            app_common_nodata.setVisibility(View.GONE);
            tv_upload.setVisibility(View.GONE);
            GlideLoader.loadUrl(context, bean.getSyllabusUrl(), image_show_photoview,R.mipmap.sylalabus_placeholding);
        }
    }

    /**
     * Must be called only after onCreateView has built the view, because showView works on the
     * views found there.
     */
    public void updaterView(SyllabusBean bean){
        this.bean = bean;
        showView();
    }

    /**
     * May stay null, in which case tapping upload does nothing.
     */
    private SyllabusFragmentListener listener;

    public SyllabusFragmentListener getListener() {
        return listener;
    }

    public void setListener(SyllabusFragmentListener listener) {
        this.listener = listener;
    }

    public interface SyllabusFragmentListener{
	void showPopup();
    }

}
