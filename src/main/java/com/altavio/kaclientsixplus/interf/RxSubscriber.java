/*
 * Base RxJava subscriber that shows a non-cancellable loading dialog while a request runs and
 * turns failures into short toast messages. The dialog is built in the constructor, shown in
 * onStart and dismissed in onCompleted or onError. A subclass that overrides these must call
 * super, or the dialog stays on screen. Subclasses still implement onNext themselves.
 */
package com.altavio.kaclientsixplus.interf;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.altavio.kaclientsixplus.base.BaseApplication;
import com.altavio.kaclientsixplus.util.NetworkUtils;
import com.altavio.kaclientsixplus.util.ToastUtils;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class RxSubscriber<T> extends Subscriber<T> {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;

    public RxSubscriber(Context context) {
        this(context, null, false);
    }

    public RxSubscriber(Context context, Subscriber<?> subscriber) {
        // Passing a subscriber shares its subscription list, so unsubscribing either one
        // unsubscribes both.
        this(context, subscriber, true);
    }


    public RxSubscriber(Context context, Subscriber<?> subscriber, boolean shareSubscriptions) {
        super(subscriber, shareSubscriptions);
        this.mContext = context;
        // The dialog is created at construction, so the given context must be able to show a
        // window.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("加载中...");
    }

    @Override
    public void onStart() {
        super.onStart();
        mProgressDialog.show();
    }

    @Override
    public void onCompleted() {
        mProgressDialog.dismiss();
    }

    @Override
    public void onError(Throwable e) {
        mProgressDialog.dismiss();
        // The connectivity check comes first, so while offline every error, including HTTP and
        // parse failures, shows only the network-unavailable toast.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()))
            ToastUtils.showToast(mContext, "当前网络不可用");
        else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Status codes are grouped by message: 401 and 403 give a no-permission toast, 404 a
            // not-found toast, and 408 and 504 a timeout toast. 500, 502, 503 and any other code,
            // such as 400, fall through to the default internal-server-error toast.
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                    ToastUtils.showToast(mContext, "无访问权限");
                    break;
                case NOT_FOUND:
                    ToastUtils.showToast(mContext, "未找到资源");
                    break;
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                    ToastUtils.showToast(mContext, "连接服务器超时");
                    break;
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ToastUtils.showToast(mContext, "服务器内部错误");
                    break;
            }
        } else if (e instanceof JsonSyntaxException)
            ToastUtils.showToast(mContext, "数据解析异常");
        else
            ToastUtils.showToast(mContext, "服务器繁忙，请稍后再试");
    }
}
