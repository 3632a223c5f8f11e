/*
 * Keeps one int in memory and shows it in the count view. Only the two button listeners change it,
 * and each sets the field first and then rewrites the text.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasalia.allsmarttools.R;

/**
 * A tally counter: one button adds one to the count, the other sets it back to 0.
 */
public class counter extends AppCompatActivity {
    private TextView countText;
    private Button addButton, resetButton;
    /**
     * The count lives only in this activity instance, so each new creation starts at 0. There is
     * no upper check: after 2147483647 the next tap wraps the int to -2147483648.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_counter);

        countText = (TextView) findViewById(R.id.count);
        addButton = (Button) findViewById(R.id.addone);
        resetButton = (Button) findViewById(R.id.reset);
        // Writes the starting 0 before any tap, so the view matches the field from the start.
        countText.setText(String.valueOf(count));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count += 1;
                countText.setText(String.valueOf(count));
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 0;
                countText.setText(String.valueOf(count));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back and closes the counter.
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
