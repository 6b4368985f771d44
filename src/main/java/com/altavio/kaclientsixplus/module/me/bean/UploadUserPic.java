package com.altavio.kaclientsixplus.module.me.bean;

/**
 * 上传头像的结果
 */
public class UploadUserPic {

}
