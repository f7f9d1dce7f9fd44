package com.cytaria.callshow.omnipotent.util;

import java.util.UUID;

/**
 * A random id made once and kept, standing for this installation.
 */
public class DeviceUtils {
    public static String getUniqueDeviceId() {
        String id = MmkvUtil.getString("device_id");
        // Made on the first call and reused after: 32 hex characters, no dashes.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            MmkvUtil.set("device_id", id);
        }
        return id;
    }
}
