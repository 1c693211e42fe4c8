package net.fenrezo.core.xUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.fenrezo.core.xUtils.ex.DbException;

/**
 * A small entity store ({@code x.getDb(name)}): each entity is kept as JSON under its class and id.
 * The id is the field named {@code id} or ending in {@code Id}, else the first declared field.
 */
public final class DbManager {

    private static final Gson GSON = new Gson();

    private final SharedPreferences store;

    DbManager(Context context, String dbName) {
        store = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the entity saved under this id, or null.
     */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        String json = store.getString(key(entityType, idValue), null);
        try {
            return json == null ? null : GSON.fromJson(json, entityType);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /**
     * Saves the entity, replacing one with the same id.
     */
    public void save(Object entity) throws DbException {
        store.edit().putString(key(entity.getClass(), idOf(entity)), GSON.toJson(entity)).apply();
    }

    private static String key(Class<?> entityType, Object idValue) {
        return entityType.getName() + ":" + idValue;
    }

    private static Object idOf(Object entity) throws DbException {
        Field idField = null;
        for (Field field : entity.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (field.getName().equals("id") || field.getName().endsWith("Id")) {
                idField = field;
                break;
            }
            if (idField == null) {
                idField = field;
            }
        }
        if (idField == null) {
            throw new DbException("no id field in " + entity.getClass().getName());
        }
        try {
            idField.setAccessible(true);
            return idField.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
