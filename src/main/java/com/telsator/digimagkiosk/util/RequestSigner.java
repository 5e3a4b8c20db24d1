/*
 * Builds a signed parameter string of the form DID=...~EXP=...~IP=...~PID=...~MAC=... from the
 * device id, the current time in seconds, the first non-loopback local address and the product id.
 * The MAC is AppUtils.hash over those values together with a configured secret key.
 */
package com.telsator.digimagkiosk.util;

import com.telsator.mainframe.MainFrame;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.sharedlibrary.AppUtils;
import com.telsator.sharedlibrary.DeviceInfo;
import com.telsator.sharedlibrary.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class RequestSigner {

    public RequestSigner() {
    }

    public static String buildSignedParams() {
        String deviceId = DeviceInfo.getDeviceId(MainFrame.getInstance());
        String s = "DID=" + deviceId;
        // EXP carries the current Unix time in seconds, the same value that goes into the MAC.
        long time = System.currentTimeMillis() / 1000L;
        s = s + "~EXP=" + time;
        String ip = getLocalIpAddress();
        s = s + "~IP=" + ip;
        // The MAC below hashes names and values joined without '=' or '~', followed by the secret
        // key, so a verifier must rebuild that text in the order DID, EXP, IP, PID.
        String productId = DigiMagKioskSettings.DigiMagKioskLibrary_ProductID;
        s = s + "~PID=" + productId;
        // The MAC covers all parameters plus the shared secret key
        s = s + "~MAC=" + AppUtils.hash("DID" + deviceId + "EXP" + time + "IP" + ip + "PID" + productId + DigiMagKioskSettings.DigiMagKioskLibrary_SecretKey);
        return s;
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6, or null when there is none or the interfaces cannot be listed.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                Enumeration<InetAddress> enumeration1 = enumeration.nextElement().getInetAddresses();
                while (enumeration1.hasMoreElements()) {
                    InetAddress inetaddress = enumeration1.nextElement();
                    if (!inetaddress.isLoopbackAddress()) {
                        return inetaddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.debug("Socket exception", e.toString());
        }
        return null;
    }
}
