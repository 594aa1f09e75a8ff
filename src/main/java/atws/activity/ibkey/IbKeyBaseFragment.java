/*
 * Base for the IbKey screens, giving them a title, menu lock and header state on the host
 * activity, plus input filters, validation error display and HTML text with an accent color. On
 * resume, the title comes from getCustomTitle, or else from the title resource read out of the
 * arguments. The menu lock and header state are pushed to an IbKeyBaseActivity host on resume, and
 * the lock is released on pause. Text placed through setHtmlText has each {0} replaced by the
 * theme accent color, which is cached in a static field shared by all instances.
 */
package atws.activity.ibkey;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.shared.resources.StringResources;
import atws.shared.ui.HtmlTagHandler;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;

import graphics.ColorUtil;

public abstract class IbKeyBaseFragment extends BaseFragment {

    /**
     * Shared by every instance and overwritten on each attach, so it reflects the theme of the
     * context attached last.
     */
    private static String accentColor;
    private int titleRes = 0;

    protected CharSequence getCustomTitle() {
        return null;
    }

    protected int getTitleRes() {
        return titleRes;
    }

    protected boolean isMenuLocked() {
        return false;
    }

    protected boolean showsHeader() {
        return false;
    }

    protected void onPauseAuth() {
    }

    public static Bundle createBundle(int titleRes) {
        Bundle args = new Bundle();
        if (titleRes != 0) {
            args.putInt("IbKeyBaseFragment.title", titleRes);
        }
        return args;
    }

    /**
     * A null message means the input is valid and clears any error; otherwise the message is shown
     * on the layout.
     */
    protected void applyValidation(final TextInputLayout til, final IbKeyValidationResult r) {
        final String msg = r.getMessage();
        if (msg == null) {
            clearError(til);
        } else {
            til.setError(msg);
        }
    }

    protected void clearError(TextInputLayout til) {
        til.setError(null);
        til.setErrorEnabled(false);
    }

    protected InputFilter[] nameFilters() {
        Resources r = getResources();
        final int maxLength = r.getInteger(R.integer.ibkey_userName_maxLength);
        return new InputFilter[] { new NameInputFilter(), new InputFilter.LengthFilter(maxLength) };
    }

    protected InputFilter[] passwordFilters() {
        // Passwords get the character filter but no length limit, unlike names and PINs.
        return new InputFilter[] { new CharInputFilter() };
    }

    protected InputFilter[] pinFilters() {
        Resources r = getResources();
        final int maxLength = r.getInteger(R.integer.ibkey_pin_maxLength);
        return new InputFilter[] { new CharInputFilter(), new InputFilter.LengthFilter(maxLength) };
    }

    private String getAccentColorHex(Context ctx) {
        return ColorUtil.toHexString(ViewUtils.getThemeColor(ctx, R.attr.colorAccent));
    }

    protected void watchForChanges(final TextInputLayout til) {
        til.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error, so a validation message stays only until the user
                // types.
                clearError(til);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        accentColor = getAccentColorHex(context);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, which means no title.
            titleRes = getArguments().getInt("IbKeyBaseFragment.title");
        }
    }

    @Override
    protected boolean interceptBackPress() {
        FragmentActivity a = getActivity();
        // An IbKeyBaseActivity that handles back itself takes the press; returning true reports it
        // as intercepted.
        if (a instanceof IbKeyBaseActivity && ((IbKeyBaseActivity) a).handlesBackPress()) {
            return true;
        } else {
            return super.interceptBackPress();
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

        // A custom title wins over the resource; with neither, the activity title stays unchanged.
        CharSequence title = getCustomTitle();
        if (title != null) {
            getActivity().setTitle(title);
        } else if (getTitleRes() != 0) {
            getActivity().setTitle(getTitleRes());
        }

        FragmentActivity f = getActivity();
        if (f instanceof IbKeyBaseActivity) {
            ((IbKeyBaseActivity) f).setMenuLocked(isMenuLocked());
            // The argument is true whenever the header is already visible, so this can show the
            // header but never hide it.
            ViewUtils.setVisible(((IbKeyBaseActivity) f).getTitleView(), showsHeader() || ((IbKeyBaseActivity) f).getTitleView().getVisibility() == android.view.View.VISIBLE);
        }
        ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseAuth();

        FragmentActivity f = getActivity();
        // The lock is released on pause, so the next fragment starts unlocked unless its own
        // resume locks it again.
        if (f instanceof IbKeyBaseActivity) {
            ((IbKeyBaseActivity) f).setMenuLocked(false);
        }
    }

    protected void setHtmlResource(final TextView t, final int resId) {
        String text = StringResources.getString(resId);
        setHtmlText(t, text);
    }

    protected void setHtmlText(final TextView t, final String text) {
        final String htmlText = applyAccentTo(text, t.getContext());
        t.setText(Html.fromHtml(htmlText, null, HtmlTagHandler.create(getActivity())));
    }

    protected String applyAccent(final String text) {
        return applyAccentTo(text, getActivity());
    }

    protected String applyAccentTo(final String text, final Context ctx) {
        // Falls back to reading the color here when no attach has filled the cache yet.
        if (accentColor == null) {
            accentColor = getAccentColorHex(ctx);
        }
        // Every {0} is replaced; for example, a font color attribute written as {0} takes the
        // accent hex.
        String result = text.replace("{0}", accentColor);
        return result;
    }
}
