/*
 * Static helpers for identifiers. They cache the device utdid from UTDevice, build ids from a
 * CRC32 prefix of the utdid plus the time and a random number, build dash-free random UUIDs, and
 * produce MD5 hex and joined map strings. utdid and idPrefix are static caches, filled on first
 * use and reused afterwards.
 */
package com.taobao.alimama.bc.util;

import android.text.TextUtils;

import com.taobao.alimama.bc.info.AppInfo;
import com.ut.device.UTDevice;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

public final class DeviceIds {
    public static String utdid;
    public static String idPrefix;

    private static String getUtdid() {
        // The utdid is fetched only once an application is available; until then it stays null and
        // is retried on the next call.
        if (utdid == null && AppInfo.getApplication() != null) {
            utdid = UTDevice.getUtdid(AppInfo.getApplication());
        }
        return utdid;
    }

    private static String md5(String input) {
        try {
            // Signum 1 keeps the digest positive, and %032x zero-pads to 32 hex digits, which
            // BigInteger would otherwise drop. Any exception yields an empty string.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(input.getBytes())));
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Pairs are joined as key=value with commas in the map's iteration order, e.g. {a=1, b=2}
     * gives "a=1,b=2". A null or empty map gives "".
     */
    private static String joinMap(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> entryList = new ArrayList<>(params.size());
        for (Map.Entry<String, String> node : params.entrySet()) {
            entryList.add(String.format("%s=%s", node.getKey(), node.getValue()));
        }
        return TextUtils.join(",", entryList);
    }

    // Builds an id from the CRC32 of the utdid, the current time and a random number.
    private static String generateId() {
        // The CRC32 prefix is computed once and reused by every later id.
        if (idPrefix == null) {
            CRC32 prefer = new CRC32();
            if (utdid == null && AppInfo.getApplication() != null) {
                utdid = UTDevice.getUtdid(AppInfo.getApplication());
            }
            prefer.update(utdid.getBytes());
            idPrefix = String.valueOf(prefer.getValue());
        }
        // The parts are concatenated without separators, e.g. prefix "123", time 5000 and random
        // 42 give "123500042". The random part (0 to 9999) is not padded, so the id length varies.
        return idPrefix + "" + System.currentTimeMillis() + (new Random().nextInt(10000));
    }

    private static String generateUuid() {
        // The four dashes of the 36-character UUID text are removed, leaving 32 hex characters.
        String prefix = UUID.randomUUID().toString();
        return prefix.replaceAll("-", "");
    }
}
