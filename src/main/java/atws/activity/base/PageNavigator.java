package atws.activity.base;

/**
 * A screen whose pages can be stepped through or chosen by index.
 */
public interface PageNavigator {

    void gotoPage(int index);

    void showNextPage();

    void showPreviousPage();
}
