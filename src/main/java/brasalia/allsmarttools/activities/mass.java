/*
 * Converts a typed mass between six units and shows the result as the user types. onCreate
 * connects the text field and two spinners so that every edit and every spinner choice calls
 * convert. convert reads the field, picks a multiplication factor from the pair of selected unit
 * indices and writes the product to the output view. The indices are shared fields written only by
 * the spinner listeners, and they index unitNames because both adapters are built from that array.
 * A parse failure is reported by a toast at most once per activity instance.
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
import android.widget.Toast;

import java.util.ArrayList;

import brasalia.allsmarttools.R;

public class mass extends AppCompatActivity {
    private EditText inputField;
    private TextView outputField;
    private ArrayList<String> unitList;
    /**
     * Loaded from resources in onCreate before any listener is attached, so it already holds the
     * toast text when convert first runs.
     */
    private String wrongInputMessage;
    /**
     * Position i in either spinner means unitNames[i], and convert hard-codes the same numbering
     * (0 Tonne, 1 Kilogram, 2 Gram, 3 Milligram, 4 Pound, 5 Ounce), so reordering or inserting a
     * name means renumbering every branch.
     */
    private String[] unitNames = {
            "Tonne",
            "Kilogram",
            "Gram",
            "Milligram",
            "Pound",
            "Ounce"
    };
    /**
     * Selected source and target unit indices, written by the spinner listeners and read by
     * convert; both start at 0, Tonne to Tonne.
     */
    private volatile int fromUnit = 0;
    private volatile int toUnit = 0;
    /**
     * Last successfully parsed input, starting at 0. It is kept when the field is empty, so
     * clearing the field leaves the previous number in use rather than zero.
     */
    private float inputValue = 0f;
    private float convertedValue = 0f;
    private int pauseFlag = 0;
    /**
     * Set to 1 after the first invalid-input toast and never cleared here, so later parse failures
     * show nothing.
     */
    private int toastShown = 0;

    /**
     * Recomputes the output from the current text and unit indices. If Float.valueOf throws,
     * control jumps straight to the catch, so none of the branches run and the output keeps its
     * previous text.
     */
    public void convert() {
        try {
            if (!inputField.getText().toString().matches("")) {
                inputValue = Float.valueOf(inputField.getText().toString());
            }
            // Each of the 36 index pairs has its own branch: equal indices echo inputValue
            // unchanged and the rest multiply by a fixed factor. The positions come from six-item
            // adapters, so they stay within 0..5 and one branch always matches. Example: fromUnit
            // 4 (Pound), toUnit 5 (Ounce) and input 2 give 2 * 16 = 32.0.
            if (fromUnit == 0 && toUnit == 0) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 1 && toUnit == 1) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 2 && toUnit == 2) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 3 && toUnit == 3) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 4 && toUnit == 4) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 5 && toUnit == 5) {
                outputField.setText(String.valueOf(inputValue));
            } else if (fromUnit == 0 && toUnit == 1) {
                // Between the metric units each step multiplies or divides by 1000. Tonne to gram
                // is two steps, hence 1000000.
                convertedValue = inputValue * 1000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 2) {
                convertedValue = inputValue * 1000000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 3) {
                // String.valueOf on a float uses exponent form for large results, so 1 tonne to
                // milligram prints as 1.0E9 rather than a plain digit string.
                convertedValue = inputValue * 1000000000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 4) {
                convertedValue = inputValue * 2204.62f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 5) {
                convertedValue = inputValue * 35274f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 0) {
                convertedValue = inputValue * 0.001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 2) {
                convertedValue = inputValue * 1000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 3) {
                convertedValue = inputValue * 1000000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 4) {
                convertedValue = inputValue * 2.204f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 5) {
                convertedValue = inputValue * 35.274f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 0) {
                convertedValue = inputValue * 0.000001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 1) {
                convertedValue = inputValue * 0.001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 3) {
                convertedValue = inputValue * 1000f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 4) {
                convertedValue = inputValue * 0.0022f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 5) {
                convertedValue = inputValue * 0.0352f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 0) {
                convertedValue = inputValue * 0.000000001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 1) {
                convertedValue = inputValue * 0.000001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 2) {
                convertedValue = inputValue * 0.001f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 4) {
                convertedValue = inputValue * 0.000002204f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 5) {
                convertedValue = inputValue * 0.00003527f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 0) {
                convertedValue = inputValue * 0.000453f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 1) {
                convertedValue = inputValue * 0.4535f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 2) {
                convertedValue = inputValue * 453.592f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 3) {
                convertedValue = inputValue * 453592f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 5) {
                // Pound to ounce and ounce to pound (0.0625 = 1/16) are exact reciprocals, so a
                // round trip returns the starting number.
                convertedValue = inputValue * 16f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 5 && toUnit == 0) {
                convertedValue = inputValue * 0.00002835f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 5 && toUnit == 1) {
                convertedValue = inputValue * 0.02834f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 5 && toUnit == 2) {
                convertedValue = inputValue * 28.349f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 5 && toUnit == 3) {
                convertedValue = inputValue * 28349.5f;
                outputField.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 5 && toUnit == 4) {
                convertedValue = inputValue * 0.0625f;
                outputField.setText(String.valueOf(convertedValue));
            }
        } catch (NumberFormatException e) {
            // Example: a lone "-" in the field makes Float.valueOf throw. The first time this
            // happens the message appears, and the output still shows the last good result.
            if (toastShown == 0) {
                Toast.makeText(getApplicationContext(), wrongInputMessage, Toast.LENGTH_LONG).show();
                toastShown = 1; }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme supplies no action bar. When one exists,
        // the Up arrow is shown, and onOptionsItemSelected handles its clicks.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
        // Fixes the screen orientation, ignoring the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Must come before the findViewById calls, which search the layout installed here.
        setContentView(R.layout.activity_mass);
        wrongInputMessage = getString(R.string.smwntwrong);
        inputField = (EditText) findViewById(R.id.entval);
        outputField = (TextView) findViewById(R.id.extval);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, when the field already holds the new text, so convert parses
                // the edited value.
                convert();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Spinner firstSpinner = (Spinner) findViewById(R.id.spfirstbut);
        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes unitNames through firstAdapter. convert runs again so the
                // output follows the new source unit without retyping the number.
                fromUnit = position;
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is attached before the adapter. Both spinners use the same unitNames array,
        // so a position means the same unit on either side.
        ArrayAdapter<String> firstAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        firstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(firstAdapter);
        Spinner secondSpinner = (Spinner) findViewById(R.id.spsecondbut);
        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the first spinner, but for the target unit.
                toUnit = position;
                convert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> secondAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        secondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondSpinner.setAdapter(secondAdapter);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (pauseFlag == 1)
            pauseFlag = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow (android.R.id.home) behaves like Back. The method still returns whatever
        // the superclass reports for the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
