/*
 * Draws a finger's path as straight segments into an off-screen bitmap that the pad ImageView
 * shows. The touch listener makes the bitmap once, on the first touch after layout, and then keeps
 * one canvas on it. Each DOWN records a start point, and each MOVE draws a segment from the last
 * point to the new one and then moves the start there. The clear button paints the same bitmap
 * white instead of replacing it, so the canvas and the pad's image stay bound to it.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasalia.allsmarttools.R;

/**
 * A scribble pad: finger moves on the pad draw lines into a bitmap that the pad shows, and the
 * clear button wipes it.
 */
public class scribler extends AppCompatActivity {
    private ImageView pad;
    private Button clearButton;
    /**
     * Made on the first touch at the pad's own size, so touch points are bitmap pixels.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_scribler);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 4 dp turned into pixels, so a density of 2.0 gives an 8 px line; round caps
        // hide the joins between the short segments of one stroke.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

        pad = (ImageView) findViewById(R.id.pad);
        clearButton = (Button) findViewById(R.id.clear);

        pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bitmap == null) {
                    // The pad has no size before its first layout; such a touch is ignored.
                    if (pad.getWidth() <= 0 || pad.getHeight() <= 0) {
                        return true;
                    }
                    bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
                    // A newly created ARGB_8888 bitmap is transparent, so it is filled white to
                    // match what clearing produces.
                    bitmap.eraseColor(Color.WHITE);
                    canvas = new Canvas(bitmap);
                    pad.setImageBitmap(bitmap);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only MOVE draws. UP and other actions leave the last point alone, and
                        // the next DOWN replaces it, so separate strokes are never joined by a
                        // line.
                        canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
                        lastX = event.getX();
                        lastY = event.getY();
                        // Drawing into the bitmap does not tell the view anything, so the view
                        // must be redrawn by hand.
                        pad.invalidate();
                        break;
                }
                // Returning true for DOWN is what brings the MOVE events that follow.
                return true;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first touch there is no bitmap, so there is nothing to clear.
                if (bitmap != null) {
                    bitmap.eraseColor(Color.WHITE);
                    pad.invalidate();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
