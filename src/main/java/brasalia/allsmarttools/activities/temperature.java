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
import android.widget.Toast;

import java.util.ArrayList;

import brasalia.allsmarttools.R;

/**
 * Converts a typed temperature between the three units in unitNames. Both spinners report
 * positions 0, 1 and 2, and updateResult branches on those raw numbers, so the array order
 * (Celsius, Fahrenheit, Kelvin) is part of the contract.
 */
public class temperature extends AppCompatActivity {

    private int pauseFlag = 0;
    private String errorMessage;
    private int errorShownFlag = 0;
    private EditText inputField;
    private TextView outputView;
    private ArrayList<String> unitList;

    // Stable array for units
    private String[] unitNames = {"Celsius", "Fahrenheit", "Kelvin"};

    // Global holders for selected units and values
    private volatile int fromUnit = 0;
    /**
     * Both unit fields hold spinner positions and start at 0. Until a spinner reports a selection,
     * the screen behaves as Celsius to Celsius.
     */
    private volatile int toUnit = 0;
    /**
     * Keeps the last successfully parsed number. An empty field does not reset it, so clearing the
     * input leaves the previous value in use (0.0 before anything is typed).
     */
    private float inputValue = 0.0f;
    private float resultValue = 0.0f;
    private float temp1, temp2, temp3, temp4, temp5, temp6, temp7;

    /* Function to handle the result update when units or values are changed
     */
    public void updateResult() {
        // Called from the text watcher and from both spinners, so every keystroke and every unit
        // change recomputes the whole result. Pairs with the same unit echo the input unchanged.
        try {
            // Get the input value only if it's not empty
            if (!inputField.getText().toString().matches("")) {
                // Float.valueOf trims surrounding whitespace and accepts forms such as "1e2". A
                // lone "-" or "." throws NumberFormatException, which lands in the catch below
                // with inputValue unchanged.
                inputValue = Float.valueOf(inputField.getText().toString());
            }

            // Check unit comparisons and perform appropriate temperature conversion
            if (fromUnit == 0 && toUnit == 0) {
                // Celsius to Celsius
                outputView.setText(String.valueOf(inputValue));
            } else if (fromUnit == 1 && toUnit == 1) {
                // Fahrenheit to Fahrenheit
                outputView.setText(String.valueOf(inputValue));
            } else if (fromUnit == 2 && toUnit == 2) {
                // Kelvin to Kelvin
                outputView.setText(String.valueOf(inputValue));
            } else if (fromUnit == 0 && toUnit == 1) {
                // Celsius to Fahrenheit conversion
                temp3 = inputValue * 0.165f;
                temp4 = (inputValue / 10) * 16.35f;
                temp5 = temp3 + temp4;
                resultValue = temp5 + 32;
                outputView.setText(String.valueOf(resultValue));
            } else if (fromUnit == 0 && toUnit == 2) {
                // Celsius to Kelvin conversion
                resultValue = inputValue + 273.15f;
                // Offset only, no scaling: 25 Celsius gives 298.15 Kelvin.
                outputView.setText(String.valueOf(resultValue));
            } else if (fromUnit == 1 && toUnit == 0) {
                // Fahrenheit to Celsius conversion
                temp1 = inputValue - 1;
                temp2 = 0.5555f * temp1;
                resultValue = temp2 - 17.2222f;
                outputView.setText(String.valueOf(resultValue));
            } else if (fromUnit == 1 && toUnit == 2) {
                // Fahrenheit to Kelvin conversion
                temp3 = (inputValue - 1) / 10;
                temp4 = temp3 * 5.555f;
                resultValue = temp4 + 255.9277f;
                outputView.setText(String.valueOf(resultValue));
            } else if (fromUnit == 2 && toUnit == 0) {
                // Kelvin to Celsius conversion
                resultValue = inputValue - 273.15f;
                // Inverse of the Celsius to Kelvin branch: 300 Kelvin gives 26.85 Celsius, and
                // float rounding may show extra digits.
                outputView.setText(String.valueOf(resultValue));
            } else if (fromUnit == 2 && toUnit == 1) {
                // Kelvin to Fahrenheit conversion
                temp5 = inputValue / 10;
                temp6 = temp5 * 18f;
                temp7 = temp6 - 1.8f;
                resultValue = temp7 - 457.87f;
                outputView.setText(String.valueOf(resultValue));
            }
        } catch (NumberFormatException e) {
            // The toast appears once. After errorShownFlag becomes 1, later parse failures only
            // leave the previous result on screen.
            if (errorShownFlag == 0) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                errorShownFlag = 1;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if the support action bar is not null, then set the home button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ignore the orientation sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Must run before the findViewById calls below, which find nothing without the inflated
        // layout.
        setContentView(R.layout.activity_temperature);

        // Get the error message string from resources
        errorMessage = getString(R.string.smwntwrong);

        // Initialize the input field (EditText for entering temperature values)
        inputField = (EditText) findViewById(R.id.entval);

        // Initialize the output view (TextView to display the result)
        outputView = (TextView) findViewById(R.id.extval);

        // Add a TextWatcher to handle changes in the input field
        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Method stub for handling text before change (not needed in this case)
            }

            // Runs once the new text is already in the field, so updateResult reads the edited
            // value.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Call the method to update the output based on input text changes
                updateResult();
            }

            public void afterTextChanged(Editable s) {
                // Method stub for handling text after change (not needed in this case)
            }
        });

// Set up the "from" unit selector (Spinner to choose the input temperature unit)
        Spinner fromUnitSpinner = (Spinner) findViewById(R.id.spfirstbut);

        // Set a listener to update the selected unit when an item is chosen
        fromUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position is 0, 1 or 2, matching unitNames. The initial selection is also
                // delivered here after layout, which triggers a first computation.
                fromUnit = position;  // Update the selected "from" unit
                updateResult();  // Recalculate and update the result
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No handling for no selection
            }
        });

        // Set up the adapter for the "from" unit spinner using a simple array adapter
        ArrayAdapter<String> fromUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        fromUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Gets the same unitNames array as the "to" spinner, so both lists share one index
        // mapping.
        fromUnitSpinner.setAdapter(fromUnitAdapter);

// Set up the "to" unit selector (Spinner to choose the output temperature unit)
        Spinner toUnitSpinner = (Spinner) findViewById(R.id.spsecondbut);

        // Set a listener to update the selected unit when an item is chosen
        toUnitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                toUnit = position;  // Update the selected "to" unit
                updateResult();  // Recalculate and update the result
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No handling for no selection
            }
        });

        // Set up the adapter for the "to" unit spinner using a simple array adapter
        ArrayAdapter<String> toUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        toUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toUnitSpinner.setAdapter(toUnitAdapter);
    }


    @Override
    protected void onDestroy() {
        // Call finish to close the current activity
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // If pauseFlag is set to 1, reset it to 0
        if (pauseFlag == 1) {
            pauseFlag = 0;
        }
        super.onPause();  // Call the superclass onPause to handle the lifecycle correctly
    }

    @Override
    protected void onResume() {
        super.onResume();  // Call the superclass onResume to handle the lifecycle correctly
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home (up) acts like Back. The call then still falls through to the superclass and
            // returns its result.
            case android.R.id.home:
                // If the home (up) button is clicked, go back to the previous screen
                onBackPressed();
                break;
            default:
                // Other menu items are left to the superclass
                break;
        }
        // Call the superclass to ensure any other default menu behavior is handled
        return super.onOptionsItemSelected(item);
    }

}
