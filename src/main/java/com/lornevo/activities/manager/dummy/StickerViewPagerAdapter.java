package com.lornevo.activities.manager.dummy;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The sticker shop's category pages; each page's tab shows the title at the same index.
 */
public class StickerViewPagerAdapter extends FragmentPagerAdapter {

    private final List<String> mTitleList;
    private final List<Fragment> mFragments;

    public StickerViewPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitleList = titleList;
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }
}
