/*
 * Connects a strip of contract-detail action buttons, found under one root view, to an
 * OptionsActions listener and shows or hides each button. Most visibility setters go through
 * toggleButton, which rebinds a button only when its shown state really changes and then
 * recomputes three separators from the buttons' current visibilities. Every bind also registers a
 * one-shot layout listener on the root. After the next layout, that listener shortens the
 * watchlist button's text if it runs past the space taker, and it re-evaluates an optional "new"
 * label tied to the wheel button.
 */
package atws.shared.activity.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.AppResources;
import atws.shared.activity.options.TradingCapabilities;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.ViewUtils;

public class OptionsButtonsPanel {
    private final ViewGroup root;
    private final TextView optionsButton;
    private final TextView webappOptionsButton;
    private final View optionsButtonsContainer;
    private final View optionsButtonsSeparator;
    private final TextView futuresButton;
    private final View legsDetailsButton;
    private final TextView bookTraderButton;
    private final View exerciseOptionButton;
    private final View wheelButton;
    private final TextView wheelTextView;
    private final View spaceTaker;
    private final View separator1;
    private final View separator2;
    private final View separator3;
    private final TextView addWatchlistButton;
    /**
     * Largest right edge the watchlist button has reported in any layout; it only grows, so
     * shortening the text cannot make a later layout switch back to the full label while the space
     * taker keeps its width.
     */
    private int maxRight = 0;
    private OptionsActions listener;
    /**
     * Set by refreshExtraLabel whenever a text button is shown; while true, updateExtraLabel keeps
     * the "new" label gone no matter what the wheel does.
     */
    private boolean hideExtraLabel;
    /**
     * Stays null unless the tracker was active at construction, and becomes null again after
     * removeExtraLabel; every method that touches it checks for null first.
     */
    private View extraPanelLabel;

    public OptionsButtonsPanel(ViewGroup panel, OptionsActions l) {
        root = panel;
        optionsButton = (TextView) root.findViewById(AppResources.id.options_button);
        webappOptionsButton = (TextView) root.findViewById(AppResources.id.webapp_options_button);
        optionsButtonsContainer = root.findViewById(AppResources.id.options_buttons_container);
        optionsButtonsSeparator = root.findViewById(AppResources.id.options_buttons_separator);
        futuresButton = (TextView) root.findViewById(AppResources.id.futures_button);
        legsDetailsButton = root.findViewById(AppResources.id.legs_details_button);
        bookTraderButton = (TextView) root.findViewById(AppResources.id.btn_book_trader);
        exerciseOptionButton = root.findViewById(AppResources.id.btn_exercise_option);
        wheelButton = root.findViewById(AppResources.id.btn_wheel);
        wheelTextView = (TextView) root.findViewById(AppResources.id.btn_wheel_text_view);
        spaceTaker = root.findViewById(AppResources.id.space_taker);
        separator1 = root.findViewById(AppResources.id.separator_1);
        separator2 = root.findViewById(AppResources.id.separator_2);
        separator3 = root.findViewById(AppResources.id.separator_3);
        addWatchlistButton = (TextView) root.findViewById(AppResources.id.btn_add_to_watchlist);
        // The "new" label is looked up only when the storage instance exists and is active, so for
        // other users every label method does nothing.
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        if (tracker != null && tracker.isActive()) {
            extraPanelLabel = root.findViewById(AppResources.id.extra_panel_new_label);
        }
        listener = l;
    }

