/*
 * Shows one switch per stored tool option and keeps each switch in step with an integer
 * preference. onCreate reads five private SharedPreferences files and sets every switch from its
 * key. Only after that does it attach the listeners, so those initial setChecked calls write
 * nothing back. Each listener ignores isChecked and flips the stored integer between its two
 * values (1 and 2, or 0 and 1), saving it with a synchronous commit. Only the first switch also
 * shows the restart notice. All listeners share the one editor field and take a fresh edit()
 * before each write.
 */
package brasalia.allsmarttools.activities;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import brasalia.allsmarttools.R;

public class settings extends AppCompatActivity {
    private Switch showAllSwitch,speedSwitch,metalSwitch,decibelSwitch,protractorSwitch,calorieSwitch,stepsQuickSwitch,walkingQuickSwitch;
    /**
     * Five separate preference files: buttonPrefs holds ineed, caloshare, stepquickacc and
     * walkiquickacc, and each other file holds one key.
     */
    private SharedPreferences buttonPrefs,speedPrefs,metalPrefs,decibelPrefs,protractorPrefs;
    /**
     * Shared by every listener and replaced by a new edit() before each write, so no handler
     * continues another handler's pending changes.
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
        setContentView(R.layout.activity_settings);
        // Loaded once here and shown in restartText whenever the first switch changes.
        restartMessage=getString(R.string.reappg);

        showAllSwitch=(Switch)findViewById(R.id.myswitch);
        speedSwitch=(Switch)findViewById(R.id.myswitchspeed);
        metalSwitch=(Switch)findViewById(R.id.myswitchmetal);
        decibelSwitch=(Switch)findViewById(R.id.myswitchdecibel);
        protractorSwitch=(Switch)findViewById(R.id.myswitchprotractor);
        calorieSwitch=(Switch)findViewById(R.id.myswitchcalorie);
        stepsQuickSwitch=(Switch)findViewById(R.id.quickswisteps);
        walkingQuickSwitch=(Switch)findViewById(R.id.quickswiwalki);
        restartText=(TextView)findViewById(R.id.restart);

        // These file names and keys must match the ones read elsewhere; settingsics uses exactly
        // the same ones, so both screens edit the same stored values.
        buttonPrefs=getSharedPreferences("buttons",MODE_PRIVATE);
        speedPrefs=getSharedPreferences("speepref",MODE_PRIVATE);
        metalPrefs=getSharedPreferences("metal",MODE_PRIVATE);
        decibelPrefs=getSharedPreferences("decibel",MODE_PRIVATE);
        protractorPrefs=getSharedPreferences("protractor",MODE_PRIVATE);

        // Checked means the stored value differs from 1, so with no key yet the default 1 leaves
        // the switch unchecked.
        if (buttonPrefs.getInt("ineed",1)!=1)
        {
            showAllSwitch.setChecked(true);
        } else
        {
            showAllSwitch.setChecked(false);
        }
        // The sense is reversed here: 1, which is also the default, means checked.
        if (speedPrefs.getInt("name",1)==1)
        {
            speedSwitch.setChecked(true);
        } else
        {
            speedSwitch.setChecked(false);
        }
        // The default of 2 makes this switch start checked on a fresh install, unlike decibel and
        // protractor, whose default of 1 leaves them unchecked.
        if (metalPrefs.getInt("abc",2)==1)
        {
            metalSwitch.setChecked(false);
        } else
        {
            metalSwitch.setChecked(true);
        }

        if (decibelPrefs.getInt("abcd",1)==1)
        {
            decibelSwitch.setChecked(false);
        } else
        {
            decibelSwitch.setChecked(true);
        }
        if (protractorPrefs.getInt("abcde",1)==1)
        {
            protractorSwitch.setChecked(false);
        } else
        {
            protractorSwitch.setChecked(true);
        }
        // These three buttonPrefs keys use 0 for unchecked and any other value for checked, and
        // they default to 0.
        if (buttonPrefs.getInt("caloshare",0)==0)
        {
            calorieSwitch.setChecked(false);
        } else
        {
            calorieSwitch.setChecked(true);
        }
        if (buttonPrefs.getInt("stepquickacc",0)==0)
        {
            stepsQuickSwitch.setChecked(false);
        } else
        {
            stepsQuickSwitch.setChecked(true);
        }
        if (buttonPrefs.getInt("walkiquickacc",0)==0)
        {
            walkingQuickSwitch.setChecked(false);
        } else
        {
            walkingQuickSwitch.setChecked(true);
        }

        // The listeners are attached only after every setChecked call above. Attached earlier, the
        // initial state would trigger them and flip each stored value.
        showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
                restartText.setText(restartMessage);
                // The new value is the opposite of the stored one and does not come from
                // isChecked: with ineed at 1 a change writes 2, and with 2 or anything else it
                // writes 1. Switch and value stay matched only because the switch was set from
                // this same key.
                if (buttonPrefs.getInt("ineed",1)!=1)
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("ineed",1);
                    editor.commit();
                } else
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("ineed",2);
                    editor.commit();
                }
            }
        });
        // Same flip pattern: name 1 becomes 2 and any other value becomes 1. No restart notice is
        // shown for this switch or any later one.
        speedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (speedPrefs.getInt("name",1)==1)
                {
                    editor=speedPrefs.edit();
                    editor.putInt("name",2);
                    editor.commit();
                } else
                {
                    editor=speedPrefs.edit();
                    editor.putInt("name",1);
                    editor.commit();
                }
            }
        });

        metalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // A missing key reads as 2 here, so the first change writes 1 and the switch is
                // shown unchecked from then on.
                if (metalPrefs.getInt("abc",2)==1)
                {
                    editor=metalPrefs.edit();
                    editor.putInt("abc",2);
                    editor.commit();
                } else
                {
                    editor=metalPrefs.edit();
                    editor.putInt("abc",1);
                    editor.commit();
                }
            }
        });

        decibelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (decibelPrefs.getInt("abcd",1)==1)
                {
                    editor=decibelPrefs.edit();
                    editor.putInt("abcd",2);
                    editor.commit();
                } else
                {
                    editor=decibelPrefs.edit();
                    editor.putInt("abcd",1);
                    editor.commit();
                }
            }
        });

        protractorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (protractorPrefs.getInt("abcde",1)==1)
                {
                    editor=protractorPrefs.edit();
                    editor.putInt("abcde",2);
                    editor.commit();
                } else
                {
                    editor=protractorPrefs.edit();
                    editor.putInt("abcde",1);
                    editor.commit();
                }
            }
        });

        // The 0/1 keys flip the same way: 0 becomes 1, and any other value becomes 0.
        calorieSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonPrefs.getInt("caloshare",0)==0)
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("caloshare",1);
                    editor.commit();
                } else
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("caloshare",0);
                    editor.commit();
                }
            }
        });

        stepsQuickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonPrefs.getInt("stepquickacc",0)==0)
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("stepquickacc",1);
                    editor.commit();
                } else
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("stepquickacc",0);
                    editor.commit();
                }
            }
        });
        walkingQuickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonPrefs.getInt("walkiquickacc",0)==0)
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("walkiquickacc",1);
                    editor.commit();
                } else
                {
                    editor=buttonPrefs.edit();
                    editor.putInt("walkiquickacc",0);
                    editor.commit();
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Teardown calls finish() before the base class onDestroy(). Nothing else, the listeners
        // included, is released here.
        finish();
        super.onDestroy();
    }
}
