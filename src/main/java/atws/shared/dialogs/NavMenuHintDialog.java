package atws.shared.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint shown once over the screen: a title, a message, a picture and a button that closes it. The enter animation,
 * when given, runs on the hint as it shows.
 */
public class NavMenuHintDialog extends Dialog {

    private final LinearLayout m_content;
    private Animation m_enterAnimation;

    public NavMenuHintDialog(Activity activity, String title, String message, String buttonText, Drawable icon,
                             final Runnable buttonAction, final Runnable dismissAction) {
        super(activity);
        setOwnerActivity(activity);
        m_content = new LinearLayout(activity);
        m_content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        m_content.addView(titleView);
        if (icon != null) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(icon);
            m_content.addView(image);
        }
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        m_content.addView(messageView);
        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (buttonAction != null) {
                    buttonAction.run();
                }
            }
        });
        m_content.addView(button);
        setContentView(m_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dismissAction != null) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                    dismissAction.run();
                }
            });
        }
    }

    public void setEnterAnimation(Animation animation) {
        m_enterAnimation = animation;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (m_enterAnimation != null) {
            m_content.startAnimation(m_enterAnimation);
        }
    }
}
