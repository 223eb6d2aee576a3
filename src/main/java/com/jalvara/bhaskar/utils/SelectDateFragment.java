package com.jalvara.bhaskar.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opened on the date given in the arguments "year", "month" (0-based) and
 * "day"; the picked date goes to the listener set with setCallBack.
 */
public class SelectDateFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), onDateSet,
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
