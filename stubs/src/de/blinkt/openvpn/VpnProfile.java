/*
 * Stand-in for OpenVPN for Android's VpnProfile (outside code, not served by any registry): the
 * app only declares a field of this type.
 */
package de.blinkt.openvpn;

public class VpnProfile {
}
