/*
 * Asks the user to rate the app and records the answer in the private preferences file "rateing".
 * The five-stars and rate-now buttons store 2 under "clicked" and open the store page through an
 * ACTION_VIEW intent, no thanks stores the same value without opening anything, and later resets
 * "counting" to 0. Leaving without pressing any button sets "counting" to 5 in onDestroy, and
 * every button finishes the activity after writing.
 */
package brasalia.allsmarttools.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import brasalia.allsmarttools.R;

public class rating extends AppCompatActivity {

    private Button rateNowButton;
    private Button laterButton;
    private Button noThanksButton;
    private ImageButton fiveStarsButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor clickedEditor;
    private SharedPreferences.Editor countingEditor;
    private int actionTaken = 0;          // 0 = user did not take any action

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_rating);
        rateNowButton = (Button) findViewById(R.id.ratenow);
        laterButton = (Button) findViewById(R.id.later);
        noThanksButton = (Button) findViewById(R.id.nothx);
        fiveStarsButton = (ImageButton) findViewById(R.id.fstars);
        preferences= getSharedPreferences("rateing", MODE_PRIVATE);
        fiveStarsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // User has taken action
                actionTaken = 1;
                // Setting actionTaken first stops onDestroy from writing counting = 5 once
                // finish() is called.
                clickedEditor = preferences.edit();
                clickedEditor.putInt("clicked", 2);
                // commit writes synchronously, so the value is stored before the store page opens.
                clickedEditor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.utilitytools&hl=en"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the store link, the clicked value is removed again,
                    // leaving the preferences as if the user had not rated.
                    clickedEditor.remove("clicked");
                    clickedEditor.commit();
                }
                finish();
            }
        });
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // User has taken action
                actionTaken = 1;
                // Same steps as the five-stars button.
                clickedEditor = preferences.edit();
                clickedEditor.putInt("clicked", 2);
                clickedEditor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.utilitytools&hl=en"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    clickedEditor.remove("clicked");
                    clickedEditor.commit();
                }
                finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // User has taken action
                actionTaken = 1;
                countingEditor = preferences.edit();
                // Later resets counting to 0 and leaves clicked untouched.
                countingEditor.putInt("counting", 0);
                countingEditor.commit();
                finish();
            }
        });
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // User has taken action
                actionTaken = 1;
                clickedEditor = preferences.edit();
                // No thanks records the same clicked value as rating, without opening the store.
                clickedEditor.putInt("clicked", 2);
                clickedEditor.commit();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // onDestroy also runs after each button's finish(), so this check keeps their writes; only
        // an exit without a button press sets counting to 5.
        if (actionTaken == 0) {
            // User has not taken action - set the counter to 5
            countingEditor = preferences.edit();
            countingEditor.putInt("counting", 5);
            countingEditor.commit();
        }
        finish();
        super.onDestroy();
    }
}
