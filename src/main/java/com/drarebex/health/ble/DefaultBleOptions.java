/*
 * A BaseBleOptions built from a Context, whose taskLooperClose override does nothing.
 */
package com.drarebex.health.ble;

import android.content.Context;

import com.drarebex.health.ble.base.BaseBleOptions;

public class DefaultBleOptions extends BaseBleOptions {
    public DefaultBleOptions(Context mContext) {
        super(mContext);
    }

    @Override
    public void taskLooperClose() {

    }
}
