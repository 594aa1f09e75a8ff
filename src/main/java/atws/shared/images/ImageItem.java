package atws.shared.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import atws.shared.app.AppUtils;

/**
 * One image of an image set: a drawable of the app, decoded when it is first shown.
 */
public class ImageItem {

    private final int m_drawableId;
    private Bitmap m_bitmap;

    public ImageItem(int drawableId) {
        m_drawableId = drawableId;
    }

    public Bitmap bitmap() {
        if (m_bitmap == null) {
            m_bitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), m_drawableId);
        }
        return m_bitmap;
    }
}
