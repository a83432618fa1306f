/*
 * Reads the device's images from MediaStore on a background thread, shows them in a grid through
 * the inner adapter, and returns the chosen ones to the caller. init takes settings from the
 * ImagePicker singleton, sets up the adapter and starts loading. The click listeners, the adapter
 * and the loader share the images and selectedImages lists. The screen ends either with
 * RESULT_CANCELED or through answer. A camera shot runs through takePicture and onActivityResult,
 * and the target file is kept in the saved state.
 */
package cn.com.melvonex.lxx.common.imagepick.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.camera.CameraPermission;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.ImageLoader;

/**
 * Grid of the device's photos (MediaStore), newest first, with an optional camera cell first.
 * Single mode answers with the tapped photo; multi mode ticks up to the picker's limit and answers
 * on "完成". A photo taken with the camera is answered at once. Settings come from ImagePicker.
 */
public class ImageGridActivity extends BaseActivity {

    /**
     * The request code for the camera intent, checked in onActivityResult.
     */
    public static final int REQUEST_CODE_TAKE = 1001;

    /**
     * loadImages reads each field through its place in this array; for example, PROJECTION[1] is
     * the file path.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    private ImageView imagepick_back;
    private Button imagepick_complete;
    private GridView imagepick_grid;
    private TextView imagepick_empty;

    private ImagePicker imagePicker;
    /**
     * Replaced as a whole on the main thread when loading ends. The adapter reads it for counts
     * and items.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Photos ticked in multi mode, kept in tap order and answered as they are.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ImageGridAdapter adapter;
    /**
     * Target file of the pending camera shot. It is kept in the saved state so the result can
     * still be matched if the activity is recreated while the camera is open.
     */
    private File takeImageFile;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_common_imagepick_grid_activity);
    }

    @Override
    protected void findViewById() {
        imagepick_back = (ImageView) findViewById(R.id.imagepick_back);
        imagepick_complete = (Button) findViewById(R.id.imagepick_complete);
        imagepick_grid = (GridView) findViewById(R.id.imagepick_grid);
        imagepick_empty = (TextView) findViewById(R.id.imagepick_empty);
    }

    @Override
    protected void setListener() {
        imagepick_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        imagepick_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when nothing is selected; updateComplete also disables the button
                // then.
                if (selectedImages.size() > 0) {
                    answer(selectedImages);
                }
            }
        });
        imagepick_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell on, position 0 is the camera and photos start at 1; getItem
                // shifts the index to match.
                if (imagePicker.isShowCamera() && position == 0) {
                    takePicture();
                    return;
                }
                ImageItem item = adapter.getItem(position);
                if (!imagePicker.isMultiMode()) {
                    ArrayList<ImageItem> one = new ArrayList<>();
                    one.add(item);
                    answer(one);
                } else if (selectedImages.contains(item)) {
                    selectedImages.remove(item);
                } else if (selectedImages.size() >= imagePicker.getSelectLimit()) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + imagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selectedImages.add(item);
                }
                // Refreshes the count on the button and redraws the check marks.
                updateComplete();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void init() {
        imagePicker = ImagePicker.getInstance();
        // The done button serves only multi mode, because single mode answers on tap.
        imagepick_complete.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        adapter = new ImageGridAdapter();
        imagepick_grid.setAdapter(adapter);
        updateComplete();
        loadImages();
    }

    /**
     * Reads the photos on a worker thread and shows them on the main thread.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageItem> found = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Newest first by DATE_ADDED, and with no selection clause, so every image row
                    // in external storage is read.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        ImageItem item = new ImageItem();
                        item.name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                        item.path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                        item.size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                        item.width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                        item.height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                        item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                        item.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));
                        // Rows whose file is gone (or has no path) can't be handed on.
                        if (item.path != null && new File(item.path).exists()) {
                            found.add(item);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a denied storage permission, leaves found with the rows
                    // read so far, and the grid still updates.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The images field and the views are changed only on the main thread, so the
                // adapter never sees the list while it is being filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images = found;
                        // The empty text shows only when there are no photos and no camera cell,
                        // since the camera cell alone keeps the grid from being empty.
                        imagepick_empty.setVisibility(found.isEmpty() && !imagePicker.isShowCamera() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void updateComplete() {
        imagepick_complete.setEnabled(selectedImages.size() > 0);
        // Shows the selected count against the limit; for example, 2 of 9 gives 完成(2/9).
        imagepick_complete.setText("完成(" + selectedImages.size() + "/" + imagePicker.getSelectLimit() + ")");
    }

    /**
     * The common exit for every pick: the list goes back under EXTRA_RESULT_ITEMS with
     * RESULT_CODE_ITEMS, and the screen closes.
     */
    private void answer(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stops when the camera permission check fails or no app can handle the capture intent,
        // which would otherwise make startActivityForResult throw.
        if (!CameraPermission.isHasCameraPermission() || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "调用摄像头失败，请确认此应用是否具有相应权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // The photo goes to the public DCIM/Camera folder, which is created if missing. The name
        // uses a millisecond timestamp so shots don't overwrite each other.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        takeImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // EXTRA_OUTPUT makes the camera app write the full image to this file, so the result is
        // checked through the file rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeImageFile));
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed shot whose file exists is answered; a cancelled camera leaves the grid
        // open.
        if (requestCode == REQUEST_CODE_TAKE && resultCode == RESULT_OK
                && takeImageFile != null && takeImageFile.exists()) {
            // Lets the gallery (and the next pick) see the new photo.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(takeImageFile)));
            ImageItem item = new ImageItem();
            item.name = takeImageFile.getName();
            item.path = takeImageFile.getAbsolutePath();
            item.size = takeImageFile.length();
            item.mimeType = "image/jpeg";
            // lastModified is in milliseconds, and dividing by 1000 gives seconds, the unit of
            // MediaStore's DATE_ADDED; for example, 1500 ms becomes 1.
            item.addTime = takeImageFile.lastModified() / 1000;
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            answer(one);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (takeImageFile != null) {
            outState.putString("takeImageFile", takeImageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when no shot was pending at save time, which leaves takeImageFile unset.
        String path = savedInstanceState.getString("takeImageFile");
        if (path != null) {
            takeImageFile = new File(path);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is recorded before the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    class ImageGridAdapter extends BaseAdapter {

        /**
         * 1 when the camera cell is shown, else 0. Every shift between position and list index in
         * the adapter uses it.
         */
        private int cameraCells() {
            return imagePicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return images.size() + cameraCells();
        }

        @Override
        public ImageItem getItem(int position) {
            int index = position - cameraCells();
            // The camera cell has no ImageItem and gives null, so callers check the camera
            // position first.
            return index < 0 ? null : images.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so a recycled camera cell is never handed to a photo row or the
            // other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < cameraCells() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square: the grid width divided by the column count, for example 1080 px
            // over 3 columns gives 360. Before layout, when the width is 0, a third of the screen
            // width is used.
            int size = parent.getWidth() > 0 ? parent.getWidth() / imagepick_grid.getNumColumns()
                    : getResources().getDisplayMetrics().widthPixels / 3;
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.app_common_imagepick_camera_item, parent, false);
                    // The height is set only when the cell is first inflated; a recycled cell
                    // keeps the size it was made with.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.app_common_imagepick_grid_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
            ImageItem item = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.imagepick_item_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.imagepick_item_check);
            ImageLoader loader = imagePicker.getImageLoader();
            // With no loader set in ImagePicker, no image is requested.
            if (loader != null) {
                loader.displayImage(ImageGridActivity.this, item.path, image, size, size);
            }
            // Check marks show only in multi mode. Their state follows selectedImages and is
            // redrawn after each tap through notifyDataSetChanged.
            check.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
            check.setSelected(selectedImages.contains(item));
            return convertView;
        }
    }
}
