package imaging;

/**
 * How an image is fitted into its target.
 */
public final class ScaleHelper {

    private ScaleHelper() {
    }

    /**
     * True when stretching the image to the target would distort it: their width-to-height ratios differ by more than
     * 1%.
     */
    public static boolean keepAspectRatio(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
        if (imageWidth <= 0 || imageHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return true;
        }
        double image = (double) imageWidth / imageHeight;
        double target = (double) targetWidth / targetHeight;
        return Math.abs(image - target) > 0.01 * target;
    }
}
