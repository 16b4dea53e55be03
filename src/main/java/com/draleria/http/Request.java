/*
 * Parameter map pre-filled with client details (OS, versions, market, device, network type) that
 * callers extend and pass to the endpoint wrappers as query or form maps.
 */
package com.draleria.http;

import android.text.TextUtils;

import com.draleria.App;
import com.draleria.model.PhoneInfo;
import com.draleria.util.NetworkUtil;

import java.util.HashMap;

public class Request extends HashMap<String, Object> {

    public Request() {
        PhoneInfo info = App.getPhoneInfo();

        this.put("os", "android");
        this.put("os_ver", info.getPhoneVersion());
        this.put("client_flag", info.getVersionCode());
        this.put("client_ver", info.getVersionName());
        this.put("market", "tencent");
        this.put("device", info.getBrand());
        this.put("device_id", info.getModeNumber());
        this.put("network", NetworkUtil.getNetworkType());

    }

    /**
     * Ignores empty keys, null values and empty strings, returning null and keeping any existing
     * entry, so put("os", "") leaves "android". The constructor's values pass through this filter
     * too, so a missing phone detail is simply left out.
     */
    @Override public Object put(String key, Object value) {
        if (!TextUtils.isEmpty(key)
                && value != null
                && !(value instanceof String && TextUtils.isEmpty(value.toString()))) {
            return super.put(key, value);
        }
        return null;
    }
}
