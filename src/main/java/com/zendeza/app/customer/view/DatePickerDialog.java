/*
 * Wraps a DatePicker in an AlertDialog whose positive button reports the picked date to the
 * callback, while the negative button only closes it.
 */
package com.zendeza.app.customer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 选择日期的对话框，点“确定”后把选中的日期交给 OnDateSetListener（月份从 0 开始）。
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    public DatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        mCallBack = callBack;
        mDatePicker = new DatePicker(getContext());
        mDatePicker.init(year, monthOfYear, dayOfMonth, null);
        setView(mDatePicker);
        setButton(BUTTON_POSITIVE, "确定", this);
        // The cast picks the OnClickListener overload, since a bare null would match both
        // setButton variants.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Clearing focus commits any value still being typed into a picker field before the
            // date is read.
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }
}
