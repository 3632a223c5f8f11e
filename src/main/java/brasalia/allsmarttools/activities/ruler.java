/*
 * Shows a ruler image whose pixel height the plus and minus buttons change in steps of 5. The
 * height is stored in the "buttons" preferences under "zoomofimg". On first run onCreate saves the
 * layout file's height there, and later it applies the stored value. Each click reads the stored
 * value back, changes it, commits it and applies it to the image.
 */
package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import brasalia.allsmarttools.R;

public class ruler extends Activity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView rulerImg;
    /**
     * Working copies only: the stored preference holds the current height, and each click reads it
     * again.
     */
    private int rulerHeight, zoomOfImg, increasedZoom, decreasedZoom;
    private Button plus, minus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ruler);
        prefs = getSharedPreferences("buttons", 0);

        rulerImg = (ImageView) findViewById(R.id.ruler);
        plus = (Button) findViewById(R.id.plus);
        minus = (Button) findViewById(R.id.minus);

        // 0 means no height stored yet, so the height from the layout file is saved as the
        // starting point.
        zoomOfImg = prefs.getInt("zoomofimg", 0);
        if (zoomOfImg == 0) {
            rulerImg.requestLayout();
            rulerHeight = rulerImg.getLayoutParams().height;
            prefsEditor = prefs.edit();
            prefsEditor.putInt("zoomofimg", rulerHeight);
            prefsEditor.commit();
        } else {
            rulerImg.requestLayout();
            rulerImg.getLayoutParams().height = zoomOfImg;

        }
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasedZoom = prefs.getInt("zoomofimg", 0);
                // For example a stored 300 becomes 305, is committed, and is then applied to the
                // image.
                increasedZoom = increasedZoom + 5;
                prefsEditor = prefs.edit();
                prefsEditor.putInt("zoomofimg", increasedZoom);
                prefsEditor.commit();
                // requestLayout is called before the height changes; the new value is still used
                // because the requested layout pass runs after this handler returns on the UI
                // thread.
                rulerImg.requestLayout();
                rulerImg.getLayoutParams().height = increasedZoom;
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreasedZoom = prefs.getInt("zoomofimg", 0);
                // The height is not stepped down to 0 or below, so it stays a positive pixel size.
                if (decreasedZoom <= 5) {
                    return;
                }
                // For example 10 becomes 5; a stored 5 makes the check above return, so it stays
                // 5.
                decreasedZoom = decreasedZoom - 5;
                prefsEditor = prefs.edit();
                prefsEditor.putInt("zoomofimg", decreasedZoom);
                prefsEditor.commit();
                rulerImg.requestLayout();
                rulerImg.getLayoutParams().height = decreasedZoom;
            }
        });
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home item acts like the back button, then the call still falls through to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
