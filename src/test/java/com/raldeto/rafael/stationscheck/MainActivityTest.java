/*
 * Drives MainActivity under Robolectric by clicking its Scan button and feeding the started intent
 * a result as ScanActivity would return it, then checks the two code fields and the status icon
 * and message. setUp builds a fresh, resumed activity before each test, so the tests share no
 * state. scanned builds the same result data that ScanActivity returns and is also used by
 * ScanActivityTest. The tests fix the expected screen for station labels, LPN codes, a match, a
 * mismatch and a result with no data.
 */
package com.raldeto.rafael.stationscheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks reach their listeners.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private IntentForResult tapScan() {
        activity.findViewById(R.id.btnScan).performClick();
        // Takes the next started-for-result intent off the shadow's queue, so each tap is read
        // once; it is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The result data that ScanActivity returns for a scanned code. */
    static Intent scanned(String code) {
        // Both the display and raw values carry the code, so the data works whichever field
        // MainActivity reads.
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        barcode.rawValue = code;
        return new Intent().putExtra("Barcode", barcode);
    }

    /** Taps Scan and hands the code back as ScanActivity returns it. */
    private void scan(String code) {
        // receiveResult finds the request code recorded for that intent and calls MainActivity's
        // result handler with it.
        shadowOf(activity).receiveResult(tapScan().intent, CommonStatusCodes.SUCCESS, scanned(code));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The message and the icon are checked against the same visibility, since the tests expect
     * them to show and hide together.
     */
    private void assertScreen(String station, String lpn, int statusVisibility) {
        assertEquals(station, text(R.id.txtStationCode));
        assertEquals(lpn, text(R.id.txtLPNCode));
        assertEquals(statusVisibility, activity.findViewById(R.id.txtMessageStatus).getVisibility());
        assertEquals(statusVisibility, activity.findViewById(R.id.icon_status).getVisibility());
    }

    private void assertStatus(int icon, String message, int color) {
        ImageView iconStatus = activity.findViewById(R.id.icon_status);
        TextView msgStatus = activity.findViewById(R.id.txtMessageStatus);
        // The shadow gives the resource id the drawable was loaded from, so icons are compared by
        // id.
        assertEquals(icon, shadowOf(iconStatus.getDrawable()).getCreatedFromResId());
        assertEquals(message, msgStatus.getText().toString());
        assertEquals(color, msgStatus.getCurrentTextColor());
    }

    @Test
    public void startShowsEmptyCodesAndScanStartsScanner() {
        // "0" is what an empty code field shows.
        assertScreen("0", "0", View.INVISIBLE);
        IntentForResult started = tapScan();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scan request code, apart from ScanActivity's own permission code 9002.
        assertEquals(9001, started.requestCode);
    }

    @Test
    public void stationLabelGivesItsMaterialNumber() {
        scan("5d28e603262a9-250575");
        assertScreen("00927505", "0", View.INVISIBLE);
        // A label that gives no known station resets the station field to "0" instead of keeping
        // the last one.
        scan("5d28e603262a9-999999");
        assertScreen("0", "0", View.INVISIBLE);
    }

    @Test
    public void lpnGivesItsDigitsAndOtherCodesChangeNothing() {
        scan("901234567899");
        assertScreen("0", "12345678", View.INVISIBLE);
        scan("9000927-505");
        assertScreen("0", "00927-50", View.INVISIBLE);
        // A code that is no LPN leaves the last LPN in place.
        scan("123456789");
        assertScreen("0", "00927-50", View.INVISIBLE);
    }

    @Test
    public void matchShowsRightAndNextScanClears() {
        scan("5d28e603262a9-250575");
        scan("900092750599");
        assertScreen("00927505", "00927505", View.VISIBLE);
        assertStatus(R.drawable.right_icon, "CÓDIGOS CONFEREM", Color.rgb(0, 165, 118));
        // The tap alone, with no result delivered, clears both fields after a match.
        tapScan();
        assertScreen("0", "0", View.INVISIBLE);
    }

    @Test
    public void mismatchShowsWrongAndNextScanKeepsCodes() {
        scan("900092750599");
        scan("5d291bd0a38f5-250577");
        assertScreen("00956771", "00927505", View.VISIBLE);
        assertStatus(R.drawable.wrong_icon, "CÓDIGOS NÃO CONFEREM", Color.RED);
        // After a mismatch the same tap leaves both codes and the status shown.
        tapScan();
        assertScreen("00956771", "00927505", View.VISIBLE);
    }

    @Test
    public void backInScannerChangesNothing() {
        scan("5d28e603262a9-250575");
        // SUCCESS with null data must leave the station and the still-empty LPN as they were.
        shadowOf(activity).receiveResult(tapScan().intent, CommonStatusCodes.SUCCESS, null);
        assertScreen("00927505", "0", View.INVISIBLE);
    }
}
