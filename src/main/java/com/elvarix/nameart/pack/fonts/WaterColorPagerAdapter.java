/*
 * Supplies the watercolor pages of a ViewPager. Count and titles come from the constructor,
 * positions 0 to 2 map to fixed fragments, and any higher position maps to SprayFragment, each
 * given the stored context. Returning POSITION_NONE makes notifyDataSetChanged rebuild all pages.
 */
package com.elvarix.nameart.pack.fonts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class WaterColorPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter{
    Context context;
    int count;
    /**
     * Needs at least count entries, since getPageTitle indexes it without a check.
     */
    String[] titles;

    public WaterColorPagerAdapter(FragmentManager fm, int n,Context context,String[] titles)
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
        // Position 0 is WaterColor3DFragment, so the first title names that page.
        if (position==0){
            return new WaterColor3DFragment(context);
        }else if (position==1){
            return new SmokeFragment(context);
        }else if (position==2){
            return new BrushWaterColorFragment(context);
        }
        else {
            return new SprayFragment(context);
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
