/*
 * One file row: the static strings name the table and its columns, and the instance fields hold a
 * row's values, with in and inMillis matching COL_IN and COL_MILLIS_INSERTED.
 */
package com.norvilin.bullet.data.model;

import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class FileItem implements Serializable {

    // TABLE RELATED FIELDS
    public static String TABLE = "fileItems";
    public static String COL_ID = BaseColumns._ID;
    public static String COL_NAME = "name";
    public static String COL_PATH = "path";
    public static String COL_SIZE = "size";
    public static String COL_IN = "in_operation";
    public static String COL_MILLIS_INSERTED = "insertedMillis";
    public static String COL_COMPLETED = "completed";

    public long id;
    public String name;
    public String path;
    /**
     * Kept only in memory like checked, since no column names it; Serializable applies to it too.
     */
    public File file;
    public long size;
    public boolean in;
    public long inMillis;
    public boolean completed;

    // This field has no table column
    public boolean checked;
}
