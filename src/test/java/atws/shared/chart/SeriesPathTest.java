package atws.shared.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import charting.ChartData;
import charting.ChartDrawContext;
import charting.TickSeries;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeriesPathTest {

    /** A chart reply as the server sends it: three hourly bars closing at 10, 20 and 15, then a pan-back reply. */
    private static final String REPLY = "{\"id\":\"8314@1h\",\"type\":\"L\",\"barSize\":\"1h\",\"start\":3600000,\"more\":true,"
            + "\"bars\":[{\"t\":3600000,\"o\":9,\"h\":11,\"l\":8,\"c\":10,\"v\":100},"
            + "{\"t\":7200000,\"o\":10,\"h\":21,\"l\":10,\"c\":20,\"v\":50},"
            + "{\"t\":10800000,\"o\":20,\"h\":20,\"l\":14,\"c\":15,\"v\":70}]}";

    /**
     * The line goes through each tick's close (highest at the plot's top, lowest at its bottom), not along the
     * baseline; a pan-back reply puts the older bars in front.
     */
    @Test
    public void lineGoesThroughTheCloses() throws Exception {
        ChartData data = ChartData.fromReply(new JSONObject(REPLY));
        TickSeries ticks = data.getTicks();
        assertEquals(3, data.getSnapshotTicksCount());

        SeriesPathRenderer renderer = new SeriesPathRenderer(ticks, true);
        Bitmap bitmap = Bitmap.createBitmap(300, 101, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ChartDrawContext ctx = new ChartDrawContext(0, 0, 300, 101, false, null);
        ctx.setFillEnabled(false);
        renderer.paint(new Canvas(bitmap), ctx, new Rect(0, 0, 300, 100), 0, 2, 50, 100, 10, 20);
        renderer.endDrawing();

        // (50,100) to (150,0) to (250,50): the closes 10, 20 and 15 between the plot's bottom and top
        assertNotEquals(Color.WHITE, bitmap.getPixel(100, 50));
        assertNotEquals(Color.WHITE, bitmap.getPixel(200, 25));
        assertEquals(Color.WHITE, bitmap.getPixel(150, 100));      // nothing along the baseline
        assertEquals(20.0, renderer.select(160).getPriceValue(), 0);

        data.update(new JSONObject("{\"pan\":true,\"more\":false,\"bars\":[{\"t\":0,\"o\":5,\"h\":6,\"l\":4,\"c\":5,\"v\":9}]}"));
        assertEquals(4, ticks.size());
        assertEquals(0, ticks.get(0).getTime());
        assertEquals(5.0, ticks.get(0).getClose(), 0);
    }
}
