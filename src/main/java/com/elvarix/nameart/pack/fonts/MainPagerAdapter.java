/*
 * Supplies the font category pages of a ViewPager. The constructor fixes the page count and
 * titles. getItem maps positions 0 to 8 to fixed fragment types and every higher position to
 * LetterbatFragment, each built with the stored context. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged makes the pager discard its pages and request them again
 * from getItem.
 */
package com.elvarix.nameart.pack.fonts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class MainPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    Context context;
    /**
     * getCount returns this as is. titles needs at least this many entries, since getPageTitle
     * indexes it by position without a check.
     */
    int count;
    String[] titles;

    public MainPagerAdapter(FragmentManager fm, int n,Context context,String[] titles)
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
        // The branch order must follow the order of titles so that each tab label matches its
        // page.
        if (position==0){
            return new AllFontsFragment(context);
        }else if (position==1){
            return new Font3DFragment(context);
        }else if (position==2){
            return new CalligraphyFontFragment(context);
        }
        else if (position==3){
            return new DecorativeFontFragment(context);
        }
        else if (position==4){
            return new CursiveFontFragment(context);
        }
        else if (position==5){
            return new GrungeFragment(context);
        }
        else if (position==6){
            return new BrushedFontFragment(context);
        }
        else if (position==7){
            return new ComicFontFragment(context);
        }
        else if (position==8){
            return new HalloweenFragment(context);
        }else {
            return new LetterbatFragment(context);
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
