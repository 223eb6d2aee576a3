/*
 * A spinner whose adapter holds a single entry: the ticked item names joined by ", ", rebuilt on
 * every change. Tapping opens a multi-choice dialog over the items, and each tick updates the
 * selection array at once. OK reports the ticked indices and names, in item order, to the listener
 * if one is set. setItems clears all ticks, so call it before setSelection.
 */
package com.jalvara.bhaskar.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose dialog ticks several items. The closed spinner shows the ticked items joined by
 * ", "; OK hands the ticked indices and names to the listener.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface OnMultipleItemsSelectedListener {
        void selectedIndices(List<Integer> indices);

        void selectedStrings(List<String> strings);
    }

    /**
     * Index-aligned with selection; both start empty, so before setItems the spinner shows an
     * empty string.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private final ArrayAdapter<String> adapter;
    private OnMultipleItemsSelectedListener listener;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public void setItems(String[] items) {
        this.items = items;
        selection = new boolean[items.length];
        showSelection();
    }

    /**
     * Clears earlier ticks and sets only the given ones; an index outside items throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSelection(int[] selectedIndices) {
        selection = new boolean[items.length];
        for (int index : selectedIndices) {
            selection[index] = true;
        }
        showSelection();
    }

    public void setListener(OnMultipleItemsSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Example: items {A, B, C} with A and C ticked gives "A, C"; with none ticked it gives "".
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Runs on each tick in the dialog, so the closed spinner's text follows the ticks before
        // OK is pressed.
        selection[which] = isChecked;
        showSelection();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection.clone(), this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) return;
                        List<Integer> indices = new ArrayList<Integer>();
                        List<String> strings = new ArrayList<String>();
                        for (int i = 0; i < items.length; i++) {
                            if (selection[i]) {
                                indices.add(i);
                                strings.add(items[i]);
                            }
                        }
                        listener.selectedIndices(indices);
                        listener.selectedStrings(strings);
                    }
                })
                .show();
        // Returning true marks the click as handled without calling the default, so the spinner's
        // own dropdown never opens.
        return true;
    }

    private void showSelection() {
        adapter.clear();
        adapter.add(getSelectedItemsAsString());
    }
}
