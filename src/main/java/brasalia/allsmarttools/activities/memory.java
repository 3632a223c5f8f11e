/*
 * Converts a typed data size between seven units (Bit, Megabit and Byte through Petabyte) and
 * shows the result as the user types. onCreate connects the input field and two spinners so that
 * any edit or selection calls convert, which reads the field, picks a factor from the pair of
 * selected indices and writes the product. The factors step by 1000 between the byte units and
 * count 8 bits to a byte. Unparsable text never produces an error here: convert keeps the last
 * valid number and converts that instead.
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

public class memory extends AppCompatActivity {
    private EditText inputField;
    private TextView outputField;
    private ArrayList<String> unitList;
    /**
     * convert fixes the order: 0 Bit, 1 Megabit, 2 Byte, 3 Megabyte, 4 Gigabyte, 5 Terabyte, 6
     * Petabyte. Spinner positions index this array through both adapters, so changing it means
     * renumbering the branches.
     */
    private String[] unitNames = {
            "Bit",
            "Megabit",
            "Byte",
            "Megabyte",
            "Gigabyte",
            "Terabyte",
            "Petabyte"
    };
    /**
     * Selected source and target indices, written by the spinner listeners and read by convert;
     * both start at 0, Bit to Bit.
     */
    private volatile int fromUnit = 0;
    private volatile int toUnit = 0;
    /**
     * Last parsed value, starting at 0. Until something valid is typed, every conversion shows
     * 0.0.
     */
    private float inputValue = 0f;
    private float convertedValue = 0f;
    private int pauseFlag = 0;

    /**
     * Text that Float.valueOf rejects, such as a lone "." or "-", is ignored and the previous
     * value is kept.
     */
    public void convert() {
        // matches("") is true only for empty text. Clearing the field therefore skips parsing, and
        // the branches below show the result again for the old inputValue.
        if (!inputField.getText().toString().matches("")) {
            try {
                inputValue = Float.valueOf(inputField.getText().toString());
            } catch (NumberFormatException e) {
                // Partial entry; keep the previous value.
            }
        }
        // Each of the 49 index pairs has a branch, and positions from the seven-item adapters stay
        // within 0..6, so one branch always writes the output. Equal indices echo the input.
        // Example: Byte (2) to Bit (0) with 3 gives 3 * 8 = 24.0, and Bit to Byte with 1 gives
        // 0.125.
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
        } else if (fromUnit == 6 && toUnit == 6) {
            outputField.setText(String.valueOf(inputValue));
        } else if (fromUnit == 0 && toUnit == 1) {
            convertedValue = inputValue * 0.000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 2) {
            convertedValue = inputValue * 0.125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 3) {
            // Bit to megabyte combines 0.125 bytes per bit with 10^-6 megabytes per byte: 1 bit
            // gives 0.000000125, which String.valueOf prints as 1.25E-7 because small float
            // results use exponent form.
            convertedValue = inputValue * 0.000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 4) {
            convertedValue = inputValue * 0.000000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 5) {
            convertedValue = inputValue * 0.000000000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 0 && toUnit == 6) {
            convertedValue = inputValue * 0.000000000000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 0) {
            convertedValue = inputValue * 1000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 2) {
            // A megabit is 10^6 bits and 8 bits make a byte, so 1 megabit gives 1000000 / 8 =
            // 125000 bytes.
            convertedValue = inputValue * 125000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 3) {
            convertedValue = inputValue * 0.125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 4) {
            convertedValue = inputValue * 0.000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 5) {
            convertedValue = inputValue * 0.000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 1 && toUnit == 6) {
            convertedValue = inputValue * 0.000000000125f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 0) {
            convertedValue = inputValue * 8f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 1) {
            convertedValue = inputValue * 0.000008f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 3) {
            convertedValue = inputValue * 0.000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 4) {
            convertedValue = inputValue * 0.000000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 5) {
            convertedValue = inputValue * 0.000000000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 2 && toUnit == 6) {
            convertedValue = inputValue * 0.000000000000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 0) {
            convertedValue = inputValue * 8000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 1) {
            convertedValue = inputValue * 8f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 2) {
            convertedValue = inputValue * 1000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 4) {
            convertedValue = inputValue * 0.001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 5) {
            convertedValue = inputValue * 0.000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 3 && toUnit == 6) {
            convertedValue = inputValue * 0.000000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 0) {
            // Large factors also print in exponent form: 1 gigabyte gives 8.0E9 bits. A float
            // keeps about seven significant digits, so long inputs lose their low-order digits in
            // the product.
            convertedValue = inputValue * 8000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 1) {
            convertedValue = inputValue * 8000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 2) {
            convertedValue = inputValue * 1000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 3) {
            convertedValue = inputValue * 1000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 5) {
            convertedValue = inputValue * 0.001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 4 && toUnit == 6) {
            convertedValue = inputValue * 0.000001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 0) {
            convertedValue = inputValue * 8000000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 1) {
            convertedValue = inputValue * 8000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 2) {
            convertedValue = inputValue * 1000000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 3) {
            convertedValue = inputValue * 1000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 4) {
            convertedValue = inputValue * 1000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 5 && toUnit == 6) {
            convertedValue = inputValue * 0.001f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 0) {
            // 8 * 10^15 bits per petabyte. An input above about 4.25 * 10^22 exceeds the float
            // range and the output shows Infinity.
            convertedValue = inputValue * 8000000000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 1) {
            convertedValue = inputValue * 8000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 2) {
            convertedValue = inputValue * 1000000000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 3) {
            convertedValue = inputValue * 1000000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 4) {
            convertedValue = inputValue * 1000000f;
            outputField.setText(String.valueOf(convertedValue));
        } else if (fromUnit == 6 && toUnit == 5) {
            convertedValue = inputValue * 1000f;
            outputField.setText(String.valueOf(convertedValue));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
        // Fixes the screen orientation, ignoring the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_memory);
        // These lookups need activity_memory to have been installed by setContentView just above.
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
                // output follows the new source unit without retyping.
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
                // Same pattern for the target unit.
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
        // The Up arrow shown in onCreate acts like Back. The superclass result is still returned
        // for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
