/*
 * Shows the images of an ImageSet as pages of a SwipePager, one RecyclableImageView per image. The
 * controller, either restored or made by createSubscription, supplies the image set.
 * onImagesUpdated rebuilds or extends the pages through populateImages, and waits for any running
 * swipe animation to end first. Before each move only the destination page is given its bitmap
 * (preLoadView). After each animation, every page other than the visible one is recycled. The
 * swiper must exist, through createSwiper or initSwiper, before touch, key, menu or populate calls
 * reach it, since those use it directly.
 */
package atws.activity.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.images.ImageItem;
import atws.shared.images.ImageSet;
import atws.shared.ui.RecyclableImageView;
import atws.shared.ui.SwipePager;
import atws.shared.ui.component.GradientBackground;
import atws.uiutil.ActivityHelper;
import utils.Logger;
import utils.ObjectList;
import design.colors.ThemeColors;
import theme.ThemeSettings;

public abstract class ImagePagerActivity<T extends ImagePagerController<?>> extends BaseImageActivity<T> {
    /**
     * Controller that owns the image set; assigned in onCreateGuarded and registered with
     * SubscriptionManager there.
     */
    protected T subscription;
    protected SwipePager swiper;
    /**
     * Set when images change during a swipe animation; onSwiperAnimationEnd then clears it and
     * runs the rebuild it put off.
     */
    private boolean delayImagesUpdate;
    /**
     * True while the pager shows only the loading placeholder. The next populateImages call that
     * finds images then rebuilds every page instead of appending to the placeholder.
     */
    private boolean loading;

    protected int currentIndex() {
        return swiper.currentIndex();
    }

    protected int viewsCount() {
        return swiper.viewsCount();
    }

    @Override
    protected BaseSubscription<?> subscription() {
        // Uses the base lookup until onCreateGuarded has assigned the field.
        return subscription != null ? subscription : super.subscription();
    }

    protected ImageSet imageSet() {
        return subscription.imageSet();
    }

