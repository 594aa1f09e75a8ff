package atws.shared.base;

import app.parse.AbstractGrid;

import atws.shared.activity.scanners.ScannerRepository;

/**
 * Releases the singletons a running platform made (the scanner grid and the scanners' repository).
 */
public class BaseUtils {

    public static void unregisterSingletons() {
        AbstractGrid.resetInstance();
        ScannerRepository.clearAll();
    }
}
