package atws.shared.activity.scanners;

/**
 * The scanners list's page.
 */
public interface ScannersListPage {
    ScannersListArgs getArgs();
}
