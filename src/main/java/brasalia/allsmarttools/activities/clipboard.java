package brasalia.allsmarttools.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import brasalia.allsmarttools.R;

/**
 * Plain-text editor over the ATEU/Documents folder on external storage. It opens a file handed in
 * by a VIEW intent, lists, opens and deletes files in that folder, and saves the editor text back
 * as .txt files.
 */
public class clipboard
extends AppCompatActivity
{
    // Strings loaded from resources.
    private String newTextHint;
    private String selectFileTitle;
    private String confirmSaveMessage;
    private String deleteFileTitle;
    private String deleteConfirmTitle;
    private String noFilesMessage;
    private String tryAgainMessage;
    private String wentWrongMessage;

    // Variables.
    private String textContent;
    private String fileName;
    private CharSequence selectedFileName;
    private EditText textEditor;
    private EditText dialogEditText;
    /**
     * Flag holding 0 or 1. It is set while checking the typed name in the save dialog and reset to
     * 0 after every Save press, so a match from one attempt never blocks the next.
     */
    private int fileExists = 0;
    /**
     * Shared loop counter, used both by the Files listing and by the save-name check.
     */
    private int fileIndex;
    private TextView fileNameView;
    private String openedFilePath;
    private String selectedFilePath;
    private String savePath;
    private ArrayList<String> fileNames;
    private ArrayList<String> deleteFileNames;
    private ImageButton filesButton;
    private ImageButton saveButton;
    private ImageButton clearButton;
    private InterstitialAd interstitialAd;

    /*
    Activity life cycle.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Action bar settings.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Orientation settings.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Setting view.
        setContentView(R.layout.activity_clipboard);

        // Initialize interstitial ad.
        initFBInterstitial(this);
        loadFBInterstitial();

        // Strings for getting from strings file.
        // Edit text hint.
        newTextHint = this.getString(R.string.newtxt);
        selectFileTitle = this.getString(R.string.selfile);
        confirmSaveMessage = this.getString(R.string.justente);
        deleteFileTitle = this.getString(R.string.dltfil);
        deleteConfirmTitle = this.getString(R.string.downtdlt);
        noFilesMessage = this.getString(R.string.noflsvd);
        tryAgainMessage = this.getString(R.string.tragain);
        wentWrongMessage = this.getString(R.string.smwntwrong);

        // If ATEU Documents folder not found, new folder will be created.
        File file = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");
        //If file not exists.
        if(!file.exists()) {
            // Then file will be created.
            file.mkdirs();
        }

        // Initialize views.
        textEditor = (EditText) findViewById(R.id.enternewtext);
        fileNameView = (TextView) findViewById(R.id.svtxt);
        filesButton = (ImageButton) findViewById(R.id.filesin);
        saveButton = (ImageButton) findViewById(R.id.vefn);
        clearButton = (ImageButton) findViewById(R.id.nvclip);

        // Defining edit text hint.
        textEditor.setHint(newTextHint);

        // Getting intent.
        Intent intent = getIntent();
        /*If activity is launch by clicking open in share menu or view,
            then this part of code will execute.*/
        if(Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // Get file path from intent.
            Uri uri = intent.getData();
            // The path part of the URI is shown as the name; the text is read through the content
            // resolver, so file and content URIs both open. If it cannot be read, the catch below
            // leaves the editor unchanged.
            openedFilePath = (uri.getPath().toString());
            try {
                // Reads with the platform default charset.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
                String line = "";
                String string = "";
                // Reading text file using buffered reader.
                while ((line = bufferedReader.readLine()) != null) {
                    // Every line, the last one included, gets "\n" appended. For example, a file
                    // holding "a\nb" is shown as "a\nb\n", and a later save writes that extra
                    // newline.
                    string = string + line + "\n";
                }
                // Checking used notes content contains note or not.
                if (textContent != null) {
                    // textContent is cleared so it only ever holds the text of the latest save.
                    textContent = null;
                }
                // Set buffered reader content on text editor view.
                textEditor.setText(string);
                // Set file name on top file name view.
                fileNameView.setText(openedFilePath);
                // Close the read.
                bufferedReader.close();
                // Display message.
                Toast.makeText(getBaseContext(), openedFilePath, Toast.LENGTH_SHORT).show();
            }catch (Exception e) {
            // do nothing
            }
        }

        /*Checking conditions when any user click on files button.*/
        filesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Instantiate array list.
                fileNames = new ArrayList<>();

                // Files object.
                File documentsFolder = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");

                // If the documents folder exists.
                if(documentsFolder.exists()) {
                    // Folders inside Documents are listed by name as well as files.
                    File[] files = documentsFolder.listFiles();
                    /*Add all the valid file in arraylist.*/
                    for(fileIndex = 0; fileIndex < files.length; fileIndex++) {
                        fileNames.add(files[fileIndex].getName());
                    }

                    // An existing but empty folder shows noFilesMessage. A missing folder falls
                    // through to wentWrongMessage below.
                    if (fileNames.isEmpty()) {
                        Toast.makeText(getApplicationContext(), noFilesMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // The listener captures this array, so `which` indexes the same order the
                        // dialog displays.
                        final CharSequence[] items = (CharSequence[]) fileNames.toArray(new CharSequence[fileNames.size()]);
                        // Set Alert Dialog for view.
                        AlertDialog.Builder filesDialog = new AlertDialog.Builder(clipboard.this);
                        // Setting the title.
                        filesDialog.setTitle(selectFileTitle);
                        // Loop the items.
                        filesDialog.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedFileName = items[which];
                                // If selected file name is not null.
                                if(selectedFileName != null) {
                                    fileNameView.setText(String.valueOf(selectedFileName));
                                }
                                else {
                                    // Else set file name empty.
                                    fileNameView.setText("");
                                }
                                // The name is read back from the label so the file opened matches
                                // what is shown. No ".txt" is added because listed names already
                                // carry their extension.
                                fileName = fileNameView.getText().toString();
                                // File path for viewing in text editor.
                                selectedFilePath = Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + fileName;
                                try {
                                    // File object.
                                    File file2 = new File(selectedFilePath);
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file2)));
                                    String line = "";
                                    String string = "";
                                    // Reading text file using buffered reader.
                                    while ((line = bufferedReader.readLine()) != null) {
                                        string = string + line + "\n";
                                    }
                                    // Checking used notes content contains note or not.
                                    if (textContent != null) {
                                        textContent = null;
                                    }
                                    // Set buffered reader content on text editor view.
                                    textEditor.setText(string);
                                    // Close the read.
                                    bufferedReader.close();
                                    // Display message.
                                    Toast.makeText(getBaseContext(), "/sdcard/ATEU/Documents/" + fileName, Toast.LENGTH_SHORT).show();
                                }catch (Exception e) {
                                    // do nothing
                                }
                                // Cancel the alert dialog.
                                dialog.cancel();
                            }
                        });
                        // Negative button on click listener.
                        filesDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel the alert dialog.
                                dialog.cancel();
                            }
                        });
                        // Neutral button on click listener.
                        filesDialog.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete list is rebuilt from a fresh listing, so it shows the
                                // folder as it is when Delete is pressed.
                                deleteFileNames = new ArrayList<>();

                                // Files object.
                                File deleteDocumentsFolder = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");

                                    File[] deleteFiles = deleteDocumentsFolder.listFiles();
                                    /*Add all the valid file in arraylist.*/
                                    for (File deleteFile1 : deleteFiles) {
                                        deleteFileNames.add(deleteFile1.getName());
                                    }

                                    final CharSequence[] deleteItems = (CharSequence[]) deleteFileNames.toArray(new CharSequence[deleteFileNames.size()]);
                                    // Set Alert Dialog for view.
                                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(clipboard.this);
                                    deleteDialog.setTitle(deleteFileTitle);
                                    // Open delete dialog.
                                    deleteDialog.setItems(deleteItems, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Kept final so the confirmation listener below can
                                            // use the chosen name.
                                            final String deleteFileName = String.valueOf(deleteItems[which]);
                                            AlertDialog.Builder removeDialog = new AlertDialog.Builder(clipboard.this);
                                            removeDialog.setTitle(deleteConfirmTitle + "\n" + deleteFileName);
                                            // The slots are swapped against their labels: the
                                            // positive button dismisses and the negative button
                                            // deletes.
                                            removeDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                            // Negative button on click listener.
                                            removeDialog.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    File deleteFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + deleteFileName);
                                                    // The existence check turns deleting an already
                                                    // removed file into a no-op. The result of delete()
                                                    // is not checked.
                                                    if(deleteFile.exists()) {
                                                        deleteFile.delete();
                                                    }
                                                    dialog.cancel();
                                                }
                                            });
                                            removeDialog.show();
                                        }
                                    });
                                deleteDialog.show();
                            }
                        });
                        // Showing alert dialog.
                        filesDialog.show();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), wentWrongMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

        /*If any user click on save button then this listener will execute.*/
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The ad appears only if one has already loaded, and saving goes on either
                    // way.
                    showFBInterstitial();
                    // New file object.
                    File saveFile = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + fileNameView.getText().toString());
                    // If file already exists then simple overwrite will be done.
                    if (saveFile.exists() && !fileNameView.getText().toString().matches("")) {
                            try {
                                textContent = textEditor.getText().toString();
                                //Get the text file.
                                FileOutputStream createFileStream = new FileOutputStream(saveFile);
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(createFileStream);
                                //Append the text in text file.
                                outputStreamWriter.append(textContent);
                                outputStreamWriter.close();
                                createFileStream.close();
                                // Message to let user know file has been saved.
                                Toast.makeText(getBaseContext(), fileNameView.getText().toString() + "Saved", Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                // nothing to do.
                            }
                    } else {
                        // Alert Dialog for file name request.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(clipboard.this);
                        // Set message for alert dialog.
                        alertDialog.setMessage(confirmSaveMessage);
                        // Not cancelable, so the dialog closes only through Save or Cancel.
                        alertDialog.setCancelable(false);
                        // Positive button on click listener.
                        alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // dialogEditText is assigned when the dialog view is inflated
                                // further down, before the dialog is shown. It is set by the time
                                // Save is pressed.
                                fileName = dialogEditText.getText().toString();
                                // Check existing file in. ATEU/Documents.
                                // Files object.
                                File documentsFolder = new File(Environment.getExternalStorageDirectory() + "/ATEU/Documents/");
                                // Validate files.
                                File files[] = documentsFolder.listFiles();
                                /*Check whether a file with this name already exists.*/
                                for (fileIndex = 0; fileIndex < files.length; fileIndex++) {
                                    // ".txt" is added for the comparison so it matches the name
                                    // the last branch creates. The loop keeps going after a match.
                                    if (files[fileIndex].getName().equals(fileName + ".txt")){

                                        fileExists = 1;
                                    }
                                }
                                // If file name is empty.
                                if (fileName.matches("")) {
                                    Toast.makeText(getBaseContext(), "Saving", Toast.LENGTH_SHORT).show();
                                    // Gives 8 date digits, an underscore and 6 time digits. Two
                                    // saves within the same second get the same name, and the
                                    // second one replaces the first.
                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                    // Open file path.
                                    savePath = Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + timeStamp + ".txt";
                                    fileNameView.setText(timeStamp + ".txt");
                                    textContent = textEditor.getText().toString();
                                    try {
                                        File file = new File(savePath);
                                        // Create text file.
                                        file.createNewFile();
                                        //Get the text file.
                                        FileOutputStream createFileStream = new FileOutputStream(file);
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(createFileStream);
                                        //Append the text in text file.
                                        outputStreamWriter.append(textContent);
                                        outputStreamWriter.close();
                                        createFileStream.close();
                                        // Message to let user know file has been saved.
                                        Toast.makeText(getBaseContext(), fileName + "Saved", Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        // Nothing to do.
                                    }
                                    // Update gallery.
                                    Uri dataPath = Uri.fromFile(new File(savePath));
                                    // Asks the media scanner to index the new file so other apps
                                    // can see it.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(dataPath);
                                    sendBroadcast(intent);
                                } else if (fileExists == 1) {
                                    Toast.makeText(getBaseContext(), "file \"Exists\" \n Please \n Rename your file", Toast.LENGTH_LONG).show();
                                } else {
                                    // Open file path.
                                    savePath = Environment.getExternalStorageDirectory() + "/ATEU/Documents/" + fileName + ".txt";
                                    fileNameView.setText(fileName + ".txt");
                                    textContent = textEditor.getText().toString();
                                    try {
                                        File file = new File(savePath);
                                        // Create text file.
                                        file.createNewFile();
                                        //Get the text file.
                                        FileOutputStream createFileStream = new FileOutputStream(file);
                                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(createFileStream);
                                        //Append the text in text file.
                                        outputStreamWriter.append(textContent);
                                        outputStreamWriter.close();
                                        createFileStream.close();
                                        Toast.makeText(getBaseContext(), fileName + "Saved", Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        // nothing to do.
                                    }
                                    // Update gallery.
                                    Uri dataPath = Uri.fromFile(new File(savePath));
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(dataPath);
                                    sendBroadcast(intent);
                                }
                                // Changing value to zero for calling next time.
                                fileExists=0;
                                // Cencel the alert dialog.
                                dialog.cancel();
                            }
                        });
                        // Negative button on click listener.
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        // Declaring view lay out.
                        LayoutInflater layoutInflater = getLayoutInflater();
                        // Inflated with a null root because AlertDialog supplies the parent once
                        // setView is called.
                        View dialogView = layoutInflater.inflate(R.layout.svclip, null);
                        alertDialog.setView(dialogView);
                        dialogEditText = (EditText) dialogView.findViewById(R.id.edsvclip);
                        // Creating and showing alert dialog to user for data input.
                        alertDialog.create().show();
                    }
                }
                catch (NullPointerException e) {
                        // This only covers code run during this click. The Save listener inside
                        // the dialog runs later, outside this try.
                        Toast.makeText(getApplicationContext(), tryAgainMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

        /*Checking conditions when any user click on clear button.*/
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is cleared too, so the next save asks for a new name instead of
                // overwriting.
                textEditor.setText("");
                fileNameView.setText("");
            }
        });
    }

    //When activity is destroyed.
    @Override
    protected void onDestroy() {
        /*Finishing this activity.*/
        finish();
        /*Super.*/
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    //Activity on option items selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, the same path as the hardware back key. The
        // super result is still returned.
        switch (item.getItemId()) {
            //When back button will pressed.
            case android.R.id.home:
                /*Finishing this activity.*/
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    Facebook Interstitial ad methods.
     */
    private void initFBInterstitial(Context context) {
        // Initializing interstitial ad.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        // Only dismissal reloads an ad, so a later save can show a fresh one. The other callbacks
        // do nothing.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load fb interstitial ad.
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
    }

    // Load interstitial ad.
    private void loadFBInterstitial() {
        // Guards calls made before initFBInterstitial has run.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    // Show interstitial ad.
    public void showFBInterstitial() {
        // When no ad is loaded yet, nothing is shown and the caller carries on.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
