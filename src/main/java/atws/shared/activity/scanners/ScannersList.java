package atws.shared.activity.scanners;

/**
 * The scanners list screen's page, as the app's services give it.
 */
public interface ScannersList {
}
