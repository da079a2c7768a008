/*
 * Event kinds; SequencePersister stores each constant's name as text and parses it back with
 * valueOf.
 */
package com.landavan.zampona.model;

public enum EventType {

    PLAY, STOP;
    
}
