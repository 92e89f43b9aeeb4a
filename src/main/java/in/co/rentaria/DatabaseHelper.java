package in.co.rentaria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the home screen: the Photo rows of the current category (the feed cache), the
 * selected category (one row, id 1) and whether the user has rated the app (one row, id 1).
 * Each method gets the database itself, so the helper keeps working after close().
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rentaria.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "like" is an SQLite keyword that is also accepted as a column name, unquoted, both here
        // and in the column lists that insert() and query() build.
        db.execSQL("CREATE TABLE Photo (id INTEGER PRIMARY KEY AUTOINCREMENT, objectId TEXT, postType TEXT, "
                + "caption TEXT, content TEXT, contentBgColor TEXT, imgUrl TEXT, fileUrl TEXT, "
                + "dateString TEXT, dateLong INTEGER, userObjectId TEXT, name TEXT, status TEXT, "
                + "userImgUrl TEXT, like INTEGER, whatsapp INTEGER, share INTEGER)");
        db.execSQL("CREATE TABLE Table_ChangeCategory (id INTEGER PRIMARY KEY, category TEXT, "
                + "sub_category TEXT, post_type TEXT)");
        db.execSQL("CREATE TABLE Rate_Us (id INTEGER PRIMARY KEY, rated TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Photo");
        db.execSQL("DROP TABLE IF EXISTS Table_ChangeCategory");
        db.execSQL("DROP TABLE IF EXISTS Rate_Us");
        onCreate(db);
    }

    // The stored category selection (at most one row).
    public Cursor getDefaultCategoryInfo() {
        return getReadableDatabase().query("Table_ChangeCategory", null, null, null, null, null, null);
    }

    // All cached Photo rows, newest first.
    public Cursor get_data_by_category() {
        return getReadableDatabase().query("Photo", null, null, null, null, null, "dateLong DESC");
    }

    // The stored rate-us answer (at most one row).
    public Cursor getDefaultRateUsInfo() {
        return getReadableDatabase().query("Rate_Us", null, null, null, null, null, null);
    }

    public long InsertData(String table, ContentValues values, String nullColumnHack) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int UpdateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    // Empties the Photo cache before a new first page is stored.
    public void getDeletePhotoData() {
        getWritableDatabase().delete("Photo", null, null);
    }
}
