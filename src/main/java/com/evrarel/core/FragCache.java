package com.evrarel.core;

import java.util.HashMap;

/** A cache of fragment state; init empties it when the application starts. */
public class FragCache {
    private static final HashMap<String, Object> cache = new HashMap<>();

    public static void init() {
        cache.clear();
    }
}
