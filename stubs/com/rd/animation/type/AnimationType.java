/*
 * Stand-in for com.romandanylyk:pageindicatorview's animation types, which no registry here serves.
 */
package com.rd.animation.type;

public enum AnimationType {
    /**
     * Only WORM here; the library has more types.
     */
    WORM
}
