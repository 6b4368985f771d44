/*
 * Application subclass that publishes itself as a static instance and opens the local database
 * once at start-up. getInstance returns null until onCreate has run; after that, every caller
 * shares the single DaoSession.
 */
package com.altavio.kaclientsixplus.base;

import android.app.Application;

import com.altavio.kaclientsixplus.dao.DaoMaster;
import com.altavio.kaclientsixplus.dao.DaoSession;

/**
 * 应用入口，持有数据库会话
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private DaoSession daoSession;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Opens kaclient.db for writing on the main thread; DevOpenHelper creates or upgrades the
        // tables during this call.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "kaclient.db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
