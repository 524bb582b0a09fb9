/*
 * Checks that a scanned pallet label (LPN) and a scanned station label refer to the same material
 * number. Each tap on the scan button first resets the screen if the previous pair matched, then
 * starts ScanActivity for a result. onActivityResult hands the returned barcode to SetScans, which
 * classifies it, derives a material number and shows it in the LPN or station text view.
 * CheckScannedCodes then waits until neither view shows the placeholder "0" and compares the two
 * stored numbers, showing a right or wrong icon and message. The fields and the two text views
 * share "0" as the marker for a code not yet scanned.
 */
package com.raldeto.rafael.stationscheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class MainActivity extends AppCompatActivity {
    /**
     * Material numbers from the last LPN and station scans; "0" means none yet, the same
     * placeholder the text views are checked against.
     */
    private String lpnMaterialNumber = "0";
    private String stationMaterialNumber = "0";

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the scanner's result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final String TAG = "StationCheckMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Runs before launching the scanner, so a pair already shown as matching is
                // cleared before the next barcode arrives.
                SetStartLayoutStatus();
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }

        });

        // TEXT VIEW STATUS
        TextView msgStatus;
        msgStatus = findViewById(R.id.txtMessageStatus);

        // IMAGE VIEW STATUS
        ImageView imgStatus;
        imgStatus = findViewById(R.id.icon_status);

        // VERIFY VISIBILITIES
        msgStatus.setVisibility(View.INVISIBLE);
        imgStatus.setVisibility(View.INVISIBLE);

    }

    /**
     * Receives the barcode returned by the scan activity and applies it
     * to the station or LPN field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the superclass; a scanner result without the
        // success code is ignored and nothing changes.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    SetScans(barcode);
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void SetScans(Barcode barcode){
        TextView stationCode;
        stationCode = findViewById(R.id.txtStationCode);
        TextView lpnCode;
        lpnCode = findViewById(R.id.txtLPNCode);

        // The LPN test runs first, so a value starting with "90" and at least ten characters long
        // counts as an LPN even if it contains a hyphen. A value matching neither test changes
        // nothing, but the comparison below still runs.
        if(barcode.displayValue.startsWith("90") && barcode.displayValue.length() >= 10){
            // IS A LPN
            lpnMaterialNumber = GetLpnMaterialNumber(barcode.displayValue);
            lpnCode.setText(lpnMaterialNumber);

        } else if (barcode.displayValue.contains("-")){
            stationMaterialNumber = GetStationMaterialNumber(barcode.displayValue);
            stationCode.setText(stationMaterialNumber);

        }

        CheckScannedCodes();

    }

    /**
     * Matches the whole scanned string exactly, and several stations share a material number, e.g.
     * the first two cases both give "00927505". Any unlisted code returns "0", which puts the
     * station view back to the placeholder, so CheckScannedCodes keeps waiting instead of
     * comparing.
     */
    private String GetStationMaterialNumber(String station_code){
        String return_code;
        return_code = "0";

        switch (station_code) {
            case "5d28e603262a9-250575":
                return_code = "00927505";
                break;
            case "5d291af54daf7-250576":
                return_code = "00927505";
                break;
            case "5d291bd0a38f5-250577":
                return_code = "00956771";
                break;
            case "5d291c237df68-250578":
                return_code = "00956771";
                break;
            case "5d291c975e319-250579":
                return_code = "00547693";
                break;
            case "5d291db70cd72-250580":
                return_code = "83290916";
                break;
            case "5d291de265b4c-250581":
                return_code = "00015766";
                break;
            case "5d291e3cdc310-250582":
                return_code = "00956739";
                break;
            case "5d291ebbc4a08-250583":
                return_code = "83296212";
                break;
            case "5d291ef478b0c-250584":
                return_code = "00180008";
                break;
            case "5d291ff811a40-250591":
                return_code = "00180008";
                break;
            case "5d29201cc97bd-250592":
                return_code = "83296890";
                break;
            case "5d292042e30bf-250593":
                return_code = "83296890";
                break;
            case "5d29206a2e46e-250594":
                return_code = "83296256";
                break;
            case "5d29209989964-250595":
                return_code = "83296256";
                break;
            case "5d2920db85d7e-250596":
                return_code = "83291257";
                break;
            case "5d2921033bfb6-250597":
                return_code = "83291257";
                break;
        }

        return return_code;
    }

    /**
     * Takes the eight characters after the "90" prefix: "9000927505" gives "00927505". SetScans
     * only calls this after checking the length is at least ten, so the end index 10 is in range.
     */
    private String GetLpnMaterialNumber(String LPN_Code){
        return LPN_Code.substring(2,10);
    }

    private void CheckScannedCodes(){
        TextView stationCode;
        stationCode = findViewById(R.id.txtStationCode);
        TextView lpnCode;
        lpnCode = findViewById(R.id.txtLPNCode);

        // Readiness is judged from the view text, but the match itself compares the fields, which
        // SetScans set to the same strings it wrote into the views.
        if(stationCode.getText().equals("0") || lpnCode.getText().equals("0")){
             // NEED ANOTHER CODE TO COMPARE
        } else {
            // COMPARE BOTH CODES
            if(lpnMaterialNumber.equals(stationMaterialNumber)){
                // RIGHT - SHOW ICON AND TEXT
                SetToRightCodes();
            } else {
                // WRONG - SHOW ICON AND TEXT
                SetToWrongCodes();
            }

        };

    }

    /**
     * Clears the two codes only when both are set and their displayed texts are equal, that is, a
     * pair already shown as matching. After a mismatch both codes stay, so the next scan replaces
     * just one side and is compared against the other, and the wrong status stays visible until
     * that comparison runs.
     */
    private void SetStartLayoutStatus(){
        TextView stationCode;
        stationCode = findViewById(R.id.txtStationCode);
        TextView lpnCode;
        lpnCode = findViewById(R.id.txtLPNCode);
        TextView msgStatus;
        msgStatus = findViewById(R.id.txtMessageStatus);
        ImageView imgStatus;
        imgStatus = findViewById(R.id.icon_status);

        // RESET TEXT VIEW WHEN BOTH CODES ARE SCANNED AGAIN
        // OR IN START OF THE APPLICATION

        if(stationCode.getText().equals("0") || lpnCode.getText().equals("0")) {
            // DO NOTHING (STILL MISSING A CODE)
        } else {
            // COMPARE BOTH CODES
            if(stationCode.getText().equals(lpnCode.getText())){
                // CODES ALREADY TESTED
                // -> CLEAR ALL
                stationCode.setText("0");
                // The fields lpnMaterialNumber and stationMaterialNumber are not reset here.
                // They stay in step only because the next comparison waits until both views are
                // set again.
                lpnCode.setText("0");
                msgStatus.setVisibility(View.INVISIBLE);
                imgStatus.setVisibility(View.INVISIBLE);

            }

        };

        // START SCREEN
        if(stationCode.getText().equals("0") && lpnCode.getText().equals("0")){
            // Also hides the status when both views are placeholders without the clearing branch
            // having run, as on first use.
            msgStatus.setVisibility(View.INVISIBLE);
            imgStatus.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the mismatch state: wrong icon and a red message saying the codes do not match, both
     * made visible. CheckScannedCodes calls it whenever the two stored numbers differ.
     */
    private void SetToWrongCodes(){
        ImageView icon_status;
        icon_status = findViewById(R.id.icon_status);
        TextView msgStatus;
        msgStatus = findViewById(R.id.txtMessageStatus);

        // ICON
        icon_status.setImageResource(R.drawable.wrong_icon);

        // TEXT
        msgStatus.setText("CÓDIGOS NÃO CONFEREM");
        msgStatus.setTextColor(Color.RED);

        // VISIBILITIES
        icon_status.setVisibility(View.VISIBLE);
        msgStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart for equal numbers: right icon and a message saying the codes match, in a fixed
     * RGB colour. This state remains until SetStartLayoutStatus clears the pair on the next
     * scan-button tap.
     */
    private void SetToRightCodes(){
        ImageView icon_status;
        icon_status = findViewById(R.id.icon_status);
        TextView msgStatus;
        msgStatus = findViewById(R.id.txtMessageStatus);

        // ICON
        icon_status.setImageResource(R.drawable.right_icon);

        // TEXT
        msgStatus.setText("CÓDIGOS CONFEREM");
        msgStatus.setTextColor(Color.rgb(0,165,118));

        // VISIBILITIES
        icon_status.setVisibility(View.VISIBLE);
        msgStatus.setVisibility(View.VISIBLE);
    }

}
