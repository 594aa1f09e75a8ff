/*
 * Picks how an ImageView scales a bitmap into a target rectangle, then shows the bitmap.
 * Subclasses send each image through setImage, so the scale type always comes from comparing the
 * rectangle size with the bitmap size.
 */
package atws.activity.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import imaging.ScaleHelper;

public abstract class BaseImageActivity<T extends BaseSubscription<?>> extends BaseActivity<T> {
    protected void setImage(Rect rect, Bitmap bitmap, ImageView view) {
        view.setScaleType(scaleType(rect.width(), rect.height(), bitmap.getWidth(), bitmap.getHeight()));
        view.setImageBitmap(bitmap);
    }

    /**
     * Returns CENTER when both sides match exactly, or when ScaleHelper says to keep the aspect
     * ratio and one side matches while the other is smaller. For example, a 1080x1200 image in a
     * 1080x1920 target is centered. Otherwise it returns FIT_CENTER when the aspect ratio is kept,
     * and FIT_XY, which stretches the image to fill, when it is not.
     */
    protected ImageView.ScaleType scaleType(int targetWidth, int targetHeight, int imageWidth, int imageHeight) {
        int heightMatches = 1;
        int widthMatches;
        if (imageWidth == targetWidth) {
            widthMatches = 1;
        } else {
            widthMatches = 0;
        }
        if (imageHeight != targetHeight) {
            heightMatches = 0;
        }
        boolean keepAspect = ScaleHelper.keepAspectRatio(imageWidth, imageHeight, targetWidth, targetHeight);
        return widthMatches != 0 && heightMatches != 0
                || keepAspect && (widthMatches != 0 && imageHeight < targetHeight || heightMatches != 0 && imageWidth < targetWidth)
                ? ImageView.ScaleType.CENTER
                : keepAspect ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY;
    }
}
