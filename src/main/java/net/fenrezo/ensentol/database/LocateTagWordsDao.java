package net.fenrezo.ensentol.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LocateTagWords".
 */
public class LocateTagWordsDao extends AbstractDao<LocateTagWords, Long> {

    public static final String TABLENAME = "LocateTagWords";

    /**
     * Properties of entity LocateTagWords.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Request = new Property(1, String.class, "request", false, "REQUEST");
        public final static Property Result = new Property(2, String.class, "result", false, "RESULT");
        public final static Property Status = new Property(3, Long.class, "status", false, "STATUS");
    }


    public LocateTagWordsDao(DaoConfig config) {
        super(config);
    }

    public LocateTagWordsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // REQUEST is UNIQUE, so insertOrReplace of the same request replaces the stored row.
        db.execSQL("CREATE TABLE " + constraint + "'LocateTagWords' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REQUEST' TEXT NOT NULL UNIQUE ," + // 1: request "studentId|unitId|tagName"
                "'RESULT' TEXT," + // 2: result
                "'STATUS' INTEGER);"); // 3: status
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LocateTagWords'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocateTagWords entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getRequest());

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(3, result);
        }

        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LocateTagWords readEntity(Cursor cursor, int offset) {
        LocateTagWords entity = new LocateTagWords( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // request
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // result
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // status
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LocateTagWords entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRequest(cursor.getString(offset + 1));
        entity.setResult(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(LocateTagWords entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(LocateTagWords entity) {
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
        return true;
    }

}
