package cn.prisator.baby.activity;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cn.prisator.baby.R;

/**
 * QR capture screen for binding a device; its scanner layout uses MyViewfinderView.
 */
public class AddDeviceActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_add_device);
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
