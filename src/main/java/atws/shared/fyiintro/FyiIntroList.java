/*
 * Builds the list of FYI intros, one entry, and adds each entry's id to the static knownIds set
 * that all lists share.
 */
package atws.shared.fyiintro;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class FyiIntroList extends ArrayList<FyiIntroDescriptor> {

    public static final Set<String> knownIds = new TreeSet<>();

    FyiIntroList() {
        super();
        add(new RatingsSolicitationIntro());
        for (FyiIntroDescriptor intro : this) {
            knownIds.add(intro.getId());
        }
    }

}
