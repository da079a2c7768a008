/*
 * Opens the app's SQLite database at version 1 through OrmLite. It creates the Recording table
 * when the database is first made and hands out a recordings DAO that throws unchecked exceptions.
 */
package com.landavan.zampona.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.landavan.zampona.R;

import java.sql.SQLException;

/**
 * The recordings database. Table configs come from R.raw.ormlite_config, which
 * DatabaseConfigUtil writes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "zampona.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        // The raw resource id lets OrmLite read the table configs from that file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Recording.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so it is wrapped and reaches whoever first
            // opened the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * Nothing runs on a version change, so raising DATABASE_VERSION alone leaves the existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Callers such as stopRecording and the tests use this DAO without try blocks, since
     * SQLExceptions come back unchecked.
     */
    public RuntimeExceptionDao<Recording, Integer> getRecordingDao() {
        return getRuntimeExceptionDao(Recording.class);
    }
}
