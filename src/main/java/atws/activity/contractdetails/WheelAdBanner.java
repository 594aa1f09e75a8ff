/*
 * Controls a dismissable banner view. Tapping the banner runs the click callback, and tapping its
 * dismiss icon calls dismissBanner. dismissBanner hides the view, resets the ad state in user
 * storage and then runs the dismiss callback.
 */
package atws.activity.contractdetails;

import android.view.View;

import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.ActivityTracker;
import atws.shared.util.ViewUtils;

public class WheelAdBanner {

    private final View bannerView;
    private final Runnable onDismiss;

    public WheelAdBanner(View bannerView, Runnable onBannerClick, Runnable onDismiss) {
        this.bannerView = bannerView;
        this.onDismiss = onDismiss;

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClick.run();
            }
        });

        View dismissIcon = bannerView.findViewById(R.id.wheel_ad_dismiss_icon);
        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBanner();
            }
        });
    }



    public void setVisible(boolean visible) {
        setBannerVisible(visible);
    }

    public void dismiss() {
        dismissBanner();
    }

    public void setBannerVisible(boolean visible) {
        // The XOR is true only when the current state differs from the one asked for, so the view
        // changes only when needed. GONE and INVISIBLE both count as not visible.
        if ((bannerView.getVisibility() == View.VISIBLE) ^ visible) {
            ViewUtils.setVisible(bannerView, visible);
        }
    }

    public void dismissBanner() {
        bannerView.setVisibility(View.GONE);

        ActivityTracker app = UserPersistentStorage.getInstance();
        // With no user storage the reset is skipped, but the callback still runs.
        if (app != null) {
            app.resetOrderWheelAd();
        }

        onDismiss.run();
    }
}