    /**
     * The container follows the flag directly, while the options button goes through toggleButton
     * and so only changes and recomputes separators on a real state change.
     */
    public void setOptionsVisible(boolean visible) {
        optionsButtonsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        toggleButton(optionsButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.onOptions();
            }
        }, visible);
        // The webapp options button and its own separator need both the flag and the capability;
        // they are not part of updateSeparators, so they are set here on every call.
        if (visible && TradingCapabilities.isWebappOptionsEnabled()) {
            webappOptionsButton.setVisibility(View.VISIBLE);
            optionsButtonsSeparator.setVisibility(View.VISIBLE);
            webappOptionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onWebappOptions();
                }
            });
        } else {
            webappOptionsButton.setVisibility(View.GONE);
            optionsButtonsSeparator.setVisibility(View.GONE);
        }
    }

    public void setFuturesVisible(boolean visible) {
        toggleButton(futuresButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.onFutures();
            }
        }, visible);
    }

    /**
     * Goes straight to bindButton, so it shows and rebinds on every call without recomputing the
     * separators.
     */
    public void setLegsDetailsVisible() {
        bindButton(legsDetailsButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.openLegsDetails();
            }
        }, true);
    }

    public void setBookTraderVisible(boolean visible) {
        toggleButton(bookTraderButton, new View.OnClickListener() {
            public void onClick(View v) {
                // onBookTrader's default implementation forwards to onOptionsBookTrader unless the
                // listener overrides it.
                listener.onBookTrader();
            }
        }, visible);
    }

    public void setExerciseVisible(boolean visible) {
        toggleButton(exerciseOptionButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.refreshDetails();
            }
        }, visible);
    }

    public void setWheelVisible(boolean visible) {
        toggleButton(wheelButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.onWheel();
            }
        }, visible);
        // The label is re-evaluated with the same flag right after the toggle, so it reads the
        // wheel's new visibility.
        updateExtraLabel(visible);
    }

    /**
     * Copies the wheel button's visibility to the label when the wheel is gone, or when the
     * label's shown state differs from the flag. For example, with the wheel VISIBLE, the label
     * GONE and visible true, (false ^ true) is true, so the label becomes VISIBLE; with both
     * VISIBLE and visible true, nothing changes.
     */
    public void updateExtraLabel(boolean visible) {
        if (extraPanelLabel != null) {
            if (hideExtraLabel) {
                if (extraPanelLabel.getVisibility() != View.GONE) {
                    extraPanelLabel.setVisibility(View.GONE);
                }
            } else {
                int buttonState = wheelButton.getVisibility();
                if (buttonState == View.GONE || (extraPanelLabel.getVisibility() == View.VISIBLE) ^ visible)
                    extraPanelLabel.setVisibility(buttonState);
            }
        }
    }

    /**
     * Dropping the reference makes every later update and refresh skip the label for the rest of
     * this panel's life.
     */
    public void removeExtraLabel() {
        if (extraPanelLabel != null) {
            extraPanelLabel.setVisibility(View.GONE);
            extraPanelLabel = null;
        }
    }

    /** The panel's buttons that every contract has: adding it to a watchlist. */
    public void init() {
        showAddWatchlist();
    }

    /** The contract can be traded now (or not): the book trader's button follows. */
    public void setTradingEnabled(boolean enabled) {
        setBookTraderVisible(enabled);
    }

    /** The order wheel's ad was closed by the user: the wheel's "new" label goes with it. */
    public void onWheelAdClosed() {
        removeExtraLabel();
    }

    /**
     * Always shows the button and does not recompute the separators, since toggleButton is
     * bypassed.
     */
    public void showAddWatchlist() {
        bindButton(addWatchlistButton, new View.OnClickListener() {
            public void onClick(View v) {
                listener.onAddWatchlist();
            }
        }, true);
    }

    /**
     * A null button is skipped entirely, with no layout listener added. Each call adds its own
     * listener to the root, so several binds before one layout leave several listeners that all
     * run on that layout.
     */
    private void bindButton(View btn, View.OnClickListener clickListener, boolean visibile) {
        if (btn != null) {
            ViewUtils.setVisible(btn, visibile);
            btn.setOnClickListener(clickListener);
            // when size is known, remove extra space
            root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The watchlist text is settled before the label is refreshed; its
                    // requestLayout triggers another pass, which these self-removing listeners do
                    // not see.
                    updateWatchlistText();
                    refreshExtraLabel();

                    view.removeOnLayoutChangeListener(this); // fire it once
                }
            });
        }
    }

    private void toggleButton(View btn, View.OnClickListener clickListener, boolean visibile) {
        // Acts only when the current state differs from the wanted one; INVISIBLE counts as not
        // visible. For example, a VISIBLE button with visible true is left alone, with no rebind
        // and no new layout listener.
        if ((btn.getVisibility() == View.VISIBLE) ^ visibile) {
            bindButton(btn, clickListener, visibile);
            updateSeparators();
        }
    }

    /**
     * Separator 1 needs both the wheel and book trader buttons. Separator 2 needs one of those two
     * plus options or futures. Separator 3 needs any of those four plus the exercise button.
     */
    private void updateSeparators() {
        if (wheelButton.getVisibility() == View.VISIBLE && bookTraderButton.getVisibility() == View.VISIBLE) {
            separator1.setVisibility(View.VISIBLE);
        } else {
            separator1.setVisibility(View.GONE);
        }
        if ((bookTraderButton.getVisibility() == View.VISIBLE || wheelButton.getVisibility() == View.VISIBLE) &&
                (optionsButton.getVisibility() == View.VISIBLE || futuresButton.getVisibility() == View.VISIBLE)) {
            separator2.setVisibility(View.VISIBLE);
        } else {
            separator2.setVisibility(View.GONE);
        }
        if ((optionsButton.getVisibility() == View.VISIBLE || futuresButton.getVisibility() == View.VISIBLE ||
                bookTraderButton.getVisibility() == View.VISIBLE || wheelButton.getVisibility() == View.VISIBLE) &&
                exerciseOptionButton.getVisibility() == View.VISIBLE) {
            separator3.setVisibility(View.VISIBLE);
        } else {
            separator3.setVisibility(View.GONE);
        }
    }

    // Shows a short label when the watchlist button does not fit before the space taker
    private void updateWatchlistText() {
        // Example: the space taker ends at 600 and the button at 650, so maxRight is 650 and
        // exceeds 600, and the short "  +  " text is used; a space taker right edge of 0 means no
        // layout yet and also gives the short text.
        int watchlistButtonRight = addWatchlistButton.getRight();
        maxRight = Math.max(maxRight, watchlistButtonRight);
        // not known, still load
        if (spaceTaker.getRight() == 0 || (spaceTaker.getRight() > 0 && maxRight > spaceTaker.getRight())) {
            addWatchlistButton.setText("  +  ");
        } else {
            addWatchlistButton.setText(StringResources.getString(AppResources.string.ADD_WATCHLIST));
        }
        // The new text changes the button's width, so a fresh layout is requested to measure it.
        addWatchlistButton.requestLayout();
    }

    /**
     * If the wheel's text or any of the book trader, options or futures buttons is visible, the
     * label is hidden for good via hideExtraLabel. Otherwise it follows the wheel button through
     * updateExtraLabel(true).
     */
    private void refreshExtraLabel() {
        if (extraPanelLabel != null) {
            boolean textVisible = ViewUtils.isVisible(wheelTextView) || ViewUtils.isVisible(bookTraderButton) ||
                    ViewUtils.isVisible(optionsButton) || ViewUtils.isVisible(futuresButton);
            hideExtraLabel = textVisible;
            updateExtraLabel(!textVisible);
        }
    }
}
