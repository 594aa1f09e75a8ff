/*
 * Switches the order screen's three-page header ViewFlipper among an expanded page, a collapsed
 * page and a side-and-title page. Two flags decide the page: the app bar's scroll offset, updated
 * by a listener registered in the constructor, and the expanded state set by the screen. The
 * setters write text straight into the flipper's children by index.
 */
package atws.activity.orders;

import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import utils.Logger;

import atws.app.R;
import atws.shared.resources.StringResources;

public class OrderHeaderFlipper {

  private final int pageExpanded = 0;
  private final int pageCollapsed = 1;
  private final int pageSide = 2;

  private final ViewFlipper flipper;
  private boolean collapsed;
  private boolean expanded = true;
  private CharSequence title = "";

  public OrderHeaderFlipper(ViewFlipper flipper, AppBarLayout appbarLayout) {
    this.flipper = flipper;
    appbarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
  }

  public CharSequence getTitle() {
    return title;
  }

  private void showPage(int pageIndex) {
    if (flipper.getDisplayedChild() != pageIndex) {
      flipper.setDisplayedChild(pageIndex);
    }
  }

  /**
   * Any non-zero app bar offset wins and shows the side page. At offset 0, the expanded flag picks
   * page 0 or page 1. For example, offset -40 shows page 2 whatever the expanded flag is.
   */
  private void updatePage() {
    if (collapsed) {
      showPage(pageSide);
    } else if (expanded) {
      showPage(pageExpanded);
    } else {
      showPage(pageCollapsed);
    }
  }

  public void setExpandedTitle(CharSequence expandedTitle) {
    // The text goes to child 1, the page that updatePage shows at offset 0 when not expanded.
    View view = flipper.getChildAt(pageCollapsed);
    if (view != null) {
      TextView expanded = (TextView) view;
      expanded.setText(expandedTitle);
    }
  }

  public void setTitleWithSide(CharSequence newTitle, char side) {
    title = newTitle;

    View view = flipper.getChildAt(pageSide);
    if (view != null) {
      String tileSide;
      // 'B' uses the buy label, 'S' the sell label, and any other side no label. A non-empty label
      // is followed by a space before the title.
      if (side == 'B') {
        tileSide = StringResources.getString(R.string.BUY);
      } else if (side == 'S') {
        tileSide = StringResources.getString(R.string.SELL);
      } else {
        tileSide = "";
      }

      if (!Logger.isNullOrEmpty(tileSide)) {
        tileSide += " ";
      }

      TextView side1 = (TextView) view;
      side1.setText(TextUtils.concat(tileSide, newTitle));
    }
  }

  public void setExpandedState(boolean expanded) {
    this.expanded = expanded;
    updatePage();
  }

  // the names the order screen calls

  /**
   * An editable side shows the side spinner (child 0); a fixed one the plain title.
   */
  public void setSideEditable(boolean editable) {
    setExpandedState(editable);
  }

  public void setStatusTitle(String statusTitle) {
    setExpandedTitle(statusTitle);
  }

  public void setSymbol(String symbol, char side) {
    setTitleWithSide(symbol, side);
  }

  public String getSymbol() {
    return title != null ? title.toString() : null;
  }

  private class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
      collapsed = verticalOffset != 0;
      updatePage();
    }
  }
}
