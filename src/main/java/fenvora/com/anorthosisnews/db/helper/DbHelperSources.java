/*
 * Stores news source records in one SQLite table and converts between table rows and sources_row
 * objects. SQLiteOpenHelper runs onCreate to build the empty table the first time the database is
 * opened. On a version change, onUpgrade drops and rebuilds the table, so every stored row is
 * lost. initialiseSources fills the table by calling createSourcesRow once per built-in source.
 * The query methods rebuild sources_row lists, filtered by the enabled flag and the type value,
 * and each closes its own cursor. closeDB is the only place that closes the database itself.
 */
package fenvora.com.anorthosisnews.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fenvora.com.anorthosisnews.db.sources_row;

import java.util.ArrayList;
import java.util.List;

/**
 *  News Source DataBase
 *
 */
public class DbHelperSources extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "DbHelperSources";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "anorthosisNewsDb";

    // Table Names
    private static final String TABLE_SOURCES = "sources";

    // Column names
    private static final String KEY_S_SEQ = "s_seq";
    /**
     * s_type holds 1 or 2 for the seeded rows, and the type-filtered queries below select on
     * exactly these two values.
     */
    private static final String KEY_S_TYPE = "s_type";
    private static final String KEY_S_DESCRIPTION = "s_description";
    private static final String KEY_S_SOURCES = "s_sources";
    /**
     * s_enabled is stored as INTEGER, and the getValidSources queries match only the value 1, so
     * any other value hides the row from them.
     */
    private static final String KEY_S_ENABLED = "s_enabled";
    private static final String KEY_S_WCF_NAME_EQUIVALENT = "s_wfc_name_equivalent";

    // Table Create Statements

    private static final String CREATE_TABLE_SOURCES = "CREATE TABLE "
            + TABLE_SOURCES + "(" + KEY_S_SEQ + " INTEGER PRIMARY KEY,"
            + KEY_S_TYPE + " TEXT," + KEY_S_DESCRIPTION + " TEXT,"
            + KEY_S_SOURCES + " TEXT," + KEY_S_ENABLED + " INTEGER,"+ KEY_S_WCF_NAME_EQUIVALENT + " TEXT " + ")";


    /**
     * Every instance opens the same database name at version 1; raising DATABASE_VERSION makes the
     * framework call onUpgrade, which wipes the sources table.
     */
    public DbHelperSources(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs only when the database does not yet exist, so the table starts empty; filling it is
     * left to a separate initialiseSources call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        db.execSQL(CREATE_TABLE_SOURCES);


    }

    /**
     * Drops rather than migrates, so every stored source is lost, including enabled flags changed
     * through updateSources, and the table must be filled again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrading drop tables and create again
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOURCES);

        // Create tables again
        onCreate(db);
    }


    /*
     * Creating a sources_row
     */
    public long createSourcesRow(sources_row Source) {


        // s_seq is written explicitly and is the INTEGER PRIMARY KEY, so it becomes the SQLite
        // rowid. Inserting a seq that already exists fails, and insert then returns -1 instead of
        // throwing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_S_SEQ, Source.getSeq());
        values.put(KEY_S_TYPE, Source.getType());
        values.put(KEY_S_DESCRIPTION, Source.getDescription());
        values.put(KEY_S_SOURCES, Source.getSource());
        values.put(KEY_S_ENABLED, Source.getEnabled());
        values.put(KEY_S_WCF_NAME_EQUIVALENT, Source.getWcfNameEquivalent());

        // insert row
        long rowId = db.insert(TABLE_SOURCES, null, values);

        // On success this equals the supplied seq, for example 3 for the Kerkida.net row; -1
        // signals that the insert failed.
        return rowId;
    }

    public sources_row getSourceRow(int seq) {


        SQLiteDatabase db = this.getReadableDatabase();

        // seq is an int joined into the SQL text, so the clause compares the key with a numeric
        // literal, for example s_seq = 4.
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES + " WHERE "
                + KEY_S_SEQ + " = " + seq;

        Cursor c = db.rawQuery(selectQuery, null);

        // A seq with no matching row closes the cursor and returns null, so callers must handle a
        // missing source.
        if (c != null && !c.moveToFirst()) {
            c.close();
            return null;
        }

        // Column positions are looked up by name, so this mapping does not depend on the order of
        // columns in the table.
        sources_row tr = new sources_row();

        tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
        // s_type is declared TEXT, so SQLite stores the value as text such as "2", and getInt
        // turns it back into the number.
        tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
        tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
        tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
        tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
        tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));
        c.close();

        return tr;
    }


    /**
     * Returns every row in table order; an empty table gives an empty list, never null.
     */
    public List<sources_row> getAllSources() {

        List<sources_row> listSources = new ArrayList<sources_row>();
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, which skips the do-while, so no row is
        // ever read from an empty cursor.
        if (c.moveToFirst()) {
            do {
                sources_row tr = new sources_row();
                tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
                tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
                tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
                tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
                tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
                tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));

                // adding to list
                listSources.add(tr);
            } while (c.moveToNext());
        }
        c.close();

        return listSources;
    }

    public List<sources_row> getAllSourcesOrderByType() {

        List<sources_row> listSources = new ArrayList<sources_row>();
        // Sorts by type, then by description within each type, comparing type as text. For the
        // seeded data the single type 1 row comes first. Type 2 rows then follow in binary text
        // order, so "24sports.com.cy" sorts before "Anorthosis News" because the character '2'
        // sorts below 'A'.
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES + " Order by  " + KEY_S_TYPE + "," + KEY_S_DESCRIPTION;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                sources_row tr = new sources_row();
                tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
                tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
                tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
                tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
                tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
                tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));

                // adding to list
                listSources.add(tr);
            } while (c.moveToNext());
        }
        c.close();

        return listSources;
    }


    public List<sources_row> getValidSources() {

        List<sources_row> listSources = new ArrayList<sources_row>();
        // Covers both types; the two methods below narrow this same enabled filter to a single
        // type.
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES + " WHERE " + KEY_S_ENABLED + "=1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                sources_row tr = new sources_row();
                tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
                tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
                tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
                tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
                tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
                tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));

                // adding to list
                listSources.add(tr);
            } while (c.moveToNext());
        }
        c.close();

        return listSources;
    }

    /*
    Enabled sources of type 2
     */
    public List<sources_row> getValidSourcesRSS() {

        List<sources_row> listSources = new ArrayList<sources_row>();
        // In the seeded data every row is enabled, so this matches every row except seq 1.
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES + " WHERE " + KEY_S_ENABLED + "=1 AND " + KEY_S_TYPE + "=2";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                sources_row tr = new sources_row();
                tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
                tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
                tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
                tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
                tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
                tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));
                // adding to  list
                listSources.add(tr);
            } while (c.moveToNext());
        }
        c.close();

        return listSources;
    }

    /*
    Enabled sources of type 1
     */
    public List<sources_row> getValidSourcesTwitter() {

        List<sources_row> listSources = new ArrayList<sources_row>();
        // In the seeded data this matches only seq 1, the row whose source is an @ handle.
        String selectQuery = "SELECT  * FROM " + TABLE_SOURCES + " WHERE " + KEY_S_ENABLED + "=1 AND " + KEY_S_TYPE + "=1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                sources_row tr = new sources_row();
                tr.setSeq(c.getInt(c.getColumnIndex(KEY_S_SEQ)));
                tr.setType(c.getInt(c.getColumnIndex(KEY_S_TYPE)));
                tr.setDescription(c.getString(c.getColumnIndex(KEY_S_DESCRIPTION)));
                tr.setSource(c.getString(c.getColumnIndex(KEY_S_SOURCES)));
                tr.setEnabled(c.getInt(c.getColumnIndex(KEY_S_ENABLED)));
                tr.setWcfNameEquivalent(c.getString(c.getColumnIndex(KEY_S_WCF_NAME_EQUIVALENT)));
                // adding to  list
                listSources.add(tr);
            } while (c.moveToNext());
        }
        c.close();

        return listSources;
    }


    /*
     * Updating a source row
     */
    public int updateSources(sources_row Source) {


        // The row is found by its seq, and every column, seq included, is overwritten from the
        // object. The return value is the number of rows changed, 0 when no row has that seq.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_S_SEQ, Source.getSeq());
        values.put(KEY_S_TYPE, Source.getType());
        values.put(KEY_S_DESCRIPTION, Source.getDescription());
        values.put(KEY_S_SOURCES, Source.getSource());
        values.put(KEY_S_ENABLED, Source.getEnabled());
        values.put(KEY_S_WCF_NAME_EQUIVALENT, Source.getWcfNameEquivalent());

        // updating row
        return db.update(TABLE_SOURCES, values, KEY_S_SEQ + " = ?",
                new String[]{String.valueOf(Source.getSeq())});
    }

    /*
    * Deleting a sources_row
    */
    public void deleteSource(long seq) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The long seq is bound as a string argument; deleting a seq that does not exist changes
        // nothing and raises no error.
        db.delete(TABLE_SOURCES, KEY_S_SEQ + " = ?",
                new String[]{String.valueOf(seq)});
    }

    /**
     * Adds the built-in sources, all enabled, each under a fixed seq. Calling this again on a
     * filled table makes every insert return -1 instead of adding duplicates. Several of the last
     * constructor arguments are the same strings that Helper.GetDisplayLinkFromUsername switches
     * on.
     */
    public void initialiseSources() {

        int seq;
        int type;
        String desc;
        String source;
        int enabled;

        // Anorthosis FC
        seq = 1;
        type = 1;
        desc = "Anorthosis Famagusta";
        source = "@anorthosisfc";
        enabled = 1;
        // For this type 1 row, the handle is passed both as the source and as the name equivalent.
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, source));

        // Rows from here on are type 2 and pass a separate display name as the last argument; the
        // fixed seq values are the keys that getSourceRow, updateSources and deleteSource look up.
        seq = 3;
        type = 2;
        desc = "Kerkida.net";
        source = "http://www.kerkida.net/taxonomy/term/50/feed";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Kerkida.net"));


        seq = 4;
        type = 2;
        desc = "Super Sport FM";
        source = "http://sport-fm.com.cy/podosfairo/anorthosh.html";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "SuperSport FM"));


        seq = 5;
        type = 2;
        desc = "Balla.com.cy";
        source = "http://www.balla.com.cy/omades-anorthosi";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Balla.com.cy"));

        seq = 6;
        type = 2;
        desc = "Protathlima.com";
        source = "http://www.protathlimacy.com/teams/%CE%B1%CE%BD%CE%BF%CF%81%CE%B8%CF%89%CF%83%CE%B7/";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Protathlima.com"));

        seq = 7;
        type = 2;
        desc = "SentraGoal";
        source = "http://goal.com.cy/category/podosfero/kypros/a-katigoria/anorthosi/feed/";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "SentraGoal"));

        seq = 8;
        type = 2;
        desc = "Sigmalive";
        source = "http://www.sigmalive.com/sports/team/anorthosi";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Sigmalive"));

        seq = 9;
        type = 2;
        desc = "Politis";
        source = "http://sports.politis-news.com/rss/anorthosi.xml";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Politis"));

        seq = 10;
        type = 2;
        desc = "Cyprus Football Association";
        source = "";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Cyprus Football Association"));

        seq = 11;
        type = 2;
        desc = "Anorthosis News";
        source = "";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Anorthosis News"));

       seq = 12;
        type = 2;
        desc = "Thema Sports";
        source = "http://www.themasports.com/thema-football/teams/anorthosi"  ;
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Thema Sports"));

        seq = 13;
        type = 2;
        desc = "Athlitiki.com";
        source = "http://www.athlitiki.com/anorthosi/";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Athlitiki.com"));

        seq = 14;
        type = 2;
        desc = "24sports.com.cy";
        source = "http://www.24sports.com.cy/index.php?pageaction=kat&modid=1&catfilid=3"  ;
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "24sports.com.cy"));

        seq = 15;
        type = 2;
        desc = "Reporter.com.cy";
        source = "http://www.reporter.com.cy/sports/anorthosi"  ;
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Reporter.com.cy"));

        seq = 16;
        type = 2;
        desc = "Anorthosis24.net";
        source = "https://anorthosis24.net/feed/";
        enabled = 1;
        createSourcesRow(new sources_row(seq, type, desc, source, enabled, "Anorthosis24.net"));


    }

    // closing database
    public void closeDB() {
        // The helper returns its shared database object, so closing it here closes it for every
        // method; any later call to getReadableDatabase or getWritableDatabase opens it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

}
