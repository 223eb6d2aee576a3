package com.jalvara.bhaskar.activity;

import android.support.v4.app.Fragment;

import com.jalvara.bhaskar.R;
import com.jalvara.bhaskar.fragments.BlackEntryFragment;
import com.jalvara.bhaskar.fragments.RationReceiveFragment;

/**
 * Ration info in two tabs: the cards still to be served (a receipt can be made for each) and the
 * pages of what has been received.
 */
public class BlackEntry extends TabsActivity {

    @Override
    protected Fragment[] pages() {
        return new Fragment[] {new BlackEntryFragment(), new RationReceiveFragment()};
    }

    @Override
    protected String[] titles() {
        return new String[] {getString(R.string.tab_to_serve), getString(R.string.tab_received)};
    }
}
