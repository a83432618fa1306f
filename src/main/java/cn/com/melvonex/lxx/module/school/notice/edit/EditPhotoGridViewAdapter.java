/*
 * Backs a photo grid for editing a notice in which position 0 of the image list is drawn as an add
 * tile and the entries after it are removable local images. getView inflates or reuses a row and
 * picks one of three looks by comparing the position with max_size. On every call it also rebinds
 * the delete click, which removes the entry from the list the caller passed in, tells the
 * SendButtonListener so it can re-check its state, and refreshes the grid.
 */
package cn.com.melvonex.lxx.module.school.notice.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class EditPhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageItem> imgs;
    /**
     * Highest position that still shows a photo with a delete button; with the default 4 and six
     * entries, positions 1 to 4 show photos and position 5 shows neither.
     */
    private int max_size = 4;
    private SendButtonListener sendButtonListener;

    public EditPhotoGridViewAdapter(Context context,ArrayList<ImageItem> imgs){
        this.context=context;
        this.imgs=imgs;

    }

    @Override
    public int getCount() {
        // Entry 0 of the list is counted here but drawn as the add tile, so its path is never
        // read.
        return imgs.size();
    }

    @Override
    public Object getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.school_notice_editnotice_photo_gridview_item, null);
            viewHolder.school_noticeedit_show_img = (ImageView) convertView.findViewById(R.id.school_noticeedit_show_img);
            viewHolder.school_noticeedit_img_delete = (ImageView) convertView.findViewById(R.id.school_noticeedit_img_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The add tile drops any drawable left by a recycled photo cell before setting the add
        // icon as background, and it hides the delete button so entry 0 cannot be removed through
        // it.
        if(position == 0) {
            viewHolder.school_noticeedit_img_delete.setVisibility(View.GONE);
            viewHolder.school_noticeedit_show_img.setBackground(null);
            viewHolder.school_noticeedit_show_img.setImageDrawable(null);
            viewHolder.school_noticeedit_show_img.setBackgroundResource(R.mipmap.notice_edit_pic_add);
        }else if(position <= max_size) {
            viewHolder.school_noticeedit_img_delete.setVisibility(View.VISIBLE);
            viewHolder.school_noticeedit_show_img.setBackground(null);
            File file = new File(imgs.get(position).path);
            GlideLoader.loadLocalImage(context, file, viewHolder.school_noticeedit_show_img,R.mipmap.app_common_80_80_default);
        } else {
            viewHolder.school_noticeedit_img_delete.setVisibility(View.GONE);
            viewHolder.school_noticeedit_show_img.setBackground(null);
        }

        // The listener is set on every bind rather than once at inflation, so a recycled view
        // removes the position it currently shows, not the one it was created for.
        viewHolder.school_noticeedit_img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgs.remove(position);
                    if (sendButtonListener != null) {
                        sendButtonListener.canSend();
                    }
                    notifyDataSetChanged();
                }
            }
        );

        return convertView;
    }

    private static class ViewHolder {
        ImageView school_noticeedit_show_img;
        ImageView school_noticeedit_img_delete;
    }
    public void setMax_size(int max_size){
        this.max_size = max_size;
    }

    public SendButtonListener getSendButtonListener() {
        return sendButtonListener;
    }

    public void setSendButtonListener(SendButtonListener sendButtonListener) {
        this.sendButtonListener = sendButtonListener;
    }

    public interface SendButtonListener {
        void canSend();
    }

}
