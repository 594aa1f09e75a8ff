/*
 * Layout around the wheel's price text that marks the shown price when it equals the bid, ask or
 * mid. Once inflated, it binds the price view, the label and the diamond view, and restyles itself
 * on every change to the price text and on each setPrices call. Matching compares the trimmed
 * price text with the stored strings, in the order bid, ask, mid, and the first match sets the
 * label and colours. When the price also equals the last price, the neutral text colour and a grey
 * overlay background are used instead of the side's colours. The diamond's visibility and colour
 * come from a market data availability value.
 */
package atws.shared.activity.wheeleditor;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.connection.util.StringUtils;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;

import account2.MktDataAvailability;

public class PriceWheelTextViewContainer extends RelativeLayout {
    /**
     * Static colours and labels are resolved once, when the class loads, and are shared by every
     * instance.
     */
    private static final int overlayColor = StringResources.getColor(AppResources.ColorValues.semi_transparent_gray);
    private static final int transparentColor = StringResources.getColor(android.R.color.transparent);

    private static final String bidLabel = StringResources.getString(AppResources.StringRes.BID).toUpperCase();
    private static final String midLabel = StringResources.getString(AppResources.StringRes.MID).toUpperCase();
    private static final String askLabel = StringResources.getString(AppResources.StringRes.ASK).toUpperCase();

    private TextView priceTextView;
    private TextView bidAskLabel;
    private TextView bidAskDiamond;

    /**
     * The price view's text colour captured at inflation; it is restored whenever the price
     * matches no quote or equals the last price.
     */
    private int textColor;
    private int negativeBgColor;
    private int buyBgColor;
    private int midBgColor;

    private int negativeTextColor;
    private int buyTextColor;
    private int midTextColor;

    private String bidPrice;
    private String askPrice;
    private String midPrice;
    private String lastPrice;
    private String diamondValue;

    public TextView getPriceTextView() {
        return priceTextView;
    }

    public PriceWheelTextViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PriceWheelTextViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceWheelTextViewContainer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview nothing is bound, so the view fields stay null there.
        if (!isInEditMode()) {
            negativeBgColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.negative_red_10);
            buyBgColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.buy_blue_10);
            midBgColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.mid_price_background);
            negativeTextColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.negative_red_100);
            buyTextColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.buy_blue_100);
            midTextColor = ViewUtils.getThemeColor(getContext(), AppResources.ColorRes.mid_price_text);

            setBackgroundColor(transparentColor);

            priceTextView = (TextView)findViewById(AppResources.IdRes.price_text_view);
            bidAskLabel = (TextView)findViewById(AppResources.IdRes.bid_ask_label);
            bidAskDiamond = (TextView)findViewById(AppResources.IdRes.bid_ask_diamond);

            // The label and the diamond start hidden and appear only when a quote matches.
            bidAskLabel.setText("");
            bidAskLabel.setVisibility(GONE);
            bidAskDiamond.setVisibility(GONE);

            // Reads the colour for the view's current drawable state, falling back to 0.
            textColor = priceTextView.getTextColors().getColorForState(priceTextView.getDrawableState(), 0);
            priceTextView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Reruns the matching on each text change, so the label follows the value as
                    // the wheel changes it.
                    updateDisplay();
                }
            });

            // Styles the text as it is at inflation, before any prices are stored.
            updateDisplay();
        }
    }

    /**
     * Prices are compared as strings, so callers must format them exactly like the wheel text;
     * only the wheel text is trimmed.
     */
    public void setPrices(String aBidPrice, String aAskPrice, String aMidPrice, String aLastPrice, String aDiamondValue)  {
        bidPrice = aBidPrice;
        askPrice = aAskPrice;
        midPrice = aMidPrice;
        diamondValue = aDiamondValue;
        lastPrice = aLastPrice;

        updateDisplay();
    }

    private void updateDisplay() {
        String stringPrice = priceTextView.getText().toString().trim();

        String stringLabel = null;
        int colorText = transparentColor;
        int colorBg = transparentColor;

        // Bid is checked first, so when bid and ask are the same string the BID label wins. For
        // example, text "10.5" with bid "10.5": last "10.5" gives the default text colour on the
        // overlay, while last "10.4" gives the negative colours.
        if (StringUtils.areEqual(bidPrice, stringPrice)) {
            stringLabel = bidLabel;
            colorText = StringUtils.areEqual(stringPrice, lastPrice) ? textColor : negativeTextColor;
            colorBg = StringUtils.areEqual(stringPrice, lastPrice) ? overlayColor : negativeBgColor;
        } else if (StringUtils.areEqual(askPrice, stringPrice)) {
            stringLabel = askLabel;
            colorText = StringUtils.areEqual(stringPrice, lastPrice) ? textColor : buyTextColor;
            colorBg = StringUtils.areEqual(stringPrice, lastPrice) ? overlayColor : buyBgColor;
        } else if (StringUtils.areEqual(midPrice, stringPrice)) {
            stringLabel = midLabel;
            colorText = StringUtils.areEqual(stringPrice, lastPrice) ? textColor : midTextColor;
            colorBg = StringUtils.areEqual(stringPrice, lastPrice) ? overlayColor : midBgColor;
        } else if (!StringUtils.areEqual(stringPrice, lastPrice)) {
            colorBg = transparentColor;
        } else {
            colorBg = overlayColor;
        }

        // A label is set only by the three quote branches, so a non-empty label means one of them
        // matched.
        if (StringUtils.isNotEmpty(stringLabel)) {
            bidAskLabel.setText(stringLabel);
            priceTextView.setTextColor(colorText);
            bidAskLabel.setTextColor(colorText);
            setBackgroundColor(colorBg);

            bidAskLabel.setVisibility(VISIBLE);
            // The diamond is updated only when a label is shown; otherwise it is hidden below.
            updateDiamond(diamondValue, bidAskDiamond);
        } else {
            bidAskLabel.setVisibility(GONE);
            bidAskDiamond.setVisibility(GONE);
            setBackgroundColor(colorBg);
            priceTextView.setTextColor(textColor);
        }
    }


    /**
     * Integer.MAX_VALUE marks "no colour". A realtime or snapshot value keeps that marker, so the
     * text is cleared. Delayed or frozen data uses the drop-down delay colour, and any other
     * non-realtime value uses the theme's secondary text colour.
     */
    public static void updateDiamond(String value, final TextView bidAskDiamond) {
        if (bidAskDiamond != null) {
            boolean isDelayed = !MktDataAvailability.isRealtimeOrSnapshot(value);
            int diamondColor = Integer.MAX_VALUE;
            if (isDelayed) {
                diamondColor = MktDataAvailability.isDelayedOrFrozen(value) ? StringResources.getColor(AppResources.ColorValues.order_entry_drop_down_md_delay) : ViewUtils.getViewThemeColor(bidAskDiamond, AppResources.ColorRes.secondary_text);
            }

            if (diamondColor != Integer.MAX_VALUE) {
                bidAskDiamond.setVisibility(VISIBLE);
                bidAskDiamond.setText("\u25C6");
                bidAskDiamond.setTextColor(diamondColor);
            } else {
                // Only the text is cleared here; the view's visibility is left as it was.
                bidAskDiamond.setText("");
            }
        }
    }
}
