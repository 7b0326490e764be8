/*
 * Groups two fixed enums: message types and carrier types.
 */
package com.evrarel.tunnel;

public class MabConfigurationConstants {
    public enum MessageType { PROV, SETTINGS_UPDATE, REGISTRAR }

    public enum CarrierType { DIRECT, DU, ETISALAT }
}
