package atws.shared.activity.config;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import atws.shared.AppResources.IconResources;
import atws.shared.AppResources.IdRes;
import atws.shared.util.ViewUtils;

import utils.Logger;

/**
 * Base for layouts whose after_title image acts as an info button. Subclasses supply the message
 * shown in a toast and the dialog id shown through the activity.
 */
public abstract class InfoButtonLayout extends RelativeLayout {

    public InfoButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoButtonLayout(Context context) {
        super(context);
    }

    abstract int getMessageId();

    abstract int getDialogId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The info view is optional. Layouts without an after_title view get no button and no
        // click handling.
        ImageView infoView = (ImageView) findViewById(IdRes.after_title);
        if (infoView != null) {
            infoView.setVisibility(VISIBLE);
            infoView.setImageResource(ViewUtils.isNewInfoIcon() ? IconResources.info_new : IconResources.info);
            infoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int messageId = getMessageId();
                    Context context = getContext();

                    if (context instanceof ContextThemeWrapper && !(context instanceof Activity)) {
                        context = ((ContextThemeWrapper) context).getBaseContext();
                    }
                    if (context instanceof Activity) {
                        ((Activity) context).showDialog(getDialogId());
                    } else {
                        // Without an Activity no managed dialog can be shown, so the message falls
                        // back to a long toast and the context type is logged.
                        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
                        Logger.error("Unexpected context type '" + context.getClass().getName() + "', expected '" + ContextThemeWrapper.class.getName() + "'");
                    }
                }
            });
        }
    }
}
