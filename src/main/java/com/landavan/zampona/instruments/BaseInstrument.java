package com.landavan.zampona.instruments;

import com.landavan.zampona.extension.Instrument;

/**
 * Base of the instrument models the app ships.
 */
public abstract class BaseInstrument implements Instrument {
}
