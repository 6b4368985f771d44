/*
 * Shared broadcast constants: one string action name plus int event codes that tell receivers
 * which event happened, such as payment results, address edits, profile changes or coupon updates.
 */
package com.altavio.kaclientsixplus.util;

/**
 * 全局广播用的int常量
 * <p>
 *
 */
public interface BroadcastAction {

    String APP_DISPLAY_UPDATE ="app_display_update";

    /**
     * The codes are 0, 1 and -1 through -9 with no repeats, so a receiver can switch on the int
     * alone.
     */
    int ACTION_SWITCH_SHOP = 0;
    int WECHAT_PAY_FAILED = -1;
    int WECHAT_PAY_SUCCEED = 1;
    int ADDRESS_EDIT_OK = -2;
    int ADDRESS_EDIT_NO_DATA = -3;
    int UPLOAD_USER_PIC_OK = -4;
    int UPDATE_USER_NICKNAME_OK = -5;
    int COLLECTION_UPDATE_COMBO = -6;
    int COLLECTION_UPDATE_PRODUCT = -7;
    int QUESTION_COMMITTED_OK = -8;
    int USER_COUPON_UPDATE = -9;
}
