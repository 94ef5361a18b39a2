// Stand-in for SQLCipher's SQLiteException (see SQLiteDatabase in this folder).
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
