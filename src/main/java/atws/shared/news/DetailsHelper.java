package atws.shared.news;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;

import model.NewsItem;
import utils.ObjectList;

/**
 * The news details screen's helper: the item of the intent's news id, its menu actions (copy the link or the text,
 * open the link) and the related tickers' menu; the left and right keys step through the list.
 */
public class DetailsHelper extends DetailsHelperBase {

    public DetailsHelper(DetailsHost host, Intent intent, boolean webViewReady) {
        super(host);
        host.registerTitleContextMenu();
        String newsId = intent.getStringExtra("atws.act.order.orderId");
        show(newsId != null ? newsId : host.getSubscription().getNewsId());
    }

    public ObjectList getRelatedTickers() {
        NewsItem item = getItem();
        return item != null ? item.getRelatedTickers() : null;
    }

    public void handleContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        ObjectList tickers = getRelatedTickers();
        if (tickers != null) {
            for (Object ticker : tickers) {
                menu.add(String.valueOf(ticker));
            }
        }
    }

    public Dialog createDialog(int id) {
        return null;
    }

    public void prepareDialog(int id, Dialog dialog) {
    }

    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            step(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            step(-1);
            return true;
        }
        return false;
    }

    public void release() {
    }

    public void copyUrl() {
        NewsItem item = getItem();
        if (item != null && item.getLink().hasUrl()) {
            copy(item.getLink().getUrl());
        }
    }

    public void copyText() {
        NewsItem item = getItem();
        if (item != null && item.getText() != null) {
            copy(Html.fromHtml(item.getText()).toString());
        }
    }

    public void openInBrowser() {
        NewsItem item = getItem();
        if (item != null && item.getLink().hasUrl()) {
            m_host.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink().getUrl())));
        }
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) m_host.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("news", text));
    }
}
