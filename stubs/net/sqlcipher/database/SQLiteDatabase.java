// Stand-in for SQLCipher's SQLiteDatabase. SQLCipher needs its native library, which is built for
// Android devices only and cannot load here, so this hands on to the host's android.database.sqlite.
// It takes the key and does NOT apply it: the database files are plain SQLite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the host's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    /** Throws SQLiteException when the file is missing or is no database. */
    public static SQLiteDatabase openDatabase(String path, String key,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        android.database.sqlite.SQLiteDatabase db = null;
        try {
            db = android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags);
            db.getVersion(); // reads the file header, so a file that is no database fails here
            return new SQLiteDatabase(db);
        } catch (android.database.sqlite.SQLiteException e) {
            if (db != null) db.close();
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void close() {
        db.close();
    }
}
