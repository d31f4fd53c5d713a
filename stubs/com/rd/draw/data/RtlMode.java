/*
 * Stand-in for com.romandanylyk:pageindicatorview's RTL modes, which no registry here serves.
 */
package com.rd.draw.data;

public enum RtlMode {
    /**
     * No Auto mode here, unlike the library.
     */
    On,
    Off
}
