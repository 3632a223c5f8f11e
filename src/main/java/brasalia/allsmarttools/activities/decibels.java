package brasalia.allsmarttools.activities;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import brasalia.allsmarttools.R;

/**
 * Sound level meter on a needle (the decibels tile when "abcd" in the "decibel" preferences is 2;
 * settings and settingsics switch it). It reads the microphone as deciultra does.
 */
public class decibels extends deciultra {

    private ImageView needleView;
    private float angle = 0, lastAngle = 0;

    @Override
    protected void setUpGauge() {
        setContentView(R.layout.activity_decibels);
        needleView = (ImageView) findViewById(R.id.dbneedle);
    }

    /**
     * The needle turns two degrees per dB, from 0 (pointing left) to 180 (pointing right) at
     * 90 dB, e.g. 60 dB turns it 120 degrees.
     */
    @Override
    protected void showGauge(int current) {
        angle = current * 2;
        if (angle > 180) {
            angle = 180;
        }
        Animation needleAnim = new RotateAnimation(lastAngle, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        needleAnim.setFillAfter(true);
        needleView.startAnimation(needleAnim);
        lastAngle = angle;
    }
}
