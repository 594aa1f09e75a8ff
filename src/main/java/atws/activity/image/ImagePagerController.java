/*
 * Controller for an image pager activity: it forwards image-set events to the activity and
 * unregisters itself after both the set has completed and the activity is destroyed. The set's
 * update callback hops to the activity's UI thread to call onImagesUpdated. Its completion
 * callback marks the controller finished. Both flags are changed under the controller's monitor,
 * so whichever of completion or activity destruction happens second calls destroyIfFinished.
 */
package atws.activity.image;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.images.ImageSet;
import utils.Logger;

public abstract class ImagePagerController<T extends ImagePagerActivity<?>> extends BaseSubscription<T> {
    private boolean finished;
    /**
     * Cleared again whenever an activity attaches, so a configuration change does not count as
     * destruction.
     */
    private boolean activityDestroyed = false;
    private final Runnable imagesUpdatedTask = new Runnable() {
        @Override
        public void run() {
            ImagePagerActivity activity = (ImagePagerActivity) ImagePagerController.this.activity();
            // With no activity attached, the update is dropped for this controller.
            if (activity != null) {
                activity.onImagesUpdated();
            }
        }
    };
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            boolean destroy;
            synchronized (ImagePagerController.this) {
                ImagePagerController.this.finished = true;
                destroy = ImagePagerController.this.activityDestroyed;
            }
            if (destroy) {
                ImagePagerController.this.destroyIfFinished();
            }
        }
    };

    public ImagePagerController(BaseSubscription.SubscriptionKey key) {
        super(key);
        if (!finished) {
            ImageSet imageSet = imageSet();
            imageSet.setOnCompleteCallback(finishTask);
            // Goes through runOnUiThread rather than calling the activity directly, because
            // onImagesUpdated changes views.
            imageSet.setOnUpdateCallback(new Runnable() {
                @Override
                public void run() {
                    ImagePagerActivity activity = (ImagePagerActivity) ImagePagerController.this.activity();
                    if (activity != null) {
                        activity.runOnUiThread(ImagePagerController.this.imagesUpdatedTask);
                    }
                }
            });
        }
    }

    @Override
    protected void onBind(T activity) {}

    @Override
    protected void subscribe() {}

    @Override
    protected void unsubscribe() {}

    @Override
    protected void onActivityAttached(T activity) {
        synchronized (this) {
            activityDestroyed = false;
        }
    }

    @Override
    public boolean keepAlive() {
        return false;
    }

    @Override
    protected void onActivityDestroyed(T activity) {
        boolean destroy;
        synchronized (this) {
            activityDestroyed = true;
            destroy = finished;
        }
        if (destroy) {
            destroyIfFinished();
        }
    }

    /**
     * Rechecks finished; callers reach here only after seeing both finished and activityDestroyed
     * set.
     */
    private void destroyIfFinished() {
        if (finished) {
            Logger.log("Destroying " + getClass().getSimpleName());
            SubscriptionManager.unregister(this);
        }
    }

    protected ImageSet imageSet() {
        return getImages();
    }

    protected abstract ImageSet getImages();
}
