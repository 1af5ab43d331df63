/*
 * Stores login sessions in SQLite as Gson JSON, one row per user name. A single process-wide
 * instance built on the application context serves all callers. Its save and read methods are
 * synchronized, so a save's read of the highest order number and its write stay together. Saving a
 * user again replaces the row and moves it to the front, because it gets a new, higher order
 * number.
 */
package com.ld.sdk.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ld.sdk.account.entry.info.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved sessions, one row a user name, newest first.
 */
public class UserDataBase extends SQLiteOpenHelper {
    private static UserDataBase instance;
    private final Gson gson = new Gson();

    private UserDataBase(Context context) {
        super(context, "ld_account.db", null, 1);
    }

    public static synchronized UserDataBase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the long-lived instance never holds an activity.
            instance = new UserDataBase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE session (username TEXT PRIMARY KEY, data TEXT NOT NULL, saved INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveSession(Session session) {
        ContentValues values = new ContentValues();
        // A null user name is stored as "", so all nameless sessions share one row.
        values.put("username", session.userName == null ? "" : session.userName);
        values.put("data", gson.toJson(session));
        // The order of saving: one more than the newest saved, so it keeps growing across reboots.
        values.put("saved", DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(saved), 0) + 1 FROM session", null));
        // REPLACE removes the old row with the same name, so only the newest save of each user is
        // kept.
        getWritableDatabase().insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized Session[] getAllSessions() {
        List<Session> sessions = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("session", new String[]{"data"}, null, null, null, null, "saved DESC")) {
            while (cursor.moveToNext()) {
                // Rows arrive newest first, and each JSON text is read back into a Session.
                sessions.add(gson.fromJson(cursor.getString(0), Session.class));
            }
        }
        return sessions.toArray(new Session[0]);
    }
}
