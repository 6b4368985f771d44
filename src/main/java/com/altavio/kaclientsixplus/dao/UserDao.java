/*
 * Maps User objects to the USER table for greenDAO, with the phone number as the text primary key.
 * The static createTable and dropTable build and remove the schema, and the greenDAO base class
 * calls the binding and reading methods when it saves or loads rows. Column positions line up
 * throughout: Properties ordinals 0 to 4, bind slots 1 to 5 and cursor offsets offset+0 to
 * offset+4 all mean phoneNum, userId, agentId, shopId and address, so adding or reordering a
 * column means changing all of them together.
 */
package com.altavio.kaclientsixplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal and column name must match the position in createTable, the bind slot minus
         * one and the cursor offset in readEntity; the true flag marks PHONE_NUM as the primary
         * key.
         */
        public final static Property PhoneNum = new Property(0, String.class, "phoneNum", true, "PHONE_NUM");
        public final static Property UserId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property AgentId = new Property(2, int.class, "agentId", false, "AGENT_ID");
        public final static Property ShopId = new Property(3, int.class, "shopId", false, "SHOP_ID");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER" (...), so
        // running it on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"PHONE_NUM\" TEXT PRIMARY KEY NOT NULL ," + // 0: phoneNum
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"AGENT_ID\" INTEGER NOT NULL ," + // 2: agentId
                "\"SHOP_ID\" INTEGER NOT NULL ," + // 3: shopId
                "\"ADDRESS\" TEXT);"); // 4: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first makes a skipped null phoneNum or address go in as SQL NULL, not a value
        // left over from the previous entity.
        stmt.clearBindings();
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(1, phoneNum);
        }
        // The int fields are bound unconditionally to match their NOT NULL columns; slots are
        // one-based, so slot 2 is column ordinal 1.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAgentId());
        stmt.bindLong(4, entity.getShopId());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
 
        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(1, phoneNum);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getAgentId());
        stmt.bindLong(4, entity.getShopId());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the User segment that starts at offset, so a query whose
        // User columns do not start at index 0 passes that start.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Only the two text columns are checked for NULL, because the schema forbids NULL in the
        // int columns.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // phoneNum
            cursor.getInt(offset + 1), // userId
            cursor.getInt(offset + 2), // agentId
            cursor.getInt(offset + 3), // shopId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing entity, using the same offsets as the constructing
        // readEntity above.
        entity.setPhoneNum(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getInt(offset + 1));
        entity.setAgentId(cursor.getInt(offset + 2));
        entity.setShopId(cursor.getInt(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        // The rowId is ignored because the key is the phone number the entity already carries, not
        // a generated id.
        return entity.getPhoneNum();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        if(entity != null) {
            return entity.getPhoneNum();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(User entity) {
        return entity.getPhoneNum() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
