/*
 * Returns the first non-loopback address of the requested family, walking interfaces and their
 * addresses in enumeration order. The text is uppercased, and IPv6 results lose their zone index.
 * The empty string is returned when no address matches or the enumeration throws, after logging.
 */
package app.security;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NetworkAddress {

    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing turns IPv6 hex digits such as "fe80::1" into "FE80::1".
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // "FE80::1%WLAN0" becomes "FE80::1"; an address with no '%' is
                                // returned as is.
                                int delim = sAddr.indexOf('%');
                                // strip the IPv6 zone index
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including SocketException from the enumeration, is logged, and the
            // method falls through to the empty string.
            timber.log.Timber.e(ex);
        }
        return "";
    }
}
