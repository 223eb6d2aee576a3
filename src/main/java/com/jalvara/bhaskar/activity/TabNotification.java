package com.jalvara.bhaskar.activity;

import android.support.v4.app.Fragment;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.fragments.PendingNotifyFragment;
import com.jalvara.bhaskar.fragments.SolvedNotifyFragment;

/**
 * The edit requests sent for the shop's cards, in two tabs: pending and solved.
 */
public class TabNotification extends TabsActivity {

    @Override
    protected Fragment[] pages() {
        return new Fragment[] {new PendingNotifyFragment(), new SolvedNotifyFragment()};
    }

    @Override
    protected String[] titles() {
        return new String[] {getString(R.string.tab_pending), getString(R.string.tab_solved)};
    }
}
