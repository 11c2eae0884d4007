/*
 * Lets the user confirm contact details and choose a logo before moving on to StartActivity.
 * onCreate fills the e-mail, phone and mobile fields, the company name, the notification switch
 * and any stored logo from default shared preferences. Tapping the logo checks storage permission
 * and then opens the image picker. The picked image goes through the Crop library and returns to
 * onActivityResult, where it is displayed and tagged "crop". The "procedi" button saves the text
 * fields, persists the logo as Base64 PNG text only when it carries that tag, and launches
 * StartActivity with the switch state. getSharedLogo and getResizedBitmap are static helpers that
 * other screens can call with any Context.
 */
package com.quarara.combiEasy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ConfirmDataActivity extends AppCompatActivity {

    /**
     * Request code passed with the READ_EXTERNAL_STORAGE request made from the logo click
     * listener.
     */
    private static final int REQUEST_CODE_CONFIRM_DATA_ACTIVITY = 202;

    FrameLayout border;
    ImageView logo;
    /**
     * Captures the switch state at creation. The value sent to StartActivity is read from the
     * switch at click time instead.
     */
    Boolean checked = true;

    SharedPreferences prefs;
    /**
     * Obtained once in onCreate and reused by the "procedi" listener for the three contact fields.
     */
    SharedPreferences.Editor editor;

    /**
     * Request code for the gallery picker started from the logo click; its result is forwarded to
     * the Crop library.
     */
    static int RESULT_GALLERY = 1;
    /**
     * Request code for a crop flow that returns its bitmap in the "data" extra rather than as a
     * file URI.
     */
    static int RESULT_CROP = 100;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting the URI to null first forces the ImageView to reload, because the crop output is
        // always the same cache file "cropped". The "crop" tag marks the logo as newly chosen so
        // "procedi" will persist it.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            logo.setTag("crop");
            logo.setImageURI(null);
            logo.setImageURI(Crop.getOutput(data));
            logo.setScaleType(ImageView.ScaleType.FIT_XY);
            border.setBackgroundResource(R.drawable.border_view);
        }

        if (requestCode == RESULT_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image is cropped to a 1:1 square of at most 280×280 into the cache
                // file, and the result returns through the Crop.REQUEST_CROP branch above.
                Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().withAspect(1, 1).withMaxSize(280, 280).start(ConfirmDataActivity.this);
            } else {
                // A cancelled or failed pick only shows a toast, and the current logo is left
                // unchanged.
                Toast.makeText(getApplicationContext(), "Nessun immagine selezionata", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RESULT_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // mostro l'immagine ricevuta negli extra
                Bitmap thePic = data.getExtras().getParcelable("data");
                logo.setImageBitmap(thePic);
                logo.setScaleType(ImageView.ScaleType.FIT_XY);
                border.setBackgroundResource(R.drawable.border_view);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmdata_activity);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        final EditText mail = findViewById(R.id.mail);
        final EditText tell = findViewById(R.id.tell);
        final EditText cell = findViewById(R.id.cell);
        final Switch toggleButton = findViewById(R.id.toggleButton);

        TextView textName = findViewById(R.id.textName);

        logo = findViewById(R.id.logo);
        border = findViewById(R.id.border);

        // If "notif" has never been saved, the switch starts on.
        if (prefs.contains("notif")) {
            toggleButton.setChecked(prefs.getBoolean("notif", true));
        } else {
            toggleButton.setChecked(true);
        }

        checked = toggleButton.isChecked();


        Button procedi = findViewById(R.id.procedi);
        procedi.setText(getString(R.string.procedi));

        // A stored logo is decoded back from its Base64 text, and only then is the border drawable
        // shown. Without a logo the background is cleared with resource id 0.
        if (prefs.getString("logo", null) != null) {
            // prendo il logo salvato nelle preferenze
            byte[] sharedLogo = getSharedLogo(getApplicationContext());
            Bitmap logoImg = BitmapFactory.decodeByteArray(sharedLogo, 0, sharedLogo.length);
            // Target size equals the source size, so this makes a same-size, unfiltered copy of
            // the decoded bitmap.
            Bitmap logoBit = Bitmap.createScaledBitmap(logoImg, logoImg.getWidth(), logoImg.getHeight(), false);
            logo.setImageBitmap(logoBit);
            border.setBackgroundResource(R.drawable.border_view);

        } else {
            border.setBackgroundResource(0);
        }

        String nome = prefs.getString("rag_sociale", null);
        if (nome != null) {
            textName.setText(nome);
        }
        String mailnew = prefs.getString("mail", null);
        if (mailnew != null) {
            mail.setText(mailnew);
        }
        String cellnew = prefs.getString("cell", null);
        if (cellnew != null) {
            cell.setText(cellnew);
        }
        String tellnew = prefs.getString("tel", null);
        if (tellnew != null) {
            tell.setText(tellnew);
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission this tap only triggers the request; the picker opens on a
                // later tap once access is granted.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ConfirmDataActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CONFIRM_DATA_ACTIVITY);
                } else {
                    // apro la galleria
                    Intent gallery = new Intent(
                            Intent.ACTION_PICK);
                    gallery.setType("image/*");
                    startActivityForResult(gallery,
                            RESULT_GALLERY);
                }
            }
        });

        procedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editor.putString("mail", mail.getText().toString());
                editor.putString("tel", tell.getText().toString());
                editor.putString("cell", cell.getText().toString());
                // commit writes synchronously, so the values are stored before StartActivity is
                // launched.
                editor.commit();

                // Takes whatever bitmap is displayed, but it is saved only when the tag is "crop".
                // A logo loaded from preferences is therefore not re-encoded.
                Bitmap croppedLogo = ((BitmapDrawable) logo.getDrawable()).getBitmap();

                if (logo.getTag() != null) {
                    if (logo.getTag().equals("crop")) {
                        // Reduces the crop, at most 280×280, to a 200-pixel longest side before
                        // PNG encoding; quality 100 is ignored for the lossless PNG format.
                        croppedLogo = getResizedBitmap(croppedLogo, 200);
                        ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
                        croppedLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
                        byte[] logoArray = logoStream.toByteArray();
                        setSharedLogo(logoArray);
                    }
                }

                // "checked" carries the switch state at click time, and "waiting" is always true
                // from this screen.
                startActivity(new Intent(view.getContext(), StartActivity.class).putExtra("checked", toggleButton.isChecked()).putExtra("waiting", true));

            }
        });

    }

    private void setSharedLogo(byte[] logoArray) {
        // Base64 turns the PNG bytes into text so they fit a string preference; getSharedLogo
        // decodes with the same DEFAULT flag.
        String encodedImage = Base64.encodeToString(logoArray, Base64.DEFAULT);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("logo", encodedImage).commit();
    }

    /**
     * Reverses setSharedLogo. Callers on this screen only use it after confirming that the "logo"
     * key exists.
     */
    public static byte[] getSharedLogo(Context context) {
        String encodedImage = PreferenceManager.getDefaultSharedPreferences(context).getString("logo", null);
        // The same flag setSharedLogo encodes with.
        return Base64.decode(encodedImage, Base64.DEFAULT);
    }

    /**
     * Scales so that the longer side equals maxSize while keeping the aspect ratio, and truncates
     * the other side. With maxSize 200: 280×140 (ratio 2.0) becomes 200×100, 140×280 (ratio 0.5)
     * becomes 100×200, and a square takes the else branch and becomes 200×200. Smaller images are
     * scaled up, so 100×50 also becomes 200×100.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float aspectRatio = (float) width / (float) height;

        int newHeight;
        int newWidth;

        if (aspectRatio > 1) {
            // Landscape orientation
            newWidth = maxSize;
            newHeight = (int) (newWidth / aspectRatio);
        } else {
            // Portrait or square orientation
            newHeight = maxSize;
            newWidth = (int) (newHeight * aspectRatio);
        }

        // The filter flag true applies bilinear smoothing during the scale.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return resizedBitmap;
    }

}
