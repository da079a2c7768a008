/*
 * Stand-in for the Google Analytics v2 Android SDK's e-commerce transaction. util.Analytics only
 * hands it on to the Tracker, so it carries nothing of its own.
 */
package com.google.analytics.tracking.android;

public class Transaction {
}
