package com.gallanex.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Every public method opens its own connection and closes it before returning, so no handle stays
 * open between calls. The database field only holds the handle from the most recent call.
 */
public class DataHelper {

    public String databasePath = "";
    public String databaseName = "voice.sqlite";
    public SQLiteDatabase database = null;

    Context mContext;

    public File databaseFile;

    /**
     *
     *
     * Main constructor.
     *
     * It receives a context and copies the bundled database
     * to the app's data folder if it is not there yet.
     *
     */
    public DataHelper(Context ctx) {
        this.mContext = ctx;
        // Deployment writes to this path and every open reads from it, so the two must agree. For
        // example, package "a.b" gives "data/data/a.b/voice.sqlite".
        databasePath = "data/data/" + ctx.getPackageName() + "/" + databaseName;
        databaseFile = new File(databasePath);
        // The bundled copy is used only when no file exists yet. An existing file is never
        // replaced, so an updated asset only reaches installs that lack the file.
        if (!databaseFile.exists()) {
            try {
                deployDataBase(databaseName, databasePath);
            } catch (IOException e) {
                e.printStackTrace();
                // A part copy is removed, so that the next DataHelper copies the database again.
                databaseFile.delete();
            }
        }
    }


    /**
     *
     *
     * This method deploys the database from the assets folder.
     * A string containing the database name and another
     * the path where the database will be copied must be provided.
     *
     */
    private void deployDataBase(String databaseAssetName, String targetPath) throws IOException {

        // The input is opened outside the try blocks, so if open throws there is nothing to close.
        // The nested finally blocks close the output before the input, even when a read or write
        // fails.
        InputStream myInput = mContext.getAssets().open(databaseAssetName);

        try {
            OutputStream myOutput = new FileOutputStream(targetPath);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream. The loop also stops on a zero-length
                // read.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     *
     *
     * This method inserts into the database a new voice row
     * containing the path, the effect name, the effect position
     * and the current date.
     *
     */
    public long addVoice(Saved v) {

        ContentValues queryValues = new ContentValues();
        queryValues.put("path", v.getPath());
        queryValues.put("effect_name", v.getName());
        queryValues.put("effect_pos", v.getPosition());
        // The date is stored as local-time text in the form produced by getDateTime.
        queryValues.put("date", getDateTime());
        return insert(queryValues, "voice");
    }


    /**
     *
     *
     * This method deletes from the database the voice row
     * with the id of the received saved object.
     *
     */
    public boolean deleteVoice(Saved v) {

        return delete("voice", "id = \"" + v.getId()+ "\"");
    }

    /**
     *
     * Inserts a new row in the database.
     *
     * A ContentValues object containing the data and the table name
     * where the data will be inserted must be provided.
     *
     * It returns the ID of the inserted line, which is used by the caller
     * method to do consecutive operations in the same row.
     *
     */
    public long insert(ContentValues values, String tablename) {

        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        // SQLiteDatabase.insert returns -1 on failure. If it throws instead, result stays 0, so
        // callers must treat both 0 and -1 as no row.
        long result = 0;
        database.beginTransaction();
        try {
            result = database.insert(tablename, null, values);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a caught exception. Because setTransactionSuccessful was then
        // skipped, the insert is rolled back.
        database.endTransaction();
        database.close();
        return result;
    }

    /**
     *
     * Updates information in the database.
     * It is necessary to provide a ContentValues object
     * that must contain the data to be updated and the table name
     * containing a where clause with the row to be updated
     *
     */
    public boolean update(ContentValues values, String tablename,
                          String where) {
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        int result = 0;
        database.beginTransaction();
        try {
            result = database.update(tablename, values, where, null);
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
        database.close();
        // Returns true only when at least one row changed. A where clause that matches nothing
        // gives false.
        return result > 0;
    }


    /**
     *
     *
     * Performs a database deletion operation.
     * Requires a where clause containing the
     * rows to be deleted
     *
     */
    public boolean delete(String tablename, String where) {
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        int result = 0;
        database.beginTransaction();
        try {
            result = database.delete(tablename, where, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();
        database.close();
        return result > 0;
    }


    /**
     * The field argument is used directly as the column name in the video table, so it must match
     * an existing column.
     */
    public boolean setVideoField(int id, String field,
                                 String value) {
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        return update(cv, "video", "id = \"" + id + "\"");
    }


    /**
     *
     * This method executes a query to get one voice by its id.
     * It returns null if no row matches.
     *
     */
    public Saved getVoiceById(int id) {

        Saved vObject = null;

        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        String sql = "SELECT * FROM voice WHERE id = " + id + ";";

        Cursor cursor = database.rawQuery(sql, null);

        // No matching row returns null, not an empty Saved.
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
        } else {

            // Only the first row is read, so ids are expected to be unique.
            cursor.moveToFirst();
            vObject = new Saved();

            vObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
            vObject.setPath(cursor.getString(cursor.getColumnIndex("path")));
            vObject.setName(cursor.getString(cursor.getColumnIndex("effect_name")));
            vObject.setDate(cursor.getString(cursor.getColumnIndex("date")));
            vObject.setPosition(cursor.getInt(cursor.getColumnIndex("effect_pos")));

            cursor.close();
            database.close();
        }
        return vObject;
    }

    public ArrayList<Saved> getSavedVoices() {

        ArrayList<Saved> dataList = new ArrayList<>();

        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        // Rows come back newest id first. An empty table gives an empty list, never null.
        String sql = "SELECT * FROM voice ORDER BY id DESC;";

        Cursor cursor = database.rawQuery(sql, null);

        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
            database.close();
        } else {

            cursor.moveToFirst();

            do {
                Saved vObject = new Saved();

                vObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                vObject.setPath(cursor.getString(cursor.getColumnIndex("path")));
                vObject.setName(cursor.getString(cursor.getColumnIndex("effect_name")));
                vObject.setDate(cursor.getString(cursor.getColumnIndex("date")));
                vObject.setPosition(cursor.getInt(cursor.getColumnIndex("effect_pos")));

                dataList.add(vObject);
            } while (cursor.moveToNext());

            cursor.close();
            database.close();
        }
        return dataList;
    }

    public static String getDateTime() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. The pattern is zero-padded and uses a 24-hour clock, so text order matches time
        // order.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
