/*
 * Draws an intro's content into the view group it is handed.
 */
package atws.shared.fyiintro;

import android.view.ViewGroup;

public interface FyiIntroRenderer {

    void render(ViewGroup fyisLayout);
}
