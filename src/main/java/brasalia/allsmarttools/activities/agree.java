/*
 * Shows the agreement screen with the orientation locked and a start button. Tapping the button
 * stores agree=1 in the private "rateing" preferences, opens Alltools and finishes this activity.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import brasalia.allsmarttools.R;

public class agree extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NOSENSOR ignores the orientation sensor, so turning the device does not rotate this
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_agree);
        Button startbutton = (Button) findViewById(R.id.start);
        startbutton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alltools.onDestroy reads this flag (notification 889).
                getSharedPreferences("rateing", MODE_PRIVATE).edit().putInt("agree", 1).commit();
                Intent intent2 = new Intent(agree.this, Alltools.class);
                startActivity(intent2);
                // Finishing right after startActivity keeps Back from returning to this screen.
                agree.this.finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        this.finish();
        super.onDestroy();
    }
}
