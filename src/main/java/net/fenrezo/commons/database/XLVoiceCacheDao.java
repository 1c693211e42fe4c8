/*
 * Maps XLVoiceCache objects to rows of the VoiceCaches table for greenDAO. Properties fixes each
 * field's ordinal and column name, and createTable and dropTable issue the table's DDL. The
 * overridden hooks convert between entities, prepared statements and cursors. The column order 0
 * to 3 must agree across Properties, createTable, bindValues and both readEntity methods. Binding
 * uses ordinal plus one, and reading uses offset plus ordinal.
 */
package net.fenrezo.commons.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VoiceCaches".
 */
public class XLVoiceCacheDao extends AbstractDao<XLVoiceCache, Long> {

    public static final String TABLENAME = "VoiceCaches";

    /**
     * Properties of entity XLVoiceCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only Id
         * is the key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VoiceMd5 = new Property(1, String.class, "voiceMd5", false, "VOICE_MD5");
        public final static Property VoicePath = new Property(2, String.class, "voicePath", false, "VOICE_PATH");
        public final static Property CurrentTime = new Property(3, Long.class, "currentTime", false, "CURRENT_TIME");
    }


    public XLVoiceCacheDao(DaoConfig config) {
        super(config);
    }

    public XLVoiceCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, the statement
        // fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VOICE_MD5 carries no UNIQUE constraint, so one row per MD5 depends on callers looking it
        // up before inserting.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'" + Properties.VoiceMd5.columnName + "' TEXT," + // 1: voiceMd5
                "'" + Properties.VoicePath.columnName + "' TEXT," + // 2: voicePath
                "'" + Properties.CurrentTime.columnName + "' INTEGER);"); // 3: currentTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, XLVoiceCache entity) {
        // The statement is reused across entities, and a null field is simply not bound. Clearing
        // first makes such a field NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind index is the property ordinal plus one, since SQLite parameters start at 1. A
            // null id leaves _id unbound, so SQLite assigns it.
            stmt.bindLong(1, id);
        }

        String voiceMd5 = entity.getVoiceMd5();
        if (voiceMd5 != null) {
            stmt.bindString(2, voiceMd5);
        }

        String voicePath = entity.getVoicePath();
        if (voicePath != null) {
            stmt.bindString(3, voicePath);
        }

        Long currentTime = entity.getCurrentTime();
        if (currentTime != null) {
            stmt.bindLong(4, currentTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the _id column in the cursor row; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * @inheritdoc
     */
    @Override
    public XLVoiceCache readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3 in Properties order. For example, offset 0 reads _id at
        // 0 and CURRENT_TIME at 3. Each NULL column becomes a null field.
        XLVoiceCache entity = new XLVoiceCache( //
                cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // voiceMd5
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voicePath
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // currentTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, XLVoiceCache entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null where its column
        // is NULL.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setVoiceMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoicePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(XLVoiceCache entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(XLVoiceCache entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows stored entities to be updated through this DAO.
        return true;
    }
}
