package net.obdefen.myojiSeat;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリ内のSQLiteデータベース。
 * Holds button taps that could not be sent to the server (buttonLinkClick in TopActivity and
 * ResultActivity) in the table button_link_access_temp, one row per tap.
 */
public class SqliteData extends SQLiteOpenHelper {
    private static final String DB_NAME = "myojiSeat.db";
    private static final int DB_VERSION = 1;
    static final String TABLE_BUTTON_LINK_ACCESS_TEMP = "button_link_access_temp";

    private static SqliteData instance;

    private SqliteData(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * アプリで1つのインスタンスを返す。
     * The assets hold no database for now; the table is made on first use.
     */
    public static synchronized SqliteData getInstance(Context context, AssetManager assetManager) {
        if (instance == null) {
            instance = new SqliteData(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BUTTON_LINK_ACCESS_TEMP + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "button_name TEXT NOT NULL, "
                + "access_year INTEGER NOT NULL, "
                + "access_month INTEGER NOT NULL, "
                + "access_day INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 送信できなかったボタンのアクセスを一時保存する
     */
    public synchronized void insertButtonLinkAccessTemp(String buttonName, int year, int month, int day) {
        ContentValues values = new ContentValues();
        values.put("button_name", buttonName);
        values.put("access_year", year);
        values.put("access_month", month);
        values.put("access_day", day);
        getWritableDatabase().insert(TABLE_BUTTON_LINK_ACCESS_TEMP, null, values);
    }
}
