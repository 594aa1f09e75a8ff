package atws.activity.booktrader;

import android.os.Bundle;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * The book trader screen, opened from contract details with the contract's extras
 * ("atws.activity.conidExchange", "atws.activity.secType"). The first commit holds no book trader
 * view: the screen shows the contract it was opened for.
 */
public class BookTraderActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.contract_page);
        String conidEx = getIntent().getStringExtra("atws.activity.conidExchange");
        String secType = getIntent().getStringExtra("atws.activity.secType");
        TextView text = (TextView) findViewById(R.id.page_text);
        text.setText(getString(R.string.BOOK_TRADER) + "\n" + conidEx + (secType != null ? " " + secType : ""));
    }
}
