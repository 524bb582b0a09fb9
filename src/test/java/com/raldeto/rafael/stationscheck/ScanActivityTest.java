/*
 * Tests ScanActivity under Robolectric from both ends. One test starts it from the very intent
 * that MainActivity's Scan button starts, hands receiveDetections a batch built by hand, and
 * passes the result back to MainActivity to check the whole round trip. The other registers a
 * front and a back camera, fires the surface callbacks by hand and checks that the back camera
 * opens only after the permission is granted and the result callback runs.
 */
package com.raldeto.rafael.stationscheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void detectionReturnsBarcodeToMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnScan).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the intent MainActivity started, as it would be in the app.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request).setup().get();

        // What the camera and the vision module would hand to the detector's processor.
        Barcode barcode = MainActivityTest.scanned("5d28e603262a9-250575").getParcelableExtra("Barcode");
        SparseArray<Barcode> items = new SparseArray<>();
        // Under key 0 it is the item that valueAt(0) in receiveDetections returns.
        items.append(0, barcode);
        // The last argument marks the detector as operational.
        scan.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));

        ShadowActivity result = shadowOf(scan);
        // finish() under Robolectric only marks the activity as finishing; its result stays
        // readable on the shadow.
        assertTrue(scan.isFinishing());
        assertEquals(CommonStatusCodes.SUCCESS, result.getResultCode());
        assertEquals(barcode, result.getResultIntent().getParcelableExtra("Barcode"));
        // Nothing routes the result between the two activities here, so it is handed to
        // MainActivity by hand.
        shadowOf(main).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertEquals("00927505", ((TextView) main.findViewById(R.id.txtStationCode)).getText().toString());
    }

    @Test
    public void cameraWaitsForPermission() {
        // Camera 1 faces back, the one the scanner asks for.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // setup() creates no surface, and the fake holder never calls its callbacks itself, hence
        // the loop below.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scan.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Only id 1 is ruled out, so the check holds whatever getLastOpenedCameraId reports before
        // any camera opens.
        assertNotEquals(1, ShadowCamera.getLastOpenedCameraId());

        // With the grant in place, checkSelfPermission passes when StartCamera runs again;
        // otherwise it would only ask once more.
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera opens during start itself, so id 1, the back camera, is recorded by the time
        // the callback returns.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
