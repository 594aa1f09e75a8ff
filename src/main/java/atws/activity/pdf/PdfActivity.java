package atws.activity.pdf;

import android.os.Bundle;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * The Probability Lab screen, opened from the drawer and at a start in that mode. The first
 * commit holds no Probability Lab view: the screen shows its title and the contract it was opened
 * for ("atws.activity.conidExchange"), which PdfManager keeps until the login releases it; its
 * load (PdfLoader) runs while the screen is up.
 */
public class PdfActivity extends BaseActivity<PageType<?>> {

    private PdfLoader m_loader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.contract_page);
        String conidEx = getIntent().getStringExtra("atws.activity.conidExchange");
        PdfManager.open(conidEx);
        m_loader = PdfLoader.start();
        TextView text = (TextView) findViewById(R.id.page_text);
        text.setText(conidEx != null ? getString(R.string.PROBABILITY_LAB) + "\n" + conidEx : getString(R.string.PROBABILITY_LAB));
    }

    @Override
    protected void onDestroy() {
        if (m_loader != null) {
            m_loader.cancel(false);
        }
        super.onDestroy();
    }
}
