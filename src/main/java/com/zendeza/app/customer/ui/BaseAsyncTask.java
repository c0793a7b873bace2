/*
 * Base for background tasks that can show a modal progress dialog while they run. When a context
 * is supplied, onPreExecute shows the dialog with either the given message or a default resource
 * string, and onPostExecute dismisses it. Without a context no dialog is created, and the request
 * method is only stored here for subclasses.
 */
package com.zendeza.app.customer.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.makeapp.android.task.AsyncTask;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.HandlerUtil;
import com.makeapp.javase.lang.StringUtil;

/**
 * <p>
 * Summary: 异步线程基础类
 */
public abstract class BaseAsyncTask<P,R> extends AsyncTask<P, Integer, R> {
    protected Context context;
    protected Dialog dialog;
    private String msg;//等待提示语
    protected String requestMethod;
    /**
     * Defaults to true, so constructors that omit it give a dialog the user can cancel.
     */
    private boolean cancelable = true;//是否可以取消进度条

    protected BaseAsyncTask() {

    }

    protected BaseAsyncTask(Context context) {
        this.context = context;
    }

    protected BaseAsyncTask(Context context, String requestMethod, String msg){
        this.context = context;
        this.requestMethod = requestMethod;
        this.msg = msg;
    }

    protected BaseAsyncTask(Context context, boolean cancelable){
        this.context = context;
        this.cancelable = cancelable;
    }

    protected BaseAsyncTask(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    protected void setRequestMethod(String requestMethod){
        this.requestMethod = requestMethod;
    }

    protected BaseAsyncTask(Context context, String requestMethod, String msg, boolean cancelable) {
        this(context, requestMethod, msg);
        this.cancelable = cancelable;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Tasks built without a context, as with the no-arg and request-method-only constructors,
        // skip the dialog entirely and leave dialog null.
        if (context != null) {

            // An invalid message is replaced by the dialog_waiting resource string and kept in the
            // field.
            if (StringUtil.isInvalid(msg)){
                msg = context.getString(com.zendeza.app.customer.R.string.dialog_waiting);
            }

            dialog = ProgressDialog.show(context,null,msg);//默认不可取消

            if (cancelable){
                dialog.setCancelable(cancelable);
            }
        }
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        DialogUtil.dismiss(dialog);
    }


    @Override
    protected void onTimeout() {
        super.onTimeout();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onException(Throwable e) {
        super.onException(e);
    }


    /**
     * Unlike onPostExecute, this dismisses the given dialog half a second later on the main
     * thread, and only if it is showing at the time of the call; errors from posting are printed
     * and ignored.
     */
    public void dismiss(final Dialog dialog){
        if (dialog!=null && dialog.isShowing()){
            try {
                HandlerUtil.postMainDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                },500);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
