package atws.activity.pdf;

/**
 * The Probability Lab viewer page; shows what PdfActivity shows.
 */
public class PdfViewerActivity extends PdfActivity {
}
