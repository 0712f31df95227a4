/*
 * Draws the StarGrid. On the first draw, and whenever the canvas size changes, updateScale derives
 * a star radius from the height and row count, lays out the stars and rescales both bitmaps.
 * onDraw then paints inactive stars with the white bitmap, draws links from active stars, and
 * paints the active stars on top. setStarGrid must be called before the first draw.
 */
package de.elronia.bettyrieckmann.quotingstars.starmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import de.elronia.bettyrieckmann.quotingstars.R;

import java.util.ArrayList;

public class StarMapView extends View {

    private StarGrid starGrid;
    private Context context;

    /**
     * Set by updateScale. It is also used to centre the bitmaps and to set the link width.
     */
    private int starRadius;
    /**
     * The starting value of -1 matches no canvas size, so the first draw runs updateScale.
     */
    private int viewHeight = -1;
    private int viewWidth = -1;
    /**
     * Both bitmaps are replaced in updateScale by copies scaled from the drawables.
     */
    private Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
    private Bitmap highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_white);

    public StarMapView(Context context) {
        super(context);
        this.context = context;
    }

    public StarMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StarMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public StarMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Scales the star bitmap and updates the layout of stars.
     */
    private void updateScale(){
        // The radius is a quarter of the row spacing. For example, height 1000 with 3 rows gives a
        // spacing of 250 and a radius of 62, so each star is 124 pixels across.
        starRadius = (viewHeight / (starGrid.getRowCount() + 1) / 4);

        starGrid.layoutStars(viewWidth, viewHeight, starRadius);

        int bitmapWidth = starBitmap.getWidth();
        int bitmapHeight = starBitmap.getHeight();
        float scaledWidth = starRadius * 2;
        float scaledHeight = starRadius * 2;

        // This works out to the scaled size, up to float rounding, so both dimensions become
        // 2*starRadius.
        int targetWidth = (int) (bitmapWidth * (scaledWidth / bitmapWidth));
        int targetHeight = (int) (bitmapHeight * (scaledHeight / bitmapHeight));

        // Decoding from resources again means an already scaled copy is not scaled a second time.
        starBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), targetWidth, targetHeight, false);
        highlightBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star_white), targetWidth, targetHeight, false);
    }

    /**
     * Draws the links between stars.
     * @param canvas The {@link Canvas} of the star map view.
     * @param star The {@link Star} for which to draw the link towards the next.
     */
    private void drawLink(Canvas canvas, Star star){
        Star next = star.getNext();
        if (next != null) {
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            // Half the star radius, in integer pixels.
            paint.setStrokeWidth(starRadius/2);
            canvas.drawLine(star.getX(), star.getY(), next.getX(), next.getY(), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty grid draws nothing and skips layout.
        if (starGrid.getRowCount() == 0) return;

        ArrayList<Star> activeStars = new ArrayList<>();

        // Layout depends on the canvas size, so it is redone only when the size differs from the
        // last draw.
        if (canvas.getHeight() != viewHeight || canvas.getWidth() != viewWidth){
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            updateScale();
        }

        Paint paint = new Paint();

        // First, draw all inactive stars.
        for (int r = 0; r < starGrid.getRowCount(); r++) {
            ArrayList<Star> row = starGrid.getRow(r);
            for (int i = 0; i < row.size(); i++) {
                Star s = row.get(i);
                if (s.isActive()){
                    activeStars.add(s);
                    continue;
                }
                // Each bitmap is offset by the radius so that the star is centred on its layout
                // point.
                canvas.drawBitmap(highlightBitmap, s.getX() - starRadius, s.getY() - starRadius, paint);
            }
        }

        // Then, draw all links over the inactive stars.
        for (Star s : activeStars) {
            // Links are drawn only from active stars, so a link that starts at an inactive star is
            // not shown.
            drawLink(canvas, s);
        }

        // As last step draw all active stars. (So they are on top of links)
        for (Star s : activeStars) {
            // Drawn last so that active stars cover the ends of the links.
            canvas.drawBitmap(starBitmap, s.getX() - starRadius, s.getY() - starRadius, paint);
        }
    }

    public void setStarGrid(StarGrid grid){
        starGrid = grid;
    }
}
