/*
 * Converts a speed typed into one field between five units picked in two spinners and shows the
 * result in a text view. Each keystroke and each spinner selection calls converting(), which
 * parses the field and multiplies it by a fixed factor chosen from the (fromUnit, toUnit) pair.
 * inputValue and convertedValue persist between calls, so an empty or unparseable field leaves the
 * last number in place. The activity otherwise only enables the up button, fixes orientation and
 * finishes when destroyed.
 */
package brasalia.allsmarttools.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import brasalia.allsmarttools.R;

public class speed extends AppCompatActivity {

    private ArrayList<String> arraySpinner;
    /**
     * Spinner positions into unitNames; both start at 0, so before any selection the pair is km/h
     * to km/h.
     */
    private volatile int fromUnit = 0, toUnit = 0;
    /**
     * Fields rather than locals, so the last parsed input survives a keystroke that cannot be
     * parsed.
     */
    private float inputValue = 0, convertedValue = 0;
    private EditText entval;
    private TextView extval;
    private int pauseFlag = 0;
    /**
     * The order sets the indices that converting() matches on; reordering this list changes which
     * factor each pair gets.
     */
    private String[] unitNames = {"Kilometre per hour", "Miles per hour", "Knot", "Metre per second", "foot per second"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_speed);

        entval = (EditText) findViewById(R.id.entval);
        extval = (TextView) findViewById(R.id.extval);
        // Converting on every text change updates the result as the user types, without a button.
        entval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                converting();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Spinner forFirstButton
        Spinner sp1 = (Spinner) findViewById(R.id.spfirstbut);
        // Each selection stores the new source index and reconverts the current input at once.
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fromUnit = position;
                converting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both spinners get the same list, so one position means the same unit in each.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adapter);

        // Spinner forSecondButton
        Spinner sp2 = (Spinner) findViewById(R.id.spsecondbut);
        // Target-unit counterpart of the listener above; it stores the index and reconverts.
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toUnit = position;
                converting();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, unitNames);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(adapter2);

    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (pauseFlag == 1) {
            pauseFlag = 0;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Indices follow unitNames: 0 km/h, 1 mph, 2 knot, 3 m/s, 4 ft/s. Both spinners use the
     * same list, so a position means the same unit in each. At most one branch runs for a given
     * pair. For example, 100 km/h to mph gives 0.621 × 100 = 62.1, and 10 m/s to km/h gives 3.6 ×
     * 10 = 36.
     */
    public void converting() {
        // With an empty field parsing is skipped, so clearing it keeps showing the result for the
        // last number typed.
        if (!entval.getText().toString().matches("")) {
            try {
                // Parses decimals such as "12.5"; text like "." throws and is caught below.
                inputValue = Float.valueOf(entval.getText().toString());
            } catch (NumberFormatException e) {
                // partial input such as "." or "-": keep the last value
            }
        }

        // Same unit on both sides echoes the input, so 5 shows as "5.0" because a float is
        // printed.
        if ((fromUnit) == 0 && toUnit == 0) {
            extval.setText(String.valueOf(inputValue));
        } else if (fromUnit == 1 && toUnit == 1) {
            extval.setText(String.valueOf(inputValue));
        } else if (fromUnit == 2 && toUnit == 2) {
            extval.setText(String.valueOf(inputValue));
        } else if (fromUnit == 3 && toUnit == 3) {
            extval.setText(String.valueOf(inputValue));
        } else if (fromUnit == 4 && toUnit == 4) {
            extval.setText(String.valueOf(inputValue));
        } else if ((fromUnit) == 0 && (toUnit) == 1) {
            convertedValue = 0.621f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 2) {
            convertedValue = 0.539f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 3) {
            convertedValue = 0.277f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 4) {
            convertedValue = 0.911f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        }
        //1
        if ((fromUnit) == 1 && (toUnit) == 0) {
            convertedValue = 1.609f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 2) {
            convertedValue = 0.868f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 3) {
            convertedValue = 0.447f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 4) {
            convertedValue = 1.466f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        }
        //2//
        if ((fromUnit) == 2 && (toUnit) == 0) {
            convertedValue = 1.852f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 1) {
            convertedValue = 1.150f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 3) {
            convertedValue = 0.514f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 4) {
            convertedValue = 1.687f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        }
        //3
        if ((fromUnit) == 3 && (toUnit) == 0) {
            convertedValue = 3.6f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 1) {
            convertedValue = 2.236f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 2) {
            convertedValue = 1.943f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 4) {
            convertedValue = 3.28f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        }
        //4
        if ((fromUnit) == 4 && (toUnit) == 0) {
            convertedValue = 1.097f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 1) {
            convertedValue = 0.681f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 2) {
            convertedValue = 0.592f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 3) {
            convertedValue = 0.304f * inputValue;
            extval.setText(String.valueOf(convertedValue));
        }

    }
}
