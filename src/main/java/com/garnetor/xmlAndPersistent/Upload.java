/*
 * Shows a password dialog when its preference is tapped. If the entered text, passed through
 * Fixes.crypt, equals a stored value, it opens a second dialog that lists the XML files with
 * checkboxes. The Upload button gathers the ticked names into the static xmllist and starts an
 * AsyncFTPupload task. The entered password and the picked list sit in public static fields, so
 * other classes can read them after a click. The values array stores the ticks by index into xmls
 * and lasts as long as the listener instance.
 */
package com.garnetor.xmlAndPersistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import java.util.Arrays;
import java.util.LinkedList;

public class Upload implements Preference.OnPreferenceClickListener {

    /**
     * Set from the entered text on every OK press, whether it matched or not.
     */
    public static String password;
    /**
     * Replaced with a new list on every Upload press, and holds the ticked names in dialog order.
     */
    public static LinkedList<String> xmllist;

    private final Activity activity;
    private Context context;
    private String[] xmls;
    /**
     * Checkbox states that run parallel to xmls by index, kept between dialogs so earlier ticks
     * show again.
     */
    private boolean[] values;

    public Upload(Activity activity) {
        this.activity = activity;
        xmls = Fixes.xmlFiles();
        values = new boolean[xmls.length];
    }

    private void chooseXml(){
        // Arrays.copyOf below keeps ticks by position, not by file name: going from 3 to 5 files
        // adds two unticked entries, and going from 5 to 3 drops the last two.
        xmls = Fixes.xmlFiles();
        // one tick per listed XML, also when files came or went since the listener was made
        values = Arrays.copyOf(values, xmls.length);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMultiChoiceItems(xmls, values, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Writes into the same array that was passed to setMultiChoiceItems, so values
                // holds the current ticks when Upload is pressed.
                values[which] = isChecked;
            }
        });
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setTitle("Check XMLs to upload!");
        builder.setPositiveButton("Upload", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh list on each press keeps an earlier upload's picks out, and the task
                // starts even when nothing is ticked.
                xmllist = new LinkedList<>();
                for (int i = 0; i < values.length; i++) {
                    if (values[i]) {
                        xmllist.add(xmls[i]);
                    }
                }
                new AsyncFTPupload().execute(0);
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing happen, only closing the Dialog!
            }
        });


        builder.create().show();

    }
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The context is taken at click time, and chooseXml builds its dialog with it, so the
        // chooser only works after this has run.
        context = activity;
        xmls = Fixes.xmlFiles();
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView t = new TextView(context);
        t.setPadding(50, 20, 50, 20);

        final EditText edit = new EditText(context);
        t.setTextSize(18);
        t.setText("Enter your password to upload XMLs.\nThis protection prevents spam and flooding my server.");
        edit.setHint("Enter password here!");
        edit.setTextSize(18);
        edit.setPadding(50, 20, 50, 20);

        lay.addView(t);
        lay.addView(edit);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Upload XMLs!");
        builder.setView(lay);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                password = edit.getText().toString();
                // Only a match opens the file chooser; any other text gives a toast and ends the
                // flow.
                if (Fixes.crypt(password).equals(MarcosStrings.crypt)) {
                    chooseXml();
                } else {
                    FixMarco.toaster("Wrong password!");
                }
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nothing happen, only closing the Dialog!
            }
        });
        final AlertDialog pop = builder.create();
        pop.show();

        // Returning false tells the preference framework the click was not consumed.
        return false;
    }
}
