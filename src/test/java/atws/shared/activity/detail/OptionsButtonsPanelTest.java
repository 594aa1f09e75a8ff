package atws.shared.activity.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

/**
 * The contract details' button bar: each shown button runs its action when tapped, a hidden one shows no more, and
 * a separator shows only between two groups that both have a button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionsButtonsPanelTest {

    @Test
    public void buttonsRunTheirActionsAndSeparatorsFollowThem() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringResources.init(screen.getApplication());
        ViewGroup bar = (ViewGroup) LayoutInflater.from(screen).inflate(atws.app.R.layout.options_buttons_panel, null);
        screen.setContentView(bar);
        List<String> taps = new ArrayList<>();
        OptionsActions actions = (OptionsActions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OptionsActions.class}, (self, method, args) -> taps.add(method.getName()));
        OptionsButtonsPanel panel = new OptionsButtonsPanel(bar, actions);

        panel.init();
        panel.setOptionsVisible(false);
        panel.setFuturesVisible(false);
        panel.setTradingEnabled(false);
        assertEquals(View.GONE, bar.findViewById(AppResources.id.options_buttons_container).getVisibility());
        assertEquals(View.GONE, bar.findViewById(AppResources.id.btn_book_trader).getVisibility());
        assertEquals(View.GONE, bar.findViewById(AppResources.id.separator_1).getVisibility());
        assertEquals(View.GONE, bar.findViewById(AppResources.id.separator_2).getVisibility());
        assertEquals(View.GONE, bar.findViewById(AppResources.id.separator_3).getVisibility());

        panel.setTradingEnabled(true);
        panel.setWheelVisible(true);
        assertEquals(View.VISIBLE, bar.findViewById(AppResources.id.separator_1).getVisibility());
        bar.findViewById(AppResources.id.btn_book_trader).performClick();
        bar.findViewById(AppResources.id.btn_add_to_watchlist).performClick();
        panel.setWheelVisible(false);
        panel.setWheelVisible(true);
        bar.findViewById(AppResources.id.btn_wheel).performClick();
        assertEquals(Arrays.asList("onBookTrader", "onAddWatchlist", "onWheel"), taps);
    }
}
