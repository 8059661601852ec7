/*
 * Builds a tabbed settings screen. onCreate fills a list of (tab title, fragment class name)
 * pairs, adds one tab per pair, and hands the same list to PageAdapter, which creates each page's
 * fragment from its class name. Two listeners keep the selected tab and the visible page in step
 * in both directions, and the back view closes the activity.
 */
package com.sensetime.liveness.sample.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.module.setting.SettingColorFragment;
import com.sensetime.liveness.sample.module.setting.SettingDefakeFragment;
import com.sensetime.liveness.sample.module.setting.SettingMotionsFragment;
import com.sensetime.liveness.sample.module.setting.SettingOnlineFragment;
import com.sensetime.liveness.sample.module.setting.SettingThresholdsFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends FragmentActivity {

    /**
     * Shared by the tab strip and PageAdapter, so a pair's index is both its tab position and its
     * page position; adding or reordering entries moves both together.
     */
    public List<Pair<String, String>> fragmentArray;

    public static void start(Context from) {
        Intent intent = new Intent(from, SettingsActivity.class);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The order of these adds sets both tab order and page order: pair.first becomes the tab
        // title, and pair.second is the class that getItem instantiates.
        fragmentArray = new ArrayList<>();
        fragmentArray.add(new Pair<>("Motion", SettingMotionsFragment.class.getName()));
        fragmentArray.add(new Pair<>("Online", SettingOnlineFragment.class.getName()));
        fragmentArray.add(new Pair<>("Defake", SettingDefakeFragment.class.getName()));
        fragmentArray.add(new Pair<>("Color", SettingColorFragment.class.getName()));
        fragmentArray.add(new Pair<>("Quality", SettingThresholdsFragment.class.getName()));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        for (Pair<String, String> pair : fragmentArray) {
            tabLayout.addTab(tabLayout.newTab().setText(pair.first));
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PageAdapter(this, getSupportFragmentManager(), fragmentArray));
        // Swiping pages moves the selected tab, and the tab listener below does the reverse by
        // setting the current page to the tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
    }

    /**
     * Serves pages from the shared list. The page count is the list size, and each page is built
     * by reflection from the stored class name with no arguments.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        public List<Pair<String, String>> fragments;

        public Context context;

        public PageAdapter(Context context, FragmentManager fm, List<Pair<String, String>> fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment.instantiate needs the named class to have a public no-argument constructor.
            // FragmentPagerAdapter only calls getItem when the manager does not already hold the
            // fragment for that position.
            return Fragment.instantiate(context, fragments.get(position).second, null);
        }
    }
}
