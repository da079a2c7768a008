package com.landavan.zampona.extension;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * A playable instrument model: its picture, the layout of its notes over that picture, and the
 * store item that sells it.
 */
public interface Instrument {

    String getId();

    String getTitle();

    String getDescription();

    /**
     * The SKU of the model in the store.
     */
    String getPurchase();

    int getPriceLevel();

    Drawable getImage();

    /**
     * "notes": each with name, pitch, center, labelPos and rect, in the pixel space of the image.
     */
    JSONObject getLayout();
}
