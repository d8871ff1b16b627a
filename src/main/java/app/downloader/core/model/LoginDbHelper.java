/*
 * SQLite helper for a one-table database holding login session text keyed by an integer id.
 * onCreate builds the LOGIN table. Any version upgrade drops and recreates it, discarding stored
 * sessions.
 */
package app.downloader.core.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "app_login.db";
    public static final String TABLE_NAME = "LOGIN";
    public static final String SESSION_ID = "id";
    public static final String LOGIN_SESSION = "login_session";
    public static final int DB_VERSION = 1;

    public LoginDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Yields the table LOGIN(id INTEGER PRIMARY KEY, login_session TEXT); SQLite assigns the
        // id when an insert omits it.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                SESSION_ID + " INTEGER PRIMARY KEY, " +
                LOGIN_SESSION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
