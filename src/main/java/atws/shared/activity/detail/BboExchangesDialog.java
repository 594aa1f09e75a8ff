/*
 * Shows a dialog naming the exchanges whose short codes occur in a BBO value string. The static
 * show method checks that there is a value and exchange data, then asks the Activity to show the
 * managed dialog with the exchange key and value in a Bundle, or shows a toast otherwise. create
 * and the constructor rebuild everything from that Bundle, reading the exchange map again from
 * Control. cancel removes the managed dialog through the Activity.
 */
package atws.shared.activity.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.StringRes;
import atws.shared.AppResources.StyleRes;
import atws.shared.app.AppDialog;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.util.Map;

import account2.Control;

import utils.Logger;

public class BboExchangesDialog extends AppDialog {

    /**
     * show and cancel both use this id, so they address the same managed dialog.
     */
    private static final int DIALOG_BBO_EXCHANGES_ID = 123;
    private static final String BBO_EXCHANGE_KEY = "bbo_exchange_key";
    private static final String VALUE = "value_key";

    private static final String CANNOT_SHOW_MESSAGE = StringResources.getString(StringRes.CANNOT_SHOW_BBO_EXCHANGES_DIALOG);

    final private Activity activity;
    final private String exchangeKey;

    public BboExchangesDialog(Activity context, Bundle args) {
        // Theme mode 1 selects the dark, non-dimming dialog style.
        super(context, ViewUtils.getThemeMode() == 1 ? StyleRes.AppCompatIconDialogDarkNoneDimming : StyleRes.AppCompatIconDialogNoneDimming);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = context;
        setView(getLayoutInflater().inflate(LayoutRes.bbo_exchange_dialog, null));

        exchangeKey = args != null? args.getString(BBO_EXCHANGE_KEY) : null;
        String value = args != null ? args.getString(VALUE) : null;

        Map<String, String> exchanges = null;
        if (Logger.isNotEmpty(exchangeKey)) {
            exchanges = Control.getInstance().getInstrumentData(exchangeKey);
        }

        // The checks from show are repeated because construction works only from the Bundle. The
        // warning names a missing key only when exchangeKey is empty, and otherwise blames missing
        // BBO data.
        if (Logger.isEmpty(value) || exchanges == null || exchanges.isEmpty()) {
            Logger.warn(String.format("BBOExchangesDialog: forcing to close since %s ", Logger.isEmpty(exchangeKey) ? "no 'bbo_exchange_key' value" : " no BBO data"));
            cancel();
        } else {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, String> entry : exchanges.entrySet()) {
                String shortExchangeName = entry.getKey();
                // This is a plain substring test in map iteration order. For value "ISLAND ARCA"
                // and a map {ARCA=Arca, BATS=Bats}, the text is "Arca(ARCA)". A code that is
                // contained inside another code also matches.
                if (value.contains(shortExchangeName)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(entry.getValue().toString()).append("(").append(shortExchangeName).append(")");
                }
            }
            TextView view = (TextView) findViewById(IdRes.bbo_exchanges_text);
            view.setText(sb.toString());

            setButton(DialogInterface.BUTTON_POSITIVE, StringResources.getString(StringRes.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    }
            );
        }
    }

    @Override
    public void cancel() {
        // The dialog is removed through the Activity rather than dismissed, so the Activity drops
        // its cached instance and the next show builds a fresh one.
        activity.removeDialog(DIALOG_BBO_EXCHANGES_ID);
    }

    public static void show(Activity context, String exchangeKey, String value) {
        if (context == null) {
            Logger.warn("No activity to show BBO Exchanges dialog");
        } else {
            Map<String, String> exchanges = Control.getInstance().getInstrumentData(exchangeKey);
            if (Logger.isEmpty(value) || exchanges == null || exchanges.isEmpty()) {
                // The user gets a toast instead of a dialog whenever the value or the exchange map
                // is empty.
                Toast.makeText(context, CANNOT_SHOW_MESSAGE, Toast.LENGTH_LONG).show();
            } else {
                Bundle args = new Bundle();
                args.putString(BBO_EXCHANGE_KEY, exchangeKey);
                args.putString(VALUE, value);
                context.showDialog(DIALOG_BBO_EXCHANGES_ID, args);
            }
        }
    }

    public static BboExchangesDialog create(Activity activity, Bundle args) {
        return new BboExchangesDialog(activity, args);
    }
}
