/*
 * Offers the same stored options as the switch screen in settings, but as pairs of buttons, with
 * one button of each pair visible and enabled. onCreate reads the same five SharedPreferences
 * files and keys and shows the button that matches each stored value. It then attaches click
 * handlers. Each handler commits a fixed value synchronously and swaps which button of its pair is
 * shown, so after any click the visible button still reflects the stored value. Only the ineed
 * pair also shows the restart notice. All handlers share one editor field, refreshed with edit()
 * before each write.
 */
package brasalia.allsmarttools.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class settingsics extends AppCompatActivity {
    /**
     * Sixteen buttons in eight On/Off pairs. The one showing names the current state, so a visible
     * On button means the option is on, and clicking it switches the option off.
     */
    private Button needOnButton,needOffButton,speedOnButton,speedOffButton,metalOnButton,metalOffButton,decibelOnButton,decibelOffButton,protractorOffButton,protractorOnButton,calorieOnButton,calorieOffButton,stepOnButton,stepOffButton,walkingOnButton,walkingOffButton;
    /**
     * Same file names as in settings: buttonPrefs holds ineed, caloshare, stepquickacc and
     * walkiquickacc, and each other file holds one key.
     */
    private SharedPreferences buttonPrefs,speedPrefs,metalPrefs,decibelPrefs,protractorPrefs;
    /**
     * Shared by every click handler, and each handler takes a fresh edit() before writing.
     */
    private SharedPreferences.Editor editor;
    private String restartMessage;
    private TextView restartText;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With NOSENSOR, turning the device does not change this screen's orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The layout must be set before the findViewById calls below; before that they find no
        // views and the fields would stay null.
        setContentView(R.layout.activity_settingsics);
        restartMessage=getString(R.string.reappg);
        needOffButton=(Button)findViewById(R.id.butoff);
        needOnButton=(Button)findViewById(R.id.buton);
        restartText=(TextView)findViewById(R.id.restart);
        // The speed pair comes from the ids digioff and anoonn, so renaming layout ids means
        // updating these lookups.
        speedOffButton=(Button)findViewById(R.id.digioff);
        speedOnButton=(Button)findViewById(R.id.anoonn);
        metalOffButton=(Button)findViewById(R.id.metaloff);
        metalOnButton=(Button)findViewById(R.id.metalon);
        decibelOnButton=(Button)findViewById(R.id.decion);
        decibelOffButton=(Button)findViewById(R.id.decioff);
        protractorOnButton=(Button)findViewById(R.id.pron);
        protractorOffButton=(Button)findViewById(R.id.proff);
        calorieOnButton=(Button)findViewById(R.id.calon);
        calorieOffButton=(Button)findViewById(R.id.caloff);
        stepOnButton=(Button)findViewById(R.id.stepon);
        stepOffButton=(Button)findViewById(R.id.stepoff);
        walkingOnButton=(Button)findViewById(R.id.walkion);
        walkingOffButton=(Button)findViewById(R.id.walkioff);
        // These lookups must come before the checks below, which read every one of these
        // preference files.
        buttonPrefs=getSharedPreferences("buttons",MODE_PRIVATE);
        speedPrefs=getSharedPreferences("speepref",MODE_PRIVATE);
        metalPrefs=getSharedPreferences("metal",MODE_PRIVATE);
        decibelPrefs=getSharedPreferences("decibel",MODE_PRIVATE);
        protractorPrefs=getSharedPreferences("protractor",MODE_PRIVATE);

        // ineed at 1, the default, shows the Off button, and any other value shows On. The hidden
        // button is made INVISIBLE, which keeps its layout space, and it is also disabled.
        if (buttonPrefs.getInt("ineed",1)==1)
        {
            needOffButton.setEnabled(true);
            needOffButton.setVisibility(View.VISIBLE);
            needOnButton.setEnabled(false);
            needOnButton.setVisibility(View.INVISIBLE);
        } else
        {
            needOffButton.setEnabled(false);
            needOffButton.setVisibility(View.INVISIBLE);
            needOnButton.setEnabled(true);
            needOnButton.setVisibility(View.VISIBLE);
        }

        // Reversed for speed: name 1, the default, counts as on and shows the On button.
        if (speedPrefs.getInt("name",1)==1)
        {
            speedOnButton.setEnabled(true);
            speedOnButton.setVisibility(View.VISIBLE);
            speedOffButton.setEnabled(false);
            speedOffButton.setVisibility(View.INVISIBLE);
        } else
        {
            speedOnButton.setEnabled(false);
            speedOnButton.setVisibility(View.INVISIBLE);
            speedOffButton.setEnabled(true);
            speedOffButton.setVisibility(View.VISIBLE);
        }

        // The default here is 2, so with no key stored the metal pair starts with its On button
        // showing. Decibel and protractor below default to 1 and start with Off showing.
        if (metalPrefs.getInt("abc",2)==1)
        {
            metalOffButton.setEnabled(true);
            metalOffButton.setVisibility(View.VISIBLE);
            metalOnButton.setEnabled(false);
            metalOnButton.setVisibility(View.INVISIBLE);
        } else
        {
            metalOffButton.setEnabled(false);
            metalOffButton.setVisibility(View.INVISIBLE);
            metalOnButton.setEnabled(true);
            metalOnButton.setVisibility(View.VISIBLE);
        }

        // Same rule as metal: a stored 1 shows the Off button and anything else shows On, but a
        // missing key reads as 1.
        if (decibelPrefs.getInt("abcd",1)==1)
        {
            decibelOffButton.setEnabled(true);
            decibelOffButton.setVisibility(View.VISIBLE);
            decibelOnButton.setEnabled(false);
            decibelOnButton.setVisibility(View.INVISIBLE);
        } else {
            decibelOffButton.setEnabled(false);
            decibelOffButton.setVisibility(View.INVISIBLE);
            decibelOnButton.setEnabled(true);
            decibelOnButton.setVisibility(View.VISIBLE);
        }

        if (protractorPrefs.getInt("abcde",1)==1)
        {
            protractorOffButton.setEnabled(true);
            protractorOffButton.setVisibility(View.VISIBLE);
            protractorOnButton.setEnabled(false);
            protractorOnButton.setVisibility(View.INVISIBLE);
        } else {
            protractorOffButton.setEnabled(false);
            protractorOffButton.setVisibility(View.INVISIBLE);
            protractorOnButton.setEnabled(true);
            protractorOnButton.setVisibility(View.VISIBLE);
        }

        // The three 0/1 keys treat 0, the default, as off. For example, caloshare 0 shows
        // calorieOffButton, while 1 or any other value shows calorieOnButton.
        if (buttonPrefs.getInt("caloshare",0)==0)
        {
            calorieOffButton.setEnabled(true);
            calorieOffButton.setVisibility(View.VISIBLE);
            calorieOnButton.setEnabled(false);
            calorieOnButton.setVisibility(View.INVISIBLE);
        } else {
            calorieOffButton.setEnabled(false);
            calorieOffButton.setVisibility(View.INVISIBLE);
            calorieOnButton.setEnabled(true);
            calorieOnButton.setVisibility(View.VISIBLE);
        }

        // Same 0/1 rule for stepquickacc: 0 shows Off, and anything else shows On.
        if (buttonPrefs.getInt("stepquickacc",0)==0)
        {
            stepOffButton.setEnabled(true);
            stepOffButton.setVisibility(View.VISIBLE);
            stepOnButton.setEnabled(false);
            stepOnButton.setVisibility(View.INVISIBLE);
        } else {
            stepOffButton.setEnabled(false);
            stepOffButton.setVisibility(View.INVISIBLE);
            stepOnButton.setEnabled(true);
            stepOnButton.setVisibility(View.VISIBLE);
        }

        // Same 0/1 rule for walkiquickacc, the last pair set up before the handlers are attached.
        if (buttonPrefs.getInt("walkiquickacc",0)==0)
        {
            walkingOffButton.setEnabled(true);
            walkingOffButton.setVisibility(View.VISIBLE);
            walkingOnButton.setEnabled(false);
            walkingOnButton.setVisibility(View.INVISIBLE);
        } else {
            walkingOffButton.setEnabled(false);
            walkingOffButton.setVisibility(View.INVISIBLE);
            walkingOnButton.setEnabled(true);
            walkingOnButton.setVisibility(View.VISIBLE);
        }

        // Unlike the switch listeners in settings, these handlers write a fixed value instead of
        // flipping what is stored. Here ineed becomes 2, which settings shows as checked.
        needOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("ineed",2);
                editor.commit();
                needOffButton.setEnabled(false);
                needOffButton.setVisibility(View.INVISIBLE);
                needOnButton.setEnabled(true);
                needOnButton.setVisibility(View.VISIBLE);
                // Only the ineed pair sets the restart notice, and no handler clears it.
                restartText.setText(restartMessage);
            }
        });

        needOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("ineed",1);
                editor.commit();
                needOffButton.setEnabled(true);
                needOffButton.setVisibility(View.VISIBLE);
                needOnButton.setEnabled(false);
                needOnButton.setVisibility(View.INVISIBLE);
                restartText.setText(restartMessage);
            }
        });

        // Speed On writes 2, the value settings shows as unchecked, and swaps to the Off button.
        speedOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=speedPrefs.edit();
                editor.putInt("name",2);
                editor.commit();
                speedOnButton.setEnabled(false);
                speedOnButton.setVisibility(View.INVISIBLE);
                speedOffButton.setEnabled(true);
                speedOffButton.setVisibility(View.VISIBLE);
            }
        });

        // Speed Off writes back 1, the same value as the missing-key default.
        speedOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=speedPrefs.edit();
                editor.putInt("name",1);
                editor.commit();
                speedOnButton.setEnabled(true);
                speedOnButton.setVisibility(View.VISIBLE);
                speedOffButton.setEnabled(false);
                speedOffButton.setVisibility(View.INVISIBLE);
            }
        });
        // Metal On writes 1, which both screens treat as off. Metal Off writes back 2, the same
        // value as the missing-key default.
        metalOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=metalPrefs.edit();
                editor.putInt("abc",1);
                editor.commit();
                metalOnButton.setEnabled(false);
                metalOnButton.setVisibility(View.INVISIBLE);
                metalOffButton.setEnabled(true);
                metalOffButton.setVisibility(View.VISIBLE);
            }
        });

        // Writing 2 makes onCreate show metalOnButton on the next launch, matching the swap done
        // here.
        metalOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=metalPrefs.edit();
                editor.putInt("abc",2);
                editor.commit();
                metalOnButton.setEnabled(true);
                metalOnButton.setVisibility(View.VISIBLE);
                metalOffButton.setEnabled(false);
                metalOffButton.setVisibility(View.INVISIBLE);
            }
        });
        // Decibel follows the metal mapping, On writing 1 and Off writing 2, though its
        // missing-key default is 1 rather than 2.
        decibelOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=decibelPrefs.edit();
                editor.putInt("abcd",1);
                editor.commit();
                decibelOnButton.setEnabled(false);
                decibelOnButton.setVisibility(View.INVISIBLE);
                decibelOffButton.setEnabled(true);
                decibelOffButton.setVisibility(View.VISIBLE);
            }
        });

        // After this writes 2, settings shows the decibel switch as checked.
        decibelOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=decibelPrefs.edit();
                editor.putInt("abcd",2);
                editor.commit();
                decibelOnButton.setEnabled(true);
                decibelOnButton.setVisibility(View.VISIBLE);
                decibelOffButton.setEnabled(false);
                decibelOffButton.setVisibility(View.INVISIBLE);
            }
        });

        // Protractor uses the same 1/2 mapping as decibel on its own abcde key.
        protractorOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=protractorPrefs.edit();
                editor.putInt("abcde",1);
                editor.commit();
                protractorOnButton.setEnabled(false);
                protractorOnButton.setVisibility(View.INVISIBLE);
                protractorOffButton.setEnabled(true);
                protractorOffButton.setVisibility(View.VISIBLE);
            }
        });
        // Writing 2 here is read as on by both this screen and settings.
        protractorOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=protractorPrefs.edit();
                editor.putInt("abcde",2);
                editor.commit();
                protractorOnButton.setEnabled(true);
                protractorOnButton.setVisibility(View.VISIBLE);
                protractorOffButton.setEnabled(false);
                protractorOffButton.setVisibility(View.INVISIBLE);
            }
        });

        // Calorie On writes 0 (off) and swaps to the Off button; the step and walking pairs below
        // work the same way.
        calorieOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("caloshare",0);
                editor.commit();
                calorieOnButton.setEnabled(false);
                calorieOnButton.setVisibility(View.INVISIBLE);
                calorieOffButton.setEnabled(true);
                calorieOffButton.setVisibility(View.VISIBLE);
            }
        });

        // Calorie Off writes 1, which settings shows as a checked switch.
        calorieOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("caloshare",1);
                editor.commit();
                calorieOnButton.setEnabled(true);
                calorieOnButton.setVisibility(View.VISIBLE);
                calorieOffButton.setEnabled(false);
                calorieOffButton.setVisibility(View.INVISIBLE);
            }
        });

        // stepquickacc 0 hides stepOnButton and shows stepOffButton, matching what onCreate would
        // show on the next launch.
        stepOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("stepquickacc",0);
                editor.commit();
                stepOnButton.setEnabled(false);
                stepOnButton.setVisibility(View.INVISIBLE);
                stepOffButton.setEnabled(true);
                stepOffButton.setVisibility(View.VISIBLE);
            }
        });

        // Writing 1 shows stepOnButton, since the startup check reads any non-zero value as on.
        stepOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("stepquickacc",1);
                editor.commit();
                stepOnButton.setEnabled(true);
                stepOnButton.setVisibility(View.VISIBLE);
                stepOffButton.setEnabled(false);
                stepOffButton.setVisibility(View.INVISIBLE);
            }
        });
        // walkiquickacc 0 hides walkingOnButton and shows walkingOffButton.
        walkingOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("walkiquickacc",0);
                editor.commit();
                walkingOnButton.setEnabled(false);
                walkingOnButton.setVisibility(View.INVISIBLE);
                walkingOffButton.setEnabled(true);
                walkingOffButton.setVisibility(View.VISIBLE);
            }
        });

        // Last pair: walkiquickacc 1 shows walkingOnButton, as the startup check reads any
        // non-zero value as on.
        walkingOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor=buttonPrefs.edit();
                editor.putInt("walkiquickacc",1);
                editor.commit();
                walkingOnButton.setEnabled(true);
                walkingOnButton.setVisibility(View.VISIBLE);
                walkingOffButton.setEnabled(false);
                walkingOffButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Teardown calls finish() before the base class onDestroy(). No handlers or views are
        // released here.
        finish();
        super.onDestroy();
    }
}
