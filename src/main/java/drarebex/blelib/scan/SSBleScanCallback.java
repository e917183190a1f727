/*
 * Listener for BleScan: subclasses must implement onScanResult, the start, stop and failure hooks
 * do nothing by default, and onScanFail receives one of the three ERROR_TYPE codes.
 */
package drarebex.blelib.scan;

import android.support.annotation.Keep;

import drarebex.blelib.model.BleDevice;

@Keep
public abstract class SSBleScanCallback {
    @Keep public static final int ERROR_TYPE_LOCATION = 1;
    @Keep public static final int ERROR_TYPE_PERMISSION = 2;
    @Keep public static final int ERROR_TYPE_BLUE = 3;

    @Keep public abstract void onScanResult(BleDevice bleDevice);

    public void onScanStartPrepare() {
    }

    public void onScanStop() {
    }

    @Keep public void onScanFail(int state) {
    }

}
