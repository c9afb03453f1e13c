/*
 * Shows two swipeable pages under a tab strip. Position 0 is a FragmentRequest and every other
 * position is a FragmentHistory. The TabLayout reads the page count and tab labels from the
 * pager's adapter, so the length of TITLES alone decides how many pages exist.
 */
package com.quarotec.nana.quarotec_driver;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The driver's home: the request tab, then the history tab.
 */
public class ActivityDashboard extends AppCompatActivity {
    /**
     * Its order must match getItem: index 0 labels the request page and index 1 labels the history
     * page.
     */
    private static final String[] TITLES = {"Order", "Riwayat"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields a history page. FragmentPagerAdapter calls this
                // only when its fragment manager holds no fragment for that position.
                return position == 0 ? new FragmentRequest() : new FragmentHistory();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
