package atws.shared.activity.scanners;

/**
 * The presenter of the scanner screen that is showing.
 */
public interface ScannerPresenter {
}
