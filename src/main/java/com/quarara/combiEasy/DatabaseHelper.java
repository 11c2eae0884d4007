/*
 * Stores account credentials in a local SQLite table named Account, which is created on first open
 * at schema version 2. insert adds a row, getAccount returns every row flattened into alternating
 * username and password strings, update overwrites both columns on every row, and delete empties
 * the table. md5 is a standalone static helper that turns a string into a lowercase hexadecimal
 * digest.
 */
package com.quarara.combiEasy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context mContext;
    public static final String DB_NAME ="Database.db";
    public static final String ACCOUNT_TABLE_NAME = "Account";

    public DatabaseHelper(Context context) {
        // The schema version is 2, but onUpgrade is empty, so a version change leaves the existing
        // table as it is.
        super(context, DB_NAME, null, 2);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("create table Account(id INTEGER PRIMARY KEY, username text,password text)");
        }catch(SQLiteException e){
            try {
                throw new IOException(e);
            }catch (IOException e1){
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each digest byte is masked with 0xFF so negative bytes become 0–255, then padded to two hex
     * digits: byte -1 gives "ff" and byte 10 gives "0a", so the result is always 32 characters. If
     * MD5 is unavailable, the method returns an empty string.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte mex:messageDigest) {
                String h = Integer.toHexString(0xFF & mex);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean insert(String username,String password)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", username);
        contentValues.put("password", password);
        // No id is supplied, so the INTEGER PRIMARY KEY gets a fresh rowid and replace never
        // matches an existing row; in effect each call inserts.
        db.replace("Account",null, contentValues);
        return true;
    }

    /**
     * The list alternates username and password for each row, so indexes 0 and 1 hold the first
     * row's credentials. An empty table yields an empty list.
     */
    public ArrayList getAccount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList array_list = new ArrayList();
        Cursor cursor = db.query(ACCOUNT_TABLE_NAME,null,null,null,null,null,null);

        cursor.moveToFirst();
        while(cursor.isAfterLast() == false){
            if(cursor!= null &&cursor.getCount()>0){
                String user = cursor.getString(cursor.getColumnIndex("username"));
                array_list.add(user);
                String pass = cursor.getString(cursor.getColumnIndex("password"));
                array_list.add(pass);
            }
            cursor.moveToNext();
        }
        return array_list;
    }

    public boolean update(String user,String pass)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no WHERE clause, so every row receives the same bound values.
        db.execSQL("UPDATE "+ACCOUNT_TABLE_NAME+" SET username = ?, password = ?", new Object[]{user, pass});
        return true;
    }
    //Delete Data
    public boolean delete()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row in the table.
        db.execSQL("DELETE from "+ACCOUNT_TABLE_NAME);
        return true;
    }
}
