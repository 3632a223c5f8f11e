/*
 * Shows the activity_whitescreen layout full screen, with no title bar, a fixed orientation and
 * the window brightness raised to full.
 */
package brasalia.allsmarttools.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import brasalia.allsmarttools.R;

public class whitescreen extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // screenBrightness ranges from 0 to 1; 1F overrides the system brightness for this window
        // only.
        layoutParams.screenBrightness = 1F;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.activity_whitescreen);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
