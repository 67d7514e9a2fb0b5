/*
 * Keeps a game's saved state in a SQLite database that is copied on first use from an app asset of
 * the same name into the app's database folder. Every read and save calls openDatabase for a fresh
 * connection and closes it before a normal return, so no connection is held between calls.
 * getElementDb maps the first row of the User table into an ElementDb. Each save method updates
 * only the row whose id is 1, and only the columns it puts, leaving the rest as they were. Since
 * update never inserts, saves change nothing if that row is missing.
 */
package com.norrefen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrefen.data.ElementDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper {
    /**
     * Needed for getDatabasePath and getAssets, and held for the helper's whole life.
     */
    private Context context;
    /**
     * Serves both as the asset name to copy from and as the database file name, so the two must
     * stay equal.
     */
    private static final String DB_NAME = "merge.db";

    public DbHelper(Context ctx) {
        // в конструкторе передаем Context, нужен для
        // доступа к файлам в папке assets, да и вообще доступа
        // к любым ресурсам в жизни Android приложения
        this.context = ctx;
    }

    /**
     * The asset is copied only when no database file exists yet, so a newer asset never replaces
     * an existing copy. A failed copy is deleted and rethrown as RuntimeException, so callers
     * don't have to handle IOException and the next open copies afresh.
     */
    public SQLiteDatabase openDatabase() {
        // getDatabasePath only builds the path; whether that file exists decides whether the asset
        // is copied.
        File dataBasePatch = context.getDatabasePath(DB_NAME);
        if (!dataBasePatch.exists()) {
            try {
                copyDatabase(dataBasePatch);
            } catch (IOException ex) {
                dataBasePatch.delete();
                throw new RuntimeException("Error creating source database", ex);
            }
        }
        return SQLiteDatabase.openDatabase(dataBasePatch.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
    /**
     * Writes the asset byte for byte into dbFile, creating or overwriting it; the caller deletes
     * the file if this throws.
     */
    private void copyDatabase(File dbFile) throws IOException {
        // Open database input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Open local database as the output stream
        OutputStream myOutput = new FileOutputStream(dbFile);
        //transfer byte to inputfile to outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop, and writing only length bytes
        // keeps a short last chunk from copying stale buffer contents.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Returns null when the User table has no rows or the query throws, and otherwise an ElementDb
     * built from the first row only. If a column lookup throws partway, the inner catch keeps the
     * fields set so far and leaves the rest unset.
     */
    public ElementDb getElementDb(){
        ElementDb el = null;
        SQLiteDatabase db = openDatabase();
        Cursor c;
        try {
            c = db.rawQuery("select * from User", null);
            if (c == null) return null;
            else if (c.moveToFirst()) {
                el = new ElementDb();
                try {
                    el.setBlocks(c.getString(c.getColumnIndex("blocks")));
                    el.setScore(c.getLong(c.getColumnIndex("score")));
                    el.setLastTime(c.getString(c.getColumnIndex("last_time")));
                    el.setLevel(c.getInt(c.getColumnIndex("level")));
                    el.setCurrentExpirience(c.getInt(c.getColumnIndex("currentExpirience")));
                    el.setCurrentElementPrice(c.getInt(c.getColumnIndex("currentElementPrice")));
                    el.setBuff(c.getString(c.getColumnIndex("buff")));
                    // The column name selecetd_down is the same one saveElementSelectedDown
                    // writes, and both must match the schema exactly as spelled.
                    el.setSelectedDown(c.getInt(c.getColumnIndex("selecetd_down")));
                    el.setOpenedDown(c.getString(c.getColumnIndex("opened_downs")));
                    el.setLastOpenType(c.getInt(c.getColumnIndex("last_open_type")));
                    el.setMinTypeForBuy(c.getInt(c.getColumnIndex("min_type_for_buy")));
                }catch (Exception e){

                }
            }
            c.close();
        } catch (Exception e) {

        }
        db.close();
        return el;
    }
    /**
     * Writes the six progress columns together; buff, the downs, last_open_type and
     * min_type_for_buy are left alone here and have their own save methods.
     */
    public void saveElement(String blocks, Long score, String last_time, int level, int currentExpirience, int currentElementPrice){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        // id goes into the values too, setting it to 1 on the row already matched by id 1, and it
        // is also the source of the where argument.
        cv.put("id", 1);
        cv.put("blocks", blocks);
        cv.put("last_time", last_time);
        cv.put("score", score);
        cv.put("level", level);
        cv.put("currentExpirience", currentExpirience);
        cv.put("currentElementPrice", currentElementPrice);
        // getAsString turns the integer 1 into "1" for the id = ? placeholder.
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }
    public void saveElementWithBuff(String buff){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("buff", buff);
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }
    public void saveElementWithLastOpenType(Integer last_open_type){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("last_open_type", last_open_type);
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }

    public void saveElementWithMin_type_for_buy(Integer min_type_for_buy){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("min_type_for_buy", min_type_for_buy);
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }

    public void saveElementOpenDown(String openDown){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("opened_downs", openDown);
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }

    public void saveElementSelectedDown(Integer selectedDown){
        SQLiteDatabase db = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("selecetd_down", selectedDown);
        db.update("User", cv, "id = ?",
                new String[] {cv.getAsString("id")});
        db.close();
    }
}
