/*
 * Draws a camera overlay: an accent-coloured ring fixed at the view centre and, while a detected
 * point is shown, a small white ring at that point. The point is mapped from camera-frame
 * coordinates to view coordinates. setFrameSize must run first, because it fixes the frame-to-view
 * scale and makes ready non-null; until then setRadius and showPoint do nothing. Callers pass the
 * radius and points in frame units, and the view multiplies both by the same scale so they line up
 * with the preview.
 */
package de.elronia.bettyrieckmann.quotingstars.cameraoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import de.elronia.bettyrieckmann.quotingstars.R;

import org.opencv.core.Point;
import org.opencv.core.Size;

public class CameraOverlayView extends View implements OverlayListener {

    private final String TAG = "CameraOverlayView";
    Point point;
    float scale;
    /**
     * Ring radius in view pixels, already multiplied by scale.
     */
    int radius;
    // null until the frame size is known
    Boolean ready;
    Size frameSize;
    boolean pointVisible = false;

    public CameraOverlayView(Context context) {
        super(context);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRadius(int radius) {
        if(ready != null) {
            // Example: a radius of 200 with scale 1.5 draws a ring of 300 pixels.
            this.radius = (int) (radius * scale);
            invalidate();
        }
    }

    @Override
    public void showPoint(final Point point) {
        if(ready != null) {
            // Offsets are taken from the frame centre and scaled about the view centre. Example:
            // frame 720x480, point (460,300), scale 1.5 in a 1080x1920 view gives (540+150,
            // 960+90) = (690,1050).
            int offsetX = (int) (point.x - frameSize.width / 2);
            int offsetY = (int) (point.y - frameSize.height / 2);
            this.point = new Point( getWidth() / 2 + offsetX * scale, getHeight() / 2 + offsetY * scale );
            pointVisible = true;
            invalidate();
        }
    }

    @Override
    public void setFrameSize(final Size frameSize) {
        // Both branches leave ready non-null, and that is the only condition setRadius and
        // showPoint test; whether it is true or false is never read here.
        float screenRatio = (float) getWidth() / (float) getHeight();
        float frameRatio = (float) frameSize.width / (float) frameSize.height;
        this.frameSize = frameSize;

        if (screenRatio > frameRatio)
        {
            // frame is narrower than the screen, scale to the screen height
            scale = getHeight() / (float) frameSize.height;
            ready = false;
        }
        else
        {
            // frame is as wide as or wider than the screen, scale to the screen width
            scale = getWidth() / (float) frameSize.width;
            ready = true;
        }
    }

    @Override
    public void hidePoint() {
        pointVisible = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);

        // showPoint sets point before it sets pointVisible to true, so point is non-null here.
        if(pointVisible) {
            paint.setStrokeWidth(10);
            paint.setColor(Color.WHITE);
            canvas.drawCircle((int) point.x, (int) point.y, 50, paint);
        }
    }
}
