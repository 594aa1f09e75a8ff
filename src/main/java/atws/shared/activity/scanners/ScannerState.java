package atws.shared.activity.scanners;

/**
 * The state of the scanner screens kept between their pages.
 */
public interface ScannerState {
}
