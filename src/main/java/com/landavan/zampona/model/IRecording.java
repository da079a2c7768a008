/*
 * Lets callers handle a recording without its storage details: they read its events and
 * identifiers, export JSON and build a share link for a given medium.
 */
package com.landavan.zampona.model;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface IRecording {

    String getTitle();

    void setTitle(String title);

    long getLength();

    Date getTimestamp();

    List<Event> getSequence();

    String getGuid();

    JSONObject toJson() throws JSONException;

    String getShareUrl(String medium);

    String getServerId();

    void setServerId(String serverId);

}
