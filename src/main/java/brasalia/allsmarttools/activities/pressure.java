/*
 * Converts a pressure value between atmospheres, bars, pascals, PSI and torr. Each change to the
 * input field and each selection in either spinner calls updateResult, which parses the field,
 * picks the branch for the pair of unit indexes and writes the result to the result view. The
 * spinner indexes are positions in unitNames, from 0 for Atmosphere to 4 for Torr, and
 * updateResult's branches depend on that order.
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

public class pressure extends AppCompatActivity {

    private EditText valueInput;
    private TextView resultView;
    /**
     * Positions chosen in the from and to spinners, used as indexes into unitNames; both start at
     * 0, so the first result is a same-unit one.
     */
    private volatile int toUnit = 0, fromUnit = 0;
    /**
     * inputValue keeps the last successfully parsed number between calls; convertedValue holds the
     * latest product.
     */
    private float inputValue = 0, convertedValue = 0;
    private ArrayList<String> unitList;
    private int pausedFlag = 0;
    /**
     * This order gives each index in updateResult its meaning; reordering it without changing the
     * branches would pair values with the wrong factors.
     */
    private String[] unitNames = {"Atmosphere", "Bar", "Pascal", "PSI", "Torr"};

    /**
     * Multiplies the input by one fixed factor for each from/to pair; the 20 cross pairs and 5
     * same-unit pairs cover every combination of indexes 0 to 4.
     */
    public void updateResult() {
        // An empty field skips parsing, so inputValue and the shown result keep the previous
        // number.
        if (!valueInput.getText().toString().matches("")) {
            try {
                inputValue = Float.valueOf(valueInput.getText().toString());
            } catch (NumberFormatException e) {
                // Partial input such as "." or "-" keeps the last parsed value.
            }
        }
        // With the same unit on both sides the input is shown unchanged, e.g. 5 Bar to Bar shows
        // 5.0.
        if (fromUnit == 0 && toUnit == 0) {
            resultView.setText(String.valueOf(inputValue));
        } else if (fromUnit == 1 && toUnit == 1) {
            resultView.setText(String.valueOf(inputValue));
        } else if (fromUnit == 2 && toUnit == 2) {
            resultView.setText(String.valueOf(inputValue));
        } else if (fromUnit == 3 && toUnit == 3) {
            resultView.setText(String.valueOf(inputValue));
        } else if (fromUnit == 4 && toUnit == 4) {
            resultView.setText(String.valueOf(inputValue));
        } else {

            // From atmospheres: e.g. 2 atm to Pascal takes the second branch and gives 2 × 101325
            // = 202650.0.
            if (fromUnit == 0 && toUnit == 1) {
                convertedValue = inputValue * (float) 1.013;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 2) {
                convertedValue = inputValue * 101325.0f;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 3) {
                convertedValue = inputValue * (float) 14.6959;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 0 && toUnit == 4) {
                convertedValue = inputValue * 760.0f;
                resultView.setText(String.valueOf(convertedValue));
            }

            else if (fromUnit == 1 && toUnit == 0) {
                convertedValue = inputValue * (float) 0.986;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 2) {
                convertedValue = inputValue * 100000.0f;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 3) {
                convertedValue = inputValue * (float) 14.503;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 1 && toUnit == 4) {
                convertedValue = inputValue * (float) 750.062;
                resultView.setText(String.valueOf(convertedValue));
            }

            else if (fromUnit == 2 && toUnit == 0) {
                convertedValue = inputValue * (float) 0.00000986;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 1) {
                convertedValue = inputValue * (float) 0.00001;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 3) {
                convertedValue = inputValue * (float) 0.000145;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 2 && toUnit == 4) {
                convertedValue = inputValue * (float) 0.0075;
                resultView.setText(String.valueOf(convertedValue));
            }

            else if (fromUnit == 3 && toUnit == 0) {
                convertedValue = inputValue * (float) 0.068;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 1) {
                convertedValue = inputValue * (float) 0.0689;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 2) {
                convertedValue = inputValue * (float) 6894.76;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 3 && toUnit == 4) {
                convertedValue = inputValue * (float) 51.71;
                resultView.setText(String.valueOf(convertedValue));
            }

            else if (fromUnit == 4 && toUnit == 0) {
                convertedValue = inputValue * (float) 0.00131;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 1) {
                convertedValue = inputValue * (float) 0.001333;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 2) {
                convertedValue = inputValue * (float) 133.32;
                resultView.setText(String.valueOf(convertedValue));
            } else if (fromUnit == 4 && toUnit == 3) {
                convertedValue = inputValue * (float) 0.01933;
                resultView.setText(String.valueOf(convertedValue));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_pressure);
        valueInput = (EditText) findViewById(R.id.entval);
        resultView = (TextView) findViewById(R.id.extval);
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so the result follows each keystroke.
                updateResult();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // From-unit spinner; the selected position becomes fromUnit and the result is recomputed
        // at once.
        Spinner spinner = (Spinner) findViewById(R.id.spfirstbut);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fromUnit = i;
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both spinners use unitNames, so a given position means the same unit on either side.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // To-unit spinner; the selected position becomes toUnit and the result is recomputed at
        // once.
        Spinner spinner1 = (Spinner) findViewById(R.id.spsecondbut);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                toUnit = i;
                updateResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (pausedFlag == 1) {
            pausedFlag = 0;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, acts like back and closes this screen;
        // the call then falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
