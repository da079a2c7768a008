/*
 * Stores a recording of Events as an ORMLite table row, with the event list kept in one text
 * column through SequencePersister. The same object crosses component boundaries as a Parcelable
 * and is exported as JSON with times in seconds. The public three-argument constructor fills in a
 * fresh random guid, the current time and id 0. The reading and sharing methods then work on those
 * fields without changing them, apart from the title and serverId setters.
 */
package com.landavan.zampona.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;
import com.landavan.zampona.model.IRecording;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "recodings")
public class Recording implements Parcelable, IRecording {

    /**
     * An id of 0 from the short constructor lets ORMLite assign the generated key on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField(persisterClass = SequencePersister.class)
    private List<Event> sequence;

    @DatabaseField
    private long length;

    /**
     * Unique across rows, so inserting two recordings with the same guid fails at the database
     * level.
     */
    @DatabaseField(uniqueIndex = true)
    private String guid;

    @DatabaseField
    private Date timestamp;

    @DatabaseField
    private String serverId;

    Recording() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    public Recording(String title, List<Event> sequence, long length) {
        this(0, title, sequence, length, UUID.randomUUID().toString(), new Date(), null);
    }

    public Recording(int id, String title, List<Event> sequence, long length, String guid, Date timestamp, String serverId) {
        this.id = id;
        this.title = title;
        this.sequence = sequence;
        this.length = length;
        this.guid = guid;
        this.timestamp = timestamp;
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public List<Event> getSequence() {
        return sequence;
    }

    public String getGuid() {
        return guid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("title", getTitle());
        result.put("guid", getGuid());
        // Length is divided by 1000 as a float (2500 gives 2.5), but the timestamp below uses long
        // division, so 1999 ms gives 1 with the fraction dropped.
        result.put("length", (float) getLength() / 1000);
        result.put("timestamp", timestamp.getTime() / 1000);

        JSONArray jsonSequence = new JSONArray();
        // Events whose toJson returns null are left out, so the exported array can be shorter than
        // the sequence.
        for (Event event : getSequence()) {
            JSONObject eventJson = event.toJson();
            if (eventJson != null) {
                jsonSequence.put(eventJson);
            }
        }
        result.put("sequence", jsonSequence);
        
        return result;
    }

    public long getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "Recording[title=" + getTitle() + ",len=" + getLength() + ",guid=" + getGuid()
                + ",seq=" + getSequence().size() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order (id, guid, title, timestamp millis, length, serverId, sequence) must
        // match the reads in CREATOR exactly, or later fields are read from the wrong positions.
        out.writeInt(id);
        out.writeString(guid);
        out.writeString(title);
        out.writeLong(timestamp.getTime());
        out.writeLong(length);
        out.writeString(serverId);
        out.writeList(sequence);
    }

    public static final Parcelable.Creator<Recording> CREATOR
            = new Parcelable.Creator<Recording>() {
        public Recording createFromParcel(Parcel in) {
            final int id = in.readInt();
            final String guid = in.readString();
            final String title = in.readString();
            final Date timestamp = new Date(in.readLong());
            final long length = in.readLong();
            final String serverId = in.readString();
            List<Event> sequence = new LinkedList<Event>();
            // The sequence is always rebuilt as a LinkedList, whatever List type was written. Its
            // Events are recreated through Event.CREATOR using the given class loader.
            in.readList(sequence, getClass().getClassLoader());
            return new Recording(id, title, sequence, length, guid, timestamp, serverId);
        }

        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };

    @Override
    public String getShareUrl(String medium) {
        // The server id and medium are joined into the path and query as they are, so this only
        // gives a usable link after setServerId has been called.
        return "http://www.panpipes.example/recordings/r" + getServerId()
                + "?utm_medium=" + medium + "&utm_source=android_app";
    }

    /**
     * Lists the pitch of each PLAY event in sequence order and skips STOP events; each pitch is
     * followed by a comma. For example, PLAY 60, STOP 60, PLAY 62 gives "plays:60,62,".
     */
    public String getPlayContent() {
        StringBuilder sb = new StringBuilder("plays:");
        for (Event e : getSequence()) {
            if (e.getType() == EventType.PLAY) {
                sb.append(e.getPitch());
                sb.append(",");
            }
        }
        return sb.toString();
    }

}
