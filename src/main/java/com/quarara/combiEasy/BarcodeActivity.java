/*
 * Opens a camera preview that scans CODE_39 barcodes and hands the first accepted value back to
 * the caller. onCreate builds the detector and camera source once. The preview surface's callbacks
 * then drive the camera: they start it when the surface appears and stop it when the surface goes.
 * If camera permission is missing, surfaceCreated only requests it, and the start happens in
 * onRequestPermissionsResult instead. Each detection batch is checked against one of two length
 * rules, chosen by the "filter" extra. A match vibrates for 150 ms, stores the value in
 * ManualActivity.barcodeString and closes the screen.
 */
package com.quarara.combiEasy;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeActivity extends AppCompatActivity {

    /**
     * Ties the camera permission request made in surfaceCreated to the matching branch in
     * onRequestPermissionsResult, so both sites must use this same constant.
     */
    private static final int REQUEST_CODE_BARCODE_ACTIVITY = 201;

    SurfaceView cameraPreview;
    Button close;
    CameraSource cameraSource = null;
    /**
     * Read from the launching intent and defaults to false. It selects which acceptance rule
     * receiveDetections applies to a decoded value.
     */
    Boolean filter = false;

    /**
     * Fetched lazily on the first accepted barcode, then reused by both acceptance branches.
     */
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);

        cameraPreview = findViewById(R.id.sv_barcode);
        filter = getIntent().getBooleanExtra("filter", false);

        close = findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Must run after cameraPreview is assigned, because createCameraSource registers its
        // callback on that view's SurfaceHolder.
        createCameraSource();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted;

        switch(requestCode){
            case REQUEST_CODE_BARCODE_ACTIVITY:
                // Verifica che ci sia un solo risultato e che sia uguale a PackageManager.PERMISSION_GRANTED
                int grantResultsLength = grantResults.length;
                // Accepts only a single granted entry. For example, [PERMISSION_GRANTED] starts
                // the camera, while an empty array, as returned when the request is interrupted,
                // gives false and nothing starts.
                permissionGranted = (grantResultsLength == 1 && grantResults[grantResultsLength - 1] == PackageManager.PERMISSION_GRANTED);
                if(permissionGranted){
                    try {
                        // Reached only after surfaceCreated returned early to ask for permission,
                        // so the camera starts here on the same preview holder instead.
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                    }
                }
                break;
            default:
                // Request codes this screen did not issue are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Called once from onCreate. It links three pieces: the detector decodes frames, the camera
     * source feeds it from the autofocus camera, and the surface callback controls when the camera
     * runs.
     */
    private void createCameraSource() {
        //creo l'oggetto che andrà a decodificare il barcode
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.CODE_39)
                        .build();
        //creo l'oggetto cameraSource che serve per lanciare l'esecuzione della camera
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        //associo la callback all'elemento che andrà a visualizzare in preview l'immagine della camera
        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //richiedo il permesso della camera se non è ancora concesso
                if (ActivityCompat.checkSelfPermission(BarcodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Returns without starting the camera. The start is deferred to
                    // onRequestPermissionsResult once the user answers.
                    ActivityCompat.requestPermissions(BarcodeActivity.this, new String[] {android.Manifest.permission.CAMERA}, REQUEST_CODE_BARCODE_ACTIVITY);
                    return;
                }
                try {
                    cameraSource.start(cameraPreview.getHolder());
                } catch (IOException ie) {
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the camera stream when the preview surface is torn down, since the
                // camera can only draw into a live surface.
                cameraSource.stop();
            }
        });

        //instanzio l'oggetto che andrà a gestire la decodifica ed impostare la sua callback
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Only the first detected item is examined; any other barcodes in the same frame
                // are ignored.
                if (barcodes.size() > 0) {
                    if(filter) {
                        // Filter mode accepts exactly six characters with a dot at index 2. For
                        // example, "12.345" is accepted, while "123456" and "1.2345" are ignored
                        // and scanning continues.
                        if(barcodes.valueAt(0).displayValue.length() == 6 && barcodes.valueAt(0).displayValue.charAt(2) == '.') {
                            if (vibrator == null) {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            if (vibrator.hasVibrator()) {
                                // From API 26 a one-shot VibrationEffect of 150 ms at default
                                // amplitude is used; older devices use the plain duration
                                // overload.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!vibrator.hasAmplitudeControl()) {
                                        // Only logged; the vibration is still issued at default
                                        // amplitude.
                                        Log.e("MessageVibratorService", "Device not support amplitudeControl of vibration");
                                    }
                                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(150);
                                }
                            } else {
                                Log.e("MessageVibratorService", "Device not support vibrator");
                            }
                            // The result is passed through a static field on ManualActivity rather
                            // than an activity result, so the reader must pick it up after this
                            // screen finishes.
                            ManualActivity.barcodeString = barcodes.valueAt(0).displayValue;
                            BarcodeActivity.this.finish();
                        }
                    }else{
                        // Without the filter, any value longer than six characters is accepted.
                        // For example, "ABC1234" (7 characters) ends the scan, while "ABC123" (6)
                        // is ignored.
                        if(barcodes.valueAt(0).displayValue.length() > 6){
                            if (vibrator == null) {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            if (vibrator.hasVibrator()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!vibrator.hasAmplitudeControl()) {
                                        Log.e("MessageVibratorService", "Device not support amplitudeControl of vibration");
                                    }
                                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(150);
                                }
                            }else {
                                Log.e("MessageVibratorService", "Device not support vibrator");
                            }
                            ManualActivity.barcodeString = barcodes.valueAt(0).displayValue;
                            BarcodeActivity.this.finish();
                        }
                    }
                }
            }
        });
    }
}
