/*
 * Builds a barcode detector whose processor is the activity itself, wraps it in an autofocusing
 * CameraSource, and starts that source on the SurfaceView's holder once the surface exists and
 * camera permission is granted. Without the permission, StartCamera asks for it and returns, and
 * onRequestPermissionsResult calls it again on a grant. The one cameraSource is shared by the
 * lifecycle callbacks: the surface's destruction stops it and onDestroy releases it. Any detection
 * batch that holds an item ends the activity with that item as its result.
 */
package com.raldeto.rafael.stationscheck;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Shows the camera preview and returns the first barcode that the detector finds to the caller,
 * as CommonStatusCodes.SUCCESS with the Barcode in the extra "Barcode".
 */
public class ScanActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Detector.Processor<Barcode> {
    /**
     * Matched in onRequestPermissionsResult; any other request code goes on to the superclass.
     */
    private static final int RC_CAMERA_PERMISSION = 9002;
    private static final String TAG = "StationCheckScan";

    private SurfaceView cameraView;
    /**
     * Built once in onCreate, then started, stopped and released by the callbacks below.
     */
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).build();
        // The activity is the processor, so the detector hands each batch it finds in the camera
        // frames to receiveDetections.
        barcodeDetector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView = findViewById(R.id.camera_view);
        // Starting waits for surfaceCreated, because the source needs a ready surface holder to
        // draw the preview into.
        cameraView.getHolder().addCallback(this);
    }

    private void StartCamera() {
        // Checked on every start: without the grant, the camera stays stopped and the permission
        // result callback retries.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
            return;
        }
        try {
            // A failed start is only logged, which leaves the preview blank and the activity open.
            cameraSource.start(cameraView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "Could not start the camera", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A denial, or an empty result array such as a cancelled request gives, goes to the
        // superclass and the camera stays stopped.
        if (requestCode == RC_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartCamera();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        StartCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pairs with the start in surfaceCreated, so a surface that is created again starts the
        // source again.
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the source is not started again; this instance is done.
        cameraSource.release();
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Empty batches are ignored and scanning goes on. SparseArray keeps its keys sorted, so
        // valueAt(0) is the item with the smallest key; with keys 3 and 7 it returns the one under
        // 3.
        if (barcodes.size() > 0) {
            Intent data = new Intent();
            // Barcode is Parcelable, so the whole object goes in the extra and the caller reads it
            // back under the same key.
            data.putExtra("Barcode", barcodes.valueAt(0));
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        }
    }

    @Override
    public void release() {
    }
}
