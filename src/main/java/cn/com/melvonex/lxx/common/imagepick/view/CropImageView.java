package cn.com.melvonex.lxx.common.imagepick.view;

/**
 * Shapes of the picker's crop frame (ImagePicker.setStyle). A circle takes the smaller of the focus
 * width and height.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
