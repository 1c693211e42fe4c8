/*
 * Maps LocalFiles entities to the LocalFiles table for greenDAO. Each file is keyed by _id, unique
 * by its download URL, and carries its local path, its total size and the bytes downloaded so far.
 * The column order 0 to 4 is shared by Properties, createTable and the cursor readers, and
 * bindValues uses it at one higher, because SQLite parameters count from 1. A column change must
 * therefore touch all of them together.
 */
package net.fenrezo.ensentol.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LocalFiles".
 */
public class LocalFilesDao extends AbstractDao<LocalFiles, Long> {

    public static final String TABLENAME = "LocalFiles";//表名

    /**
     * Properties of entity LocalFiles.属性
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset used by readEntity and one less than the bind position
         * used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");//表的字段
        public final static Property FileUrl = new Property(1, String.class, "fileurl", false, "FILEURL");
        public final static Property FilePath = new Property(2, String.class, "filepath", false, "FILEPATH");
        public final static Property TotalSize = new Property(3, Long.class, "totalsize", false, "TOTALSIZE");
        public final static Property DownloadSize = new Property(4, Long.class, "downloadsize", false, "DOWNLOADSIZE");
    }


    public LocalFilesDao(DaoConfig config) {
        super(config);//调用父类构造函数
    }

    public LocalFilesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LocalFiles' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id 自增
                "'FILEURL' TEXT NOT NULL UNIQUE ," + // 1: fileUrl 唯一
                "'FILEPATH' TEXT NOT NULL," + // 2: filePath
                "'TOTALSIZE' INTEGER ," + // 3: totalSize
                "'DOWNLOADSIZE' INTEGER);"); // 4: downloadSize
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LocalFiles'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalFiles entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, and SQLite then assigns a fresh row id to the
        // INTEGER PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getFileurl());//因为不允许为空,不用检测
        stmt.bindString(3, entity.getFilepath());
        stmt.bindLong(4, entity.getTotalsize());
        stmt.bindLong(5, entity.getDownloadsize());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a query can place them
        // after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     * 读取Entity的方法一
     */
    @Override
    public LocalFiles readEntity(Cursor cursor, int offset) {
        LocalFiles entity = new LocalFiles( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // fileUrl
                cursor.getString(offset + 2), // filePath
                cursor.getLong(offset + 3), // totalSize
                cursor.getLong(offset + 4) // downloadSize
        );
        return entity;
    }

    /**
     * @inheritdoc
     * 读取Entity的方法二
     */
    @Override
    public void readEntity(Cursor cursor, LocalFiles entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileurl(cursor.getString(offset + 1));
        entity.setFilepath(cursor.getString(offset + 2));
        entity.setTotalsize(cursor.getLong(offset + 3));
        entity.setDownloadsize(cursor.getLong(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(LocalFiles entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(LocalFiles entity) {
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
        // True lets greenDAO write changes to existing rows, which it finds through getKey.
        return true;
    }

}
