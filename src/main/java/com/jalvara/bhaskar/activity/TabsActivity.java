/*
 * Base for tab screens: subclasses supply the page fragments and their titles, and onCreate wires
 * them into a ViewPager behind a TabLayout under the toolbar. Each page's title sits at the same
 * index as its fragment. The up arrow finishes the screen.
 */
package com.jalvara.bhaskar.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalvara.bhaskar.R;

/**
 * A screen of tabs under a toolbar, one page a tab, as MainActivity shows its own.
 */
public abstract class TabsActivity extends AppCompatActivity {

    /**
     * Called once per onCreate; the returned array must match titles() in length and order.
     */
    protected abstract Fragment[] pages();

    protected abstract String[] titles();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept in final locals so the adapter hands out these same fragment instances rather than
        // calling pages() again for each getItem.
        final Fragment[] pages = pages();
        final String[] titles = titles();
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A titles array shorter than pages throws ArrayIndexOutOfBoundsException here.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
