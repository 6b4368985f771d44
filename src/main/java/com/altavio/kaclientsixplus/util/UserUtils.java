/*
 * Keeps the logged-in user in the local database through one DAO, taken from the application's DAO
 * session when the class loads. A user counts as logged in when the user table has at least one
 * row. The getters read the first row, and removeUser deletes every row.
 */
package com.altavio.kaclientsixplus.util;

import com.altavio.kaclientsixplus.api.DefaultDeploy;
import com.altavio.kaclientsixplus.base.BaseApplication;
import com.altavio.kaclientsixplus.dao.User;
import com.altavio.kaclientsixplus.dao.UserDao;

/**
 * 用户数据操作类
 * <p>
 *
 */
public class UserUtils {

    private static final UserDao userDao = BaseApplication.getInstance().getDaoSession().getUserDao();

    public static boolean isLoggedIn() {
        return userDao.loadAll().size() > 0;
    }

    /**
     * The agent and shop ids come from the current DefaultDeploy settings at write time. insert
     * adds a row even if one already exists, and the getters read only the first row.
     */
    public static void write2Database(String phoneNum, int userId, String address) {
        User mUser = new User(phoneNum, userId, DefaultDeploy.getInstance().getAgentId(), DefaultDeploy.getInstance().getShopId(), address);
        userDao.insert(mUser);
    }

    public static void removeUser() {
        userDao.deleteAll();
    }

    /**
     * This requires isLoggedIn to be true, because get(0) on an empty table throws
     * IndexOutOfBoundsException. The same holds for getUserId.
     */
    public static String getTelephone() {
        return userDao.loadAll().get(0).getPhoneNum();
    }

    public static int getUserId() {
        return userDao.loadAll().get(0).getUserId();
    }
}
