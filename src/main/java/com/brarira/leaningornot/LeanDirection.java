package com.brarira.leaningornot;

/**
 * The side a player leans to. Sent by ordinal, so the order must not change.
 */
public enum LeanDirection {
    LEFT,
    RIGHT,
    NONE
}
