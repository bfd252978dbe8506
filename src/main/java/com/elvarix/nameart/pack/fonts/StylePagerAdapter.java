/*
 * Supplies the background style pages of a ViewPager in the same way as the font pager. Count and
 * titles come from the constructor, positions 0 to 5 map to fixed fragment types, and any higher
 * position maps to NeonFragment. POSITION_NONE from getItemPosition makes notifyDataSetChanged
 * rebuild every page.
 */
package com.elvarix.nameart.pack.fonts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class StylePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    Context context;
    int count;
    /**
     * Must hold at least count entries, because getPageTitle reads titles[position] directly.
     */
    private String titles[];

    public StylePagerAdapter(FragmentManager fm, int n,Context context,String[] titles)
    {
        super(fm);
        this.context=context;
        count = n;
        this.titles=titles;
    }

    // Item position: always -2 (POSITION_NONE) so pages are recreated.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    // Page title.
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position
     */
    @Override
    public Fragment getItem(int position) {
        if (position==0){
            return new AllBackgroundsFragment(context);
        }else if (position==1){
            return new SmokeBackgroundsFragment(context);
        }else if (position==2){
            return new GeometryFragment(context);
        }
        else if (position==3){
            return new LoveFragment(context);
        }
        else if (position==4){
            return new FlowerFragment(context);
        }
        else if (position==5){
            return new PaintFragment(context);
        }
        else {
            return new NeonFragment(context);
        }
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return count;
    }
}