    /**
     * Full-screen scale target built from the display's pixel width and height; every page is
     * sized against this rectangle.
     */
    protected Rect displayRect(DisplayMetrics metrics) {
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void onCreateGuarded(Bundle bundle) {
        // reuse the subscription retained across configuration changes, if any
        ImagePagerController restored = (ImagePagerController) restoredSubscription();
        // The unchecked cast assumes the retained object is this activity's controller type;
        // registration below happens in both branches.
        subscription = restored == null ? createSubscription() : (T) restored;
        SubscriptionManager.register(subscription);
    }

    @Override
    protected void onDestroyGuarded() {
        // The null check covers an activity destroyed before its swiper was made; otherwise the
        // pages are recycled before the base teardown.
        if (swiper != null) {
            removeAllViews();
        }
        super.onDestroyGuarded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swiper.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceStateGuarded(Bundle bundle) {
        // Saves the visible page index in the state bundle under this key.
        bundle.putInt("atws.activity.image.aboutPageNumber", currentIndex());
    }

    /**
     * Builds the pager on R.id.swipe_ads. Each move override loads the destination page's bitmap
     * before delegating, and ignores the request while an animation runs, so a second move cannot
     * begin mid-transition.
     */
    protected void createSwiper() {
        SwipePager.Listener listener = new SwipePager.Listener() {
            @Override
            public void onSwipe() {}

            @Override
            public void onAnimationStart() {
                ImagePagerActivity.this.onSwiperAnimationStart();
            }

            @Override
            public void onAnimationEnd() {
                ImagePagerActivity.this.onSwiperAnimationEnd();
            }
        };
        swiper = new SwipePager(this, R.id.swipe_ads, listener) {
            @Override
            public void next() {
                if (!inAnimation()) {
                    // The target index is taken before super.next changes the current index;
                    // preLoadView drops it if it is past the last page.
                    ImagePagerActivity.this.preLoadView(ImagePagerActivity.this.swiper.currentIndex() + 1);
                    super.next();
                }
            }

            @Override
            public void previous() {
                if (!inAnimation()) {
                    ImagePagerActivity.this.preLoadView(ImagePagerActivity.this.swiper.currentIndex() - 1);
                    super.previous();
                }
            }

            @Override
            public void moveTo(int index) {
                if (!inAnimation()) {
                    ImagePagerActivity.this.preLoadView(index);
                    super.moveTo(index);
                }
            }
        };
    }

    /**
     * Gives the page at loadIndex its real bitmap, replacing the placeholder or recycled image it
     * may hold. An index outside the views, such as -1 from previous on the first page, is
     * skipped, as is an index with no matching image in the list.
     */
    protected void preLoadView(int loadIndex) {
        int viewsCount = swiper.viewsCount();
        Logger.debug("preLoadView(loadIndex=" + loadIndex + ") viewsCount=" + viewsCount + "; currentIndex=" + swiper.currentIndex());
        if (loadIndex >= 0 && loadIndex < viewsCount) {
            ImageSet imageSet = imageSet();
            if (imageSet.hasImages()) {
                ObjectList images = imageSet.images();
                if (loadIndex < images.size()) {
                    Bitmap bitmap = ((ImageItem) images.get(loadIndex)).bitmap();
                    ImageView view = (ImageView) swiper.viewAt(loadIndex);
                    setImage(displayRect(ActivityHelper.displayMetrics((Context) this)), bitmap, view);
                }
            }
        }
    }

    /**
     * A null bitmap shows R.drawable.empty; this is how placeholder pages are made without holding
     * any bitmap.
     */
    @Override
    protected void setImage(Rect rect, Bitmap bitmap, ImageView view) {
        if (bitmap == null) {
            view.setImageResource(R.drawable.empty);
        } else {
            super.setImage(rect, bitmap, view);
        }
    }

    /**
     * This has two modes. When pages already exist and no loading placeholder is up, it only
     * appends empty pages for new images: with 3 views and 5 images it adds 2 placeholders and
     * leaves the others alone. Otherwise it clears all views and creates one page per image, and
     * only pageNumber gets its bitmap. With no images at all, it adds a themed loading view and
     * sets loading.
     */
    protected void populateImages(int pageNumber) {
        int added = 0;
        Rect rect = displayRect(ActivityHelper.displayMetrics((Context) this));
        ImageSet imageSet = imageSet();
        if (imageSet.hasImages()) {
            ObjectList images = imageSet.images();
            int size = images.size();
            int viewsCount = swiper.viewsCount();
            Logger.debug("populateImages(pageNumber=" + pageNumber + ") m_loading=" + loading + "; available " + size
                    + " images; viewsCount=" + viewsCount);
            if (!loading && viewsCount != 0) {
                // only append placeholders for images that have no view yet
                if (size > viewsCount) {
                    int missing = size - viewsCount;
                    for (; added < missing; added++) {
                        swiper.addView(createImageView(rect, null));
                    }
                }
            } else {
                removeAllViews();
                // Cleared here so that later updates take the append path instead of rebuilding
                // again.
                loading = false;
                for (int index = 0; index < size; index++) {
                    if (index == pageNumber) {
                        Bitmap bitmap = ((ImageItem) images.get(pageNumber)).bitmap();
                        swiper.addView(createImageView(rect, bitmap));
                    } else {
                        swiper.addView(createImageView(rect, null));
                    }
                }
            }
            // Runs after either path so the pager points at pageNumber once its views have
            // changed.
            swiper.setCurrentIndex(pageNumber, true);
        } else {
            Logger.debug("populateImages(pageNumber=" + pageNumber + ") no images available => show Loading...");
            loading = true;
            // Inflated without a parent because the swiper adds it directly as the only page.
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.loading_dummy, null, false);
            styleLoadingView(view);
            swiper.addView(view);
        }
    }

    /**
     * Every page is a RecyclableImageView so cleanupView can later recycle its bitmap.
     */
    private ImageView createImageView(Rect rect, Bitmap bitmap) {
        RecyclableImageView imageView = new RecyclableImageView(this);
        setImage(rect, bitmap, imageView);
        return imageView;
    }

    /**
     * Order matters: the page-change hook runs first, then any image update put off by
     * onImagesUpdated, and only then the bitmap release is scheduled.
     */
    protected void onSwiperAnimationEnd() {
        Logger.debug("onSwiperAnimationEnd delayImagesUpdate=" + delayImagesUpdate);
        onPageChanged();
        if (delayImagesUpdate) {
            delayImagesUpdate = false;
            onImagesUpdatedInt();
        }
        View view = swiper.currentView();
        if (view != null) {
            // release bitmaps of all pages except the visible one
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int currentIndex = ImagePagerActivity.this.swiper.currentIndex();
                    int viewsCount = ImagePagerActivity.this.swiper.viewsCount();
                    Logger.debug("onSwiperAnimationEnd().post() currentIndex=" + currentIndex + "; viewsCount=" + viewsCount);
                    for (int i = 0; i < viewsCount; i++) {
                        if (currentIndex != i) {
                            View child = ImagePagerActivity.this.swiper.viewAt(i);
                            Logger.debug(" cleanupView at index " + i);
                            ImagePagerActivity.cleanupView(child);
                        }
                    }
                }
            }, 50L);
        }
    }

    /**
     * Static; picks the dark or light gradient and text colour from the current theme setting.
     */
    public static void styleLoadingView(TextView view) {
        GradientBackground background = ThemeSettings.isDarkTheme()
                ? new GradientBackground(ThemeColors.DARK_GRADIENT_START, ThemeColors.DARK_GRADIENT_END)
                : new GradientBackground(ThemeColors.LIGHT_GRADIENT_START, ThemeColors.LIGHT_GRADIENT_END);
        int textColor = ThemeSettings.isDarkTheme() ? ThemeColors.DARK_TEXT : ThemeColors.LIGHT_TEXT;
        view.setBackgroundDrawable(background);
        view.setTextColor(textColor);
    }

    /**
     * Each page is recycled before the pager drops its views.
     */
    protected void removeAllViews() {
        for (View view : swiper.views()) {
            cleanupView(view);
        }
        swiper.removeAllViews();
    }

    /**
     * Views that are not RecyclableImageView, such as the loading TextView, are left as they are.
     */
    public static void cleanupView(View view) {
        if (view instanceof RecyclableImageView) {
            ((RecyclableImageView) view).recycle();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The pager sees each key release first; only keys it does not handle reach the base
        // activity.
        return swiper.onKey(null, keyCode, event) ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Evaluated each time the menu is prepared, so the items follow the pager's current
        // bounds.
        menu.findItem(R.id.next_about_page).setEnabled(swiper.canMoveNext());
        menu.findItem(R.id.prev_about_page).setEnabled(swiper.canMovePrevious());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.next_about_page:
                swiper.next();
                break;
            case R.id.prev_about_page:
                swiper.previous();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The controller calls this on the UI thread when the image set changes. During an animation
     * only the UI refresh runs now, and the rebuild waits for onSwiperAnimationEnd so views are
     * not swapped mid-swipe.
     */
    public void onImagesUpdated() {
        if (swiper.inAnimation()) {
            Logger.debug("onImagesUpdated inAnimation -> delayImagesUpdate");
            delayImagesUpdate = true;
            refreshUi();
        } else {
            delayImagesUpdate = false;
            Logger.debug("onImagesUpdated !inAnimation -> onImagesUpdatedInt");
            onImagesUpdatedInt();
        }
    }

    protected void onImagesUpdatedInt() {
        // Rebuilds around the visible index so the user stays on the same page.
        populateImages(currentIndex());
        refreshUi();
    }

    protected void onSwiperAnimationStart() {
        refreshUi();
    }

    /**
     * Hook for subclasses, called at animation start, for a deferred update, and after each
     * rebuild.
     */
    protected void refreshUi() {
    }

    @SuppressWarnings("unchecked")
    protected T createSubscription() {
        return (T) createController();
    }

    /**
     * The result is cast to T unchecked in createSubscription, so it must match the activity's
     * type parameter.
     */
    protected abstract ImagePagerController createController();

    /**
     * The names the pager screens call these by.
     */
    protected void initSwiper() {
        createSwiper();
    }

    protected void populateImages2(int pageNumber) {
        populateImages(pageNumber);
    }

    protected int getCurrentPageNumber() {
        return currentIndex();
    }

    /**
     * Counts views, so while loading the placeholder counts as one page.
     */
    protected int getPageCount() {
        return viewsCount();
    }

    /**
     * Told when the pager has moved to another page.
     */
    protected void onPageChanged() {
    }
}
