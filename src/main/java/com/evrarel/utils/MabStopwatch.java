package com.evrarel.utils;

/** Declared as a field of MabConnectActivity; nothing uses it yet. */
public class MabStopwatch {
}
