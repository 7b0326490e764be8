/*
 * Stand-in for OpenVPN for Android's VpnStatus (outside code, not served by any registry): the
 * state of the running connection, as the app's engine (com.evrarel.core.OpenVpnService) sets it.
 */
package de.blinkt.openvpn.core;

public class VpnStatus {
    public enum ConnectionStatus { LEVEL_START, LEVEL_CONNECTING, LEVEL_CONNECTED, LEVEL_NOTCONNECTED }

    public static final String NO_PROCESS = "NOPROCESS";
    public static volatile String currentState = NO_PROCESS;

    public static void resetCurrentState() {
        currentState = NO_PROCESS;
    }

    public static boolean isVPNActive() {
        return !NO_PROCESS.equals(currentState);
    }
}
