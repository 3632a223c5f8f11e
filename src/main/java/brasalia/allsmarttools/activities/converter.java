/*
 * Shows seven buttons and starts one converter activity for each; it keeps no state of its own.
 * onCreate wires each button to its target class. The action-bar up arrow is routed through
 * onBackPressed, so it behaves like the Back key.
 */
package brasalia.allsmarttools.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import brasalia.allsmarttools.R;

/**
 * The unit-converter menu: one button for each converter screen, opening it with a plain intent.
 */
public class converter extends AppCompatActivity {
    /**
     * These are kept only for the wiring in onCreate. Each refers to a view in activity_converter,
     * so a changed layout id must be matched in the findViewById calls below.
     */
    private Button lengthButton, massButton, memoryButton, pressureButton, speedButton, temperatureButton, volumeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Holds the screen in its natural orientation and ignores the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_converter);

        lengthButton = (Button) findViewById(R.id.convlength);
        massButton = (Button) findViewById(R.id.convmass);
        memoryButton = (Button) findViewById(R.id.convmemory);
        pressureButton = (Button) findViewById(R.id.convpressure);
        speedButton = (Button) findViewById(R.id.convspeed);
        temperatureButton = (Button) findViewById(R.id.convtemp);
        volumeButton = (Button) findViewById(R.id.convvolume);

        // This menu stays open underneath, so Back from a converter returns here.
        lengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an explicit intent to a class in this package with no extras, so the
                // converter receives nothing from this menu.
                startActivity(new Intent(converter.this, length.class));
            }
        });
        massButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, mass.class));
            }
        });
        memoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, memory.class));
            }
        });
        pressureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, pressure.class));
            }
        });
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, speed.class));
            }
        });
        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, temperature.class));
            }
        });
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(converter.this, volume.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is turned into Back, so this activity finishes and the previous screen shows. Other
        // items fall through to the default handling.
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
