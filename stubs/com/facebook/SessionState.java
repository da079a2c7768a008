/*
 * Stand-in for the Facebook SDK 3's session states: the stand-in Session only ever opens.
 */
package com.facebook;

public enum SessionState {
    OPENED
}
