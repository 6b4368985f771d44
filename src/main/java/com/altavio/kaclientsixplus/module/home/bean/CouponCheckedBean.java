/*
 * Pairs a row position, fixed at construction, with a checked flag that setChecked can change.
 */
package com.altavio.kaclientsixplus.module.home.bean;

/**
 * 优惠券列表中一行的选中状态
 */
public class CouponCheckedBean {

    private int position;
    private boolean checked;

    public CouponCheckedBean(int position, boolean checked) {
        this.position = position;
        this.checked = checked;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
