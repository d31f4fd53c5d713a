/*
 * Stand-in for Firebase Performance Monitoring's Trace, which can't be had here: it records its
 * name, attributes, start and stop times, and writes the finished trace to the log.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    public static final String TAG = "Trace";

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
        Log.d(TAG, name + " " + (stopTime - startTime) + " ms " + attributes);
    }
}
