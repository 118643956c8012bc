package com.vellaria.transflonowplus.ui.activities.barcode;

import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * Scans one barcode with the camera for the field whose id arrives in "BarCodeFieldId". The
 * result is RESULT_OK with that same id and the scanned text in "BarCodeScannedResults"; leaving
 * without a scan reports RESULT_CANCELED.
 */
public class BarCodeScannerActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    private static final String EXTRA_FIELD_ID = "BarCodeFieldId";
    private static final String EXTRA_SCANNED_RESULTS = "BarCodeScannedResults";

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only while this screen is in front.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        // The id is echoed back so the caller can route the text to the field that asked for it.
        data.putExtra(EXTRA_FIELD_ID, getIntent().getIntExtra(EXTRA_FIELD_ID, -1));
        data.putExtra(EXTRA_SCANNED_RESULTS, result.getContents());
        setResult(RESULT_OK, data);
        finish();
    }
}
