/*
 * Single hook for cancelling the RX subscriptions an implementer holds.
 */
package com.altavio.kaclientsixplus.interf;

/**
 * @描述 RX反注册
 */
public interface IUnsubscribe {
    void unsubscribe();
}
