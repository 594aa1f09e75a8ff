/*
 * Shows an alert screen with a title, HTML content, an image and up to two buttons, all described
 * by an argument bundle built through createArguments. createFragmentView reads the bundle back,
 * binds the texts and image, and hides each button whose resource id is 0. Button clicks report
 * the alert id to a listener that is set separately from the arguments. The activity menu stays
 * locked while the alert shows.
 */
package atws.activity.ibkey;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import atws.app.R;
import atws.shared.util.ViewUtils;

public class IbKeyAlertFragment extends IbKeyBaseFragment {

    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;

    private CharSequence title;
    private String content;
    private int imageRes;

    /**
     * Not kept in the arguments, so a new instance needs it set again; until then, clicks are
     * ignored.
     */
    private IbKeyAlertListener listener;

    public int getAlertId() {
        // Returns 0 when the bundle has no id.
        return getArguments().getInt("id");
    }

    public void setListener(IbKeyAlertListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isMenuLocked() {
        return true;
    }

    public static IbKeyAlertFragment newInstance(
            int id, int titleRes, String title, String content, int image, int positiveRes, int negativeRes) {
        IbKeyAlertFragment fragment = new IbKeyAlertFragment();
        fragment.setArguments(createArguments(id, titleRes, title, content, image, positiveRes, negativeRes));
        return fragment;
    }

    public static Bundle createArguments(
            int id, String title, String content, int image, int positiveRes, int negativeRes) {
        // Passing titleRes 0 keeps the title key out of the bundle. The base fragment then reads a
        // title resource of 0 and leaves the activity title alone.
        return createArguments(id, 0, title, content, image, positiveRes, negativeRes);
    }

    public static Bundle createArguments(
            int id, int titleRes, String title, String content, int image, int positiveRes, int negativeRes) {
        Bundle args = createBundle(titleRes);
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("content", content);
        args.putInt("imgRes", image);

        // A 0 resource leaves the key out; createFragmentView reads it back with default 0 and
        // hides that button.
        if (positiveRes != 0) {
            args.putInt("positiveButton", positiveRes);
        }
        if (negativeRes != 0) {
            args.putInt("negativeButton", negativeRes);
        }

        return args;
    }

    public static int successImage() {
        // Any non-zero theme selects the dark success image; theme 0 selects the light one.
        boolean highbrightMode = ViewUtils.getTheme() != 0;
        return highbrightMode
                ? R.drawable.ibkey_success_dark
                : R.drawable.ibkey_success_light;
    }

    public static int errorImage() {
        return R.drawable.ibkey_error;
    }

    public static int warningImage() {
        return R.drawable.ibkey_warning;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibkey_alert_fragment, container, false);

        titleView = (TextView) view.findViewById(R.id.titleTextView);
        contentView = (TextView) view.findViewById(R.id.contentTextView);
        // Lets links inside the HTML content respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        imageView = (ImageView) view.findViewById(R.id.image);

        // This string fills the alert's own title view; the title resource from createBundle sets
        // the activity title instead.
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        imageRes = getArguments().getInt("imgRes");

        bindTexts();
        bindImage();

        Button positive = (Button) view.findViewById(R.id.positiveButton);
        int positiveRes = getArguments().getInt("positiveButton", 0);
        if (positiveRes == 0) {
            positive.setVisibility(View.GONE);
        } else {
            positive.setText(positiveRes);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive(getAlertId());
                    }
                }
            });
        }

        Button negative = (Button) view.findViewById(R.id.negativeButton);
        int negativeRes = getArguments().getInt("negativeButton", 0);
        if (negativeRes == 0) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeRes);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative(getAlertId());
                    }
                }
            });
        }

        return view;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Runs after the base resume, which has already set the activity title and menu lock.
        ViewUtils.setupActivity(getActivity());
    }

    private void bindTexts() {
        titleView.setText(title);

        // Null content leaves the content view as the layout defines it.
        if (content != null) {
            Spanned sp =  Html.fromHtml(content);
            contentView.setText(sp);
        }
    }

    private void bindImage() {
        imageView.setImageResource(imageRes);
    }

    public interface IbKeyAlertListener {
        void onPositive(int alertId);
        void onNegative(int alertId);
    }
}
