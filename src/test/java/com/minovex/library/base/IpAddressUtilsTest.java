/*
 * Runs isIpv4 over a table of inputs. Only four decimal parts, each in 0 to 255, pass. An octet
 * out of range, three parts, a trailing dot, an IPv6 address with a zone suffix, the empty string
 * and null all fail.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NetworkUtils takes an interface address as the device IP only when it is dotted-quad IPv4.
 */
public class IpAddressUtilsTest {

    @Test
    public void onlyDottedQuadIpv4Passes() {
        assertTrue(IpAddressUtils.isIpv4("192.168.0.1"));
        assertTrue(IpAddressUtils.isIpv4("10.0.0.255"));
        // 256 is one past the highest value a single octet can hold.
        assertFalse(IpAddressUtils.isIpv4("256.1.1.1"));
        assertFalse(IpAddressUtils.isIpv4("1.2.3"));
        // The empty part after the trailing dot must make the check fail, even though the first
        // four parts are valid.
        assertFalse(IpAddressUtils.isIpv4("1.2.3.4."));
        assertFalse(IpAddressUtils.isIpv4("fe80::1%wlan0"));
        assertFalse(IpAddressUtils.isIpv4(""));
        assertFalse(IpAddressUtils.isIpv4(null));
    }
}
