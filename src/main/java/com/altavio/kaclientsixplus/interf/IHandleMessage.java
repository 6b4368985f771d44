/*
 * Callback through which a Handler passes each received Message onward.
 */
package com.altavio.kaclientsixplus.interf;

import android.os.Message;

/**
 * @描述 Handler接收消息
 */
public interface IHandleMessage {
    void dealWithMessage(Message msg);
}
