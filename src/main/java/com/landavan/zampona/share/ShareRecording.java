/*
 * Wraps a stored Recording together with its DAO, so sharing code can read and change it through
 * IRecording and then write it back. Every IRecording method forwards to the wrapped recording,
 * and only persist touches the database.
 */
package com.landavan.zampona.share;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.IRecording;
import com.landavan.zampona.persistence.Recording;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRecording implements IRecording {
	
	private static final String TAG = ShareRecording.class.getName();
	private final Recording recording;
	private final RuntimeExceptionDao<Recording, Integer> dao;

	public ShareRecording(Recording recording, RuntimeExceptionDao<Recording, Integer> dao) {
		this.recording = recording;
		this.dao = dao;
	}
	
	/**
	 * Writes the wrapped recording's current fields back with an update, such as a server ID just
	 * set through setServerId. A database failure is logged and swallowed, so callers can't tell
	 * the write failed.
	 */
	public void persist() {
		try {
			dao.update(recording);
		} catch (RuntimeException e) {
			Log.e(TAG, "Failed to persist recording", e);
		}
	}
	
	
	@Override
	public String getTitle() {
		return recording.getTitle();
	}

	@Override
	public void setTitle(String title) {
		recording.setTitle(title);
	}

	@Override
	public Date getTimestamp() {
		return recording.getTimestamp();
	}

	@Override
	public List<Event> getSequence() {
		return recording.getSequence();
	}

	@Override
	public String getGuid() {
		return recording.getGuid();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return recording.toJson();
	}

	@Override
	public long getLength() {
		return recording.getLength();
	}

	@Override
	public String getServerId() {
		return recording.getServerId();
	}

	@Override
	public void setServerId(String id) {
		recording.setServerId(id);
	}

	@Override
	public String getShareUrl(String medium) {
		return recording.getShareUrl(medium);
	}

}
