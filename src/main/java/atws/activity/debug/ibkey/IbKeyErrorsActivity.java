package atws.activity.debug.ibkey;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import AlvoVik.ErrorCode;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * The debug list of the IB Key errors: each code with its text.
 */
public class IbKeyErrorsActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.links_list);
        ErrorCode[] codes = ErrorCode.values();
        String[] rows = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            rows[i] = codes[i].getCode() + ": " + codes[i].getMessage();
        }
        ((ListView) findViewById(R.id.links_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
