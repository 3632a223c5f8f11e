/*
 * Converts a length typed into the input field between eleven units chosen in two spinners, and
 * recomputes on every text change and every spinner selection. Both spinners are built from the
 * same spinnerlength array, so a spinner position is also the index of its unit. Their listeners
 * store those positions in fvalue and svalue, then call showresult. showresult parses the text
 * into input, finds the one branch for the (fvalue, svalue) pair, multiplies by a fixed float
 * factor and writes the result to the output view. A parse failure shows a toast once instead of a
 * result.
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

public class length extends AppCompatActivity {
    private ArrayList<String> unit;
    private EditText lengthinput;
    private TextView lengthoutput;
    /**
     * Text of the parse-failure toast, read from resources in onCreate before any listener can
     * call showresult.
     */
    private String alertlen;

    /**
     * Unit labels in spinner order. The index of each label is the code that fvalue and svalue
     * hold and that showresult matches, so reordering or inserting an entry changes which factor
     * every pair uses.
     */
    private String[] spinnerlength = {"Kilometre", "Mile", "Nautical Mile", "Metre", "Yard", "Foot", "Inch", "Centimetre", "millimetre", "micrometre", "nanometer"};

    /**
     * Positions chosen in the source and target spinners, written by their listeners. Both start
     * at 0 (Kilometre), so until the user picks a unit the output just repeats the input.
     */
    private volatile int fvalue = 0, svalue = 0;
    /**
     * input keeps the last value that parsed, and clearing the field does not reset it: the empty
     * check in showresult skips parsing, and the previous number is shown or converted again.
     * conin holds the converted value for cross-unit pairs.
     */
    private float input = 0, conin = 0;
    /**
     * warningShown is 0 until the first parse failure and 1 after it, which is what limits the
     * toast to one showing.
     */
    private int ad = 0, warningShown = 0;

    // Converts the entered value from the unit picked in the first spinner to the one in the second.
    public void showresult() {
        // Every text change and spinner selection calls this, so it runs on each keystroke. It
        // reads the field's current text directly rather than the CharSequence the watcher
        // received.
        try {

            // An empty field is skipped so that Float.valueOf never receives an empty string.
            // Partial text such as "." or "-" still reaches the parser and throws
            // NumberFormatException, which the catch below handles.
            if (!lengthinput.getText().toString().matches("")) {

                // Float.valueOf also accepts forms such as "1e3", which parses as 1000, so those
                // convert like plain decimals.
                input = Float.valueOf(lengthinput.getText().toString());
            }
            // Same-unit pairs, where both indexes are equal from 0 through 10, print input
            // unchanged and leave conin alone. Every other pair reaches a branch below that sets
            // conin first.
            if (fvalue == 0 && svalue == 0) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 1 && svalue == 1) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 2 && svalue == 2) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 3 && svalue == 3) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 4 && svalue == 4) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 5 && svalue == 5) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 6 && svalue == 6) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 7 && svalue == 7) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 8 && svalue == 8) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 9 && svalue == 9) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 10 && svalue == 10) {
                lengthoutput.setText(String.valueOf(input));
            } else if (fvalue == 0 && svalue == 1) {
                conin = input * 0.621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 2) {
                conin = input * 0.539f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 3) {
                // An exact factor gives clean output: entering 2 produces 2000.0, because
                // String.valueOf(float) always prints a decimal part.
                conin = input * 1000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 4) {
                conin = input * 1093.61f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 5) {
                conin = input * 3280.84f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 6) {
                conin = input * 39370.1f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 7) {
                conin = input * 100000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 8) {
                conin = input * 1000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 9) {
                // String.valueOf(float) prints results of 10^7 or more in E notation, so 1 km to
                // micrometres shows 1.0E9 rather than digits. A float also keeps only about seven
                // significant digits.
                conin = input * 1000000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 0 && svalue == 10) {
                conin = input * 1000000000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 0) {
                conin = input * 1.609f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 2) {
                conin = input * 0.868f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 3) {
                conin = input * 1609.34f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 4) {
                // Integer literals such as 1760 are widened to float, so these branches still do
                // float multiplication.
                conin = input * 1760;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 5) {
                conin = input * 5280;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 6) {
                conin = input * 63360;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 7) {
                conin = input * 160934;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 8) {
                conin = input * 1600000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 9) {
                // 1600000000 fits in an int and is converted to float before the multiply. The
                // next branch needs the f suffix because 1600000000000 is outside the int range
                // and would not compile as an int literal.
                conin = input * 1600000000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 1 && svalue == 10) {
                conin = input * 1600000000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 0) {
                conin = input * 1.852f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 1) {
                conin = input * 1.15f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 3) {
                conin = input * 1852;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 4) {
                conin = input * 2025.37f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 5) {
                conin = input * 6076.12f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 6) {
                conin = input * 72913.4f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 7) {
                conin = input * 185200;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 8) {
                conin = input * 1850000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 9) {
                conin = input * 1850000000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 2 && svalue == 10) {
                conin = input * 1850000000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 0) {
                conin = input * 0.001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 1) {
                conin = input * 0.000621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 2) {
                conin = input * 0.000539f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 4) {
                conin = input * 1.093f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 5) {
                conin = input * 3.28f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 6) {
                conin = input * 39.37f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 7) {
                conin = input * 100;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 8) {
                conin = input * 1000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 9) {
                conin = input * 1000000;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 3 && svalue == 10) {
                conin = input * 1000000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 0) {
                conin = input * 0.000914f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 1) {
                conin = input * 0.000568f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 2) {
                conin = input * 0.000493f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 3) {
                conin = input * 0.914f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 5) {
                conin = input * 3f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 6) {
                conin = input * 36f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 7) {
                conin = input * 91.44f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 8) {
                conin = input * 914.4f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 9) {
                conin = input * 914400;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 4 && svalue == 10) {
                conin = input * 914000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 0) {
                conin = input * 0.000304f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 1) {
                conin = input * 0.000189f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 2) {
                conin = input * 0.000164f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 3) {
                conin = input * 0.304f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 4) {
                conin = input * 0.333f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 6) {
                conin = input * 12f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 7) {
                conin = input * 30.48f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 8) {
                conin = input * 304.8f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 9) {
                conin = input * 304800;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 5 && svalue == 10) {
                conin = input * 304800000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 0) {
                conin = input * 0.0000254f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 1) {
                conin = input * 0.00001578f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 2) {
                conin = input * 0.00001371f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 3) {
                conin = input * 0.0254f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 4) {
                conin = input * 0.0277f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 5) {
                conin = input * 0.0833f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 7) {
                conin = input * 2.54f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 8) {
                conin = input * 25.4f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 9) {
                conin = input * 25400;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 6 && svalue == 10) {
                conin = input * 25400000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 0) {
                conin = input * 0.00001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 1) {
                conin = input * 0.00000621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 2) {
                conin = input * 0.00000539f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 3) {
                conin = input * 0.01f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 4) {
                conin = input * 0.0109f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 5) {
                conin = input * 0.0328f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 6) {
                conin = input * 0.3937f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 8) {
                conin = input * 10f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 9) {
                conin = input * 10000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 7 && svalue == 10) {
                conin = input * 10000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 0) {
                conin = input * 0.000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 1) {
                conin = input * 0.000000621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 2) {
                conin = input * 0.000000539f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 3) {
                conin = input * 0.001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 4) {
                conin = input * 0.00109f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 5) {
                conin = input * 0.00328f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 6) {
                conin = input * 0.0393f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 7) {
                conin = input * 0.1f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 9) {
                conin = input * 1000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 8 && svalue == 10) {
                conin = input * 1000000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 0) {
                // Factors this small give results below 10^-3, which String.valueOf(float) prints
                // in E notation. For example, 5 micrometres to kilometres is shown as about
                // 5.0E-9.
                conin = input * 0.000000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 1) {
                conin = input * 0.000000000621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 2) {
                conin = input * 0.0000000005399f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 3) {
                conin = input * 0.000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 4) {
                conin = input * 0.00000109f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 5) {
                conin = input * 0.00000328f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 6) {
                conin = input * 0.0000393f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 7) {
                conin = input * 0.0001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 8) {
                conin = input * 0.001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 9 && svalue == 10) {
                conin = input * 1000f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 0) {
                conin = input * 0.000000000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 1) {
                conin = input * 0.000000000000621f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 2) {
                conin = input * 0.000000000000539f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 3) {
                conin = input * 0.000000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 4) {
                conin = input * 0.00000000109f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 5) {
                conin = input * 0.00000000328f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 6) {
                conin = input * 0.0000000393f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 7) {
                conin = input * 0.0000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 8) {
                conin = input * 0.000001f;
                lengthoutput.setText(String.valueOf(conin));
            } else if (fvalue == 10 && svalue == 9) {
                // This is the last of 121 branches: each pair with both indexes in 0..10 has
                // exactly one branch. Adding a twelfth unit needs 23 more branches: one same-unit
                // case plus eleven pairs in each direction.
                conin = input * 0.001f;
                lengthoutput.setText(String.valueOf(conin));
            }


        } catch (NumberFormatException ex) {
            // Only show the warning once
            if (warningShown == 0) {
                // The toast uses the application context and the message cached in onCreate. No
                // setText runs on this path, so the output view keeps whatever it showed before.
                Toast.makeText(getApplicationContext(), alertlen, Toast.LENGTH_LONG).show();
                // warningShown is never set back to 0 in this class. After the first parse failure, later
                // failures show nothing for the life of the activity.
                warningShown = 1;
            }
        }
    }


    /**
     * A Spinner reports its initial selection after layout. So once the adapters are set,
     * showresult runs with both positions 0 and writes the current input before the user types
     * anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // Orientation is fixed, so turning the device does not recreate the activity or lose
        // input, fvalue and svalue.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_length);
        // Loaded before the listeners are attached, so the catch in showresult never toasts a null
        // message.
        alertlen = getString(R.string.smwntwrong);


        lengthinput = (EditText) findViewById(R.id.entval);
        lengthoutput = (TextView) findViewById(R.id.extval);

        // Only onTextChanged does any work. The EditText already holds the new text when it fires,
        // so showresult sees the updated contents.
        lengthinput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                showresult();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Spinner firstSpinner = (Spinner) findViewById(R.id.spfirstbut);

        firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {

                // position indexes spinnerlength, because this spinner's adapter below is built
                // from that array.
                fvalue = position;
                showresult();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Each spinner gets its own adapter over the same array, so a given position means the
        // same unit in both.
        ArrayAdapter firstAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerlength);
        firstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstSpinner.setAdapter(firstAdapter);


        Spinner secondSpinner = (Spinner) findViewById(R.id.spsecondbut);

        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {


                // Stored before showresult runs, so the conversion uses the newly chosen target
                // unit.
                svalue = position;

                showresult();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        ArrayAdapter secondAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerlength);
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
        if (ad == 1) {
            ad = 0;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like Back. The
        // switch then falls through, and the result of super is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
