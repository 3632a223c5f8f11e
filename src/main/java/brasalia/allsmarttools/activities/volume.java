/*
 * Converts a typed number between six volume units chosen in two spinners and shows the result in
 * a text view. Every edit of the input and every spinner selection calls convertTemp. It reads the
 * input, finds the branch for the pair (unitFrom, unitTo) and writes the input times a fixed
 * factor, or the input itself when both units match. Spinner positions index unitString, so the
 * order of that array decides which factor each pair uses. The arithmetic is done in float, so
 * results carry about seven significant digits.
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

public class volume extends AppCompatActivity {
    private EditText editText = null;
    private TextView textView = null;
    /**
     * Positions 0 to 5 here are the unit codes tested in convertTemp; reordering or adding entries
     * must be matched by its branches, or pairs will pick the wrong factor or none.
     */
    private String[] unitString = {
            "Cubic metre",
            "Litre",
            "Millilitre",
            "Imperial gallon",
            "Cubic foot",
            "Cubic inch"
    };
    /**
     * Written by the spinner listeners and read by convertTemp; both start at 0, so before any
     * selection the input is shown unchanged.
     */
    private volatile int unitFrom = 0;
    private volatile int unitTo = 0;
    /**
     * Holds the last input that parsed. An empty field is not parsed, so clearing the box leaves
     * the previous number, and its conversion is shown again.
     */
    private float valFrom = 0.00f;
    private float valTo = 0.00f;
    private ArrayList<String> unitalphabet;
    private int doublePressedFlag = 0;

    /**
     * Exactly one branch matches each pair from 0 to 5, and it writes the text view. For example,
     * 2 cubic feet to litres is the pair (4, 1): 28.31 × 2 = 56.62, shown through String.valueOf
     * of the float result.
     */
    public void convertTemp() {
        // Parsing is skipped for an empty field, which Float.valueOf would reject.
        if (!editText.getText().toString().matches("")) {
            try {
                valFrom = Float.valueOf(editText.getText().toString());
            } catch (NumberFormatException e) {
                // A partial entry such as "." or "-" keeps the last value.
            }
        }
        // Same-unit pairs copy the input through without touching valTo, which keeps its old
        // value.
        if (unitFrom == 0 && unitTo == 0) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 1 && unitTo == 1) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 2 && unitTo == 2) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 3 && unitTo == 3) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 4 && unitTo == 4) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 5 && unitTo == 5) textView.setText(String.valueOf(valFrom));
        else if (unitFrom == 0 && unitTo == 1) {
            // Each factor is the number of target units in one source unit, so 3 cubic metres to
            // litres gives 1000 × 3 = 3000.0.
            valTo = 1000 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 0 && unitTo == 2) {
            valTo = 1000000 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 0 && unitTo == 3) {
            // The double literal is narrowed to float before the multiply, so the product is
            // computed in float precision.
            valTo = (float) 219.96 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 0 && unitTo == 4) {
            valTo = (float) 35.314 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 0 && unitTo == 5) {
            valTo = (float) 61023.7 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 1 && unitTo == 0) {
            valTo = (float) 0.001 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 1 && unitTo == 2) {
            valTo = 1000 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 1 && unitTo == 3) {
            valTo = (float) 0.219 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 1 && unitTo == 4) {
            valTo = (float) 0.0353 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 1 && unitTo == 5) {
            valTo = (float) 61.023 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 2 && unitTo == 0) {
            // Float.toString, used by String.valueOf, writes values below 0.001 in E notation, so
            // small results such as millilitres to cubic metres appear in that form.
            valTo = (float) 0.000001 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 2 && unitTo == 1) {
            valTo = (float) 0.001 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 2 && unitTo == 3) {
            valTo = (float) 0.000219 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 2 && unitTo == 4) {
            valTo = (float) 0.00003531 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 2 && unitTo == 5) {
            valTo = (float) 0.06102 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 3 && unitTo == 0) {
            valTo = (float) 0.00454 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 3 && unitTo == 1) {
            valTo = (float) 4.546 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 3 && unitTo == 2) {
            valTo = (float) 4546.09 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 3 && unitTo == 4) {
            valTo = (float) 0.1605 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 3 && unitTo == 5) {
            valTo = (float) 277.41 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 4 && unitTo == 0) {
            valTo = (float) 0.0283 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 4 && unitTo == 1) {
            valTo = (float) 28.31 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 4 && unitTo == 2) {
            valTo = (float) 28316.8 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 4 && unitTo == 3) {
            valTo = (float) 6.228 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 4 && unitTo == 5) {
            // 1728 is 12 cubed, the exact number of cubic inches in a cubic foot, so 2 cubic feet
            // gives 3456.0.
            valTo = (float) 1728 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 5 && unitTo == 0) {
            valTo = (float) 0.00001638 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 5 && unitTo == 1) {
            valTo = (float) 0.0163 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 5 && unitTo == 2) {
            valTo = (float) 16.387 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 5 && unitTo == 3) {
            valTo = (float) 0.003604 * valFrom;
            textView.setText(String.valueOf(valTo));
        } else if (unitFrom == 5 && unitTo == 4) {
            valTo = (float) 0.000578 * valFrom;
            textView.setText(String.valueOf(valTo));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_volume);
        editText = (EditText) findViewById(R.id.entval);
        textView = (TextView) findViewById(R.id.extval);
        // onTextChanged runs the conversion on every change to the text, so the output follows the
        // input with no button to press.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                convertTemp();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Spinner spinnersrc = (Spinner) findViewById(R.id.spfirstbut);
        spinnersrc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitFrom = i;
                convertTemp();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Both spinners use the same unitString, so position i stands for the same unit on either
        // side.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitString);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnersrc.setAdapter(dataAdapter);
        Spinner spinnertar = (Spinner) findViewById(R.id.spsecondbut);
        spinnertar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                unitTo = i;
                convertTemp();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ArrayAdapter<String> dataAdapterTo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitString);
        dataAdapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertar.setAdapter(dataAdapterTo);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (doublePressedFlag == 1) doublePressedFlag = 0;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow behaves like the back key and closes this screen; other items
        // fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
