package atws.shared.images;

import utils.ObjectList;

import atws.app.R;

/**
 * The images a pager shows (the about pages). The set is complete as soon as it is made: whoever
 * asks to be told of its completion is told at once.
 */
public class ImageSet {

    public static final ImageSet DEFAULT = new ImageSet(R.drawable.loadscreen, R.drawable.login_welcome_screen);

    private final ObjectList m_images = new ObjectList();

    public ImageSet(int... drawableIds) {
        for (int id : drawableIds) {
            m_images.add(new ImageItem(id));
        }
    }

    public boolean hasImages() {
        return !m_images.isEmpty();
    }

    public ObjectList images() {
        return m_images;
    }

    public void setOnCompleteCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The images of this set do not change, so the callback is never called.
     */
    public void setOnUpdateCallback(Runnable callback) {
    }
}
