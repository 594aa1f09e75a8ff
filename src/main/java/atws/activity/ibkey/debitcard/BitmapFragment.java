/*
 * Builds a debit card image with rounded corners when the fragment is created, then makes a locked
 * variant, a small variant and a small locked variant from it on demand, caching each one in a
 * field. onCreate masks the decoded drawable into sourceBitmap. Each getter creates its bitmap
 * from sourceBitmap on the first call and returns the cached instance after that. The small locked
 * image is built through getLockedBitmap, so the full-size locked image always exists first.
 * onDestroy recycles the bitmaps it holds, and recycled bitmaps can no longer be drawn.
 */
package atws.activity.ibkey.debitcard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.app.R;
import atws.shared.util.ViewUtils;

public class BitmapFragment extends Fragment
{
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    private Bitmap lockedBitmap;
    private Bitmap smallLockedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BitmapFactory.Options options = new BitmapFactory.Options();
        final Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.debitcard_ibkey, options);
        // The blank ARGB_8888 bitmap has an alpha channel, which lets the corners outside the
        // rounded rectangle stay transparent.
        sourceBitmap = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(sourceBitmap);
        final Paint mPaint = new Paint();

        // Only the paint's opaque alpha matters here: the rectangle is a mask, and its blue is
        // replaced by card pixels in the SRC_IN step.
        mPaint.setColor(0xff0000ff);
        mPaint.setAntiAlias(true);

        // rounded card shape used as a mask for the card image
        RectF rect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // The radius is scaled to the decoded image's own width, not the on-screen width; see
        // computeCornerRadius.
        final float cornerRadius = computeCornerRadius(tmp.getWidth());
        sourceCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, mPaint);
        mPaint.setAntiAlias(false);

        // SRC_IN keeps card pixels only where the mask is opaque, which cuts off the corners.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        sourceCanvas.drawBitmap(tmp, 0.0f, 0.0f, mPaint);
        // The pixels of tmp are now drawn into sourceBitmap, so tmp can be recycled right away.
        tmp.recycle();
    }

    @Override
    public void onDestroy()
    {
        sourceBitmap.recycle();
        if (lockedBitmap != null) {
            lockedBitmap.recycle();
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (smallLockedBitmap != null) {
                smallLockedBitmap.recycle();
            }
        }
        super.onDestroy();
    }

    private float computeCornerRadius(float origW)
    {
        final Resources res = getResources();
        final float cardWidth = res.getDimension(R.dimen.ibkey_card_width);
        final float radius = res.getDimension(R.dimen.ibkey_card_radius);
        // Keeps the radius-to-width ratio of the on-screen card: a radius of 8 and a card width of
        // 320 on a 640-pixel-wide image give 8 / 320 * 640 = 16.
        return radius / cardWidth * origW;
    }

    private Bitmap createLockedBitmap(Bitmap source)
    {
        if (source == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        final Bitmap lock = BitmapFactory.decodeResource(getResources(), R.drawable.debitcard_lock, options);

        // A mutable copy is needed to draw on, and the source stays untouched.
        Bitmap bitmap = source.copy(source.getConfig(), true);
        Canvas cardCanvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        // Theme 0 gets a translucent white wash. Other themes get a dark gray wash and a lock
        // tinted white by the SRC_IN color filter. SRC_ATOP tints only the card's opaque pixels,
        // so the transparent corners stay clear.
        if (ViewUtils.getThemeType() == 0) {
            cardCanvas.drawColor(Color.argb(135, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        } else {
            cardCanvas.drawColor(Color.argb(140, 36, 36, 36), PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }

        // The lock is drawn at alpha 105 of 255 and centred with (width - lockWidth) / 2 on each
        // axis.
        paint.setAlpha(105);
        cardCanvas.drawBitmap(lock,
                (bitmap.getWidth() - lock.getWidth()) / 2.0f,
                (bitmap.getHeight() - lock.getHeight()) / 2.0f,
                paint);
        lock.recycle();
        return bitmap;
    }

    private Bitmap createSmallBitmap(Bitmap source)
    {
        if (source == null) {
            return null;
        }

        final int newWidth = getResources().getDimensionPixelSize(R.dimen.ibkey_card_small_width);
        // The height keeps the aspect ratio and is rounded to the nearest pixel: a 640x400 source
        // scaled to width 100 gives 100 / 640 * 400 + 0.5 = 63.
        final int newHeight = (int) (newWidth / (double) source.getWidth() * source.getHeight() + 0.5);
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    public Bitmap getSourceBitmap()
    {
        return sourceBitmap;
    }

    public Bitmap getScaledBitmap() {
        if (scaledBitmap == null) {
            scaledBitmap = createSmallBitmap(sourceBitmap);
        }
        return scaledBitmap;
    }

    public Bitmap getLockedBitmap()
    {
        if (lockedBitmap == null) {
            lockedBitmap = createLockedBitmap(sourceBitmap);
        }
        return lockedBitmap;
    }

    public Bitmap getSmallLockedBitmap() {
        if (smallLockedBitmap == null) {
            // Built from the locked bitmap, which this call creates first if it does not exist
            // yet.
            smallLockedBitmap = createSmallBitmap(getLockedBitmap());
        }
        return smallLockedBitmap;
    }
}
