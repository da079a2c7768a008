/*
 * Represents one timed note event of a recording as an immutable triple of type, time and pitch.
 * It can be written to JSON for export, passed between components as a Parcelable, and handled
 * through Java serialization.
 */
package com.landavan.zampona.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private final EventType type;
    private final long time;
    private final int pitch;

    public Event(EventType type, long time, int pitch) {
        this.type = type;
        this.time = time;
        this.pitch = pitch;
    }

    public EventType getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getPitch() {
        return pitch;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        switch (getType()) {
            case PLAY:
                result.put("event", "play");
                break;
            case STOP:
                result.put("event", "stop");
                break;
            // Any type other than PLAY or STOP gives null instead of an object, and
            // Recording.toJson drops such events from its array.
            default:
                return null;
        }

        result.put("pitch", getPitch());
        // Time is divided by 1000 as a float, so 1500 becomes 1.5 in the JSON.
        result.put("time", (float) getTime() / 1000);

        return result;
    }

    @Override
    public String toString() {
        return "Event[" + getType().toString() + "," + getPitch() + "," + getTime() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here (type name, time, pitch) must match the reads in CREATOR. EventType
        // does not override toString, so the enum name written here is one that valueOf can read
        // back.
        out.writeString(type.toString());
        out.writeLong(time);
        out.writeInt(pitch);
    }

    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            final EventType type = EventType.valueOf(in.readString());
            final long time = in.readLong();
            final int pitch = in.readInt();
            return new Event(type, time, pitch);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
