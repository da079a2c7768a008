/*
 * Lets ORMLite store an Event list in one LONG_STRING column. Each event becomes a
 * "time,TYPE,pitch" line, and the lines are joined by newlines, so javaToSqlArg and sqlArgToJava
 * must keep that format in step.
 */
package com.landavan.zampona.persistence;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes a List of Event instances into an internal value String.
 */
public class SequencePersister extends BaseDataType {

    public static int DEFAULT_WIDTH = 255;

    private final static SequencePersister singleton = new SequencePersister();

    /**
     * ORMLite obtains the persister named in a DatabaseField persisterClass through this static
     * method, so the name and signature must stay.
     */
    public static SequencePersister getSingleton() {
        return singleton;
    }

    private SequencePersister() {
        super(SqlType.LONG_STRING, new Class[]{});
    }

    protected SequencePersister(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr)
            throws SQLException {
        // Any defaultValue on a sequence field is rejected when the field is configured.
        throw new SQLException(
                "Default values for sequence types are not supported");
    }

    @Override
    public String resultToSqlArg(FieldType fieldType, DatabaseResults results,
            int columnPos) throws SQLException {
        // Hands back the raw stored text, which sqlArgToJava then parses.
        return results.getString(columnPos);
    }

    @Override
    public List<Event> sqlArgToJava(FieldType fieldType, Object sqlArg,
            int columnPos) throws SQLException {
        List<Event> result = new ArrayList<Event>();
        // Splitting "" gives one empty piece, which the check below skips, so an empty stored
        // string becomes an empty list. A line with too few parts or non-numeric values throws an
        // unchecked exception, not SQLException.
        for (String s : ((String) sqlArg).split("\n")) {
            // an empty sequence is stored as an empty string
            if (s.isEmpty()) {
                continue;
            }

            String[] parts = s.split(",");
            Long time = Long.valueOf(parts[0]);
            EventType type = EventType.valueOf(parts[1]);
            Integer pitch = Integer.valueOf(parts[2]);

            result.add(new Event(type, time, pitch));
        }
        return result;
    }

    @Override
    public String javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {

        @SuppressWarnings("unchecked")
        final List<Event> sequence = (List<Event>) javaObject;

        // A newline goes in only before the second and later events, so
        // [(0,PLAY,60),(500,STOP,60)] becomes "0,PLAY,60\n500,STOP,60" with no trailing newline,
        // and an empty list gives "".
        StringBuffer result = new StringBuffer();
        for (Event event : sequence) {
            if (result.length() > 0) {
                result.append('\n');
            }
            result.append(stringify(event));
        }

        return result.toString();
    }

    private Object stringify(Event event) {
        return event.getTime() + "," + event.getType() + "," + event.getPitch();
    }

    @Override
    public boolean isValidForField(Field field) {
        return true;
    }

    @Override
    public int getDefaultWidth() {
        return 0;
    }

}
