/*
 * Maps string resource ids to size strings; LinkedHashMap iterates in the insertion order below.
 */
package com.elvarix.nameart.utility;

import com.elvarix.nameart.R;

import java.util.LinkedHashMap;

public class SizePresets {
    public static String presetVersion = "394";

    public static LinkedHashMap<Integer, String> sizes = new LinkedHashMap<>();

    static {
        // In every entry the last two numbers keep the ratio of the first two, e.g. 1080x1350 with
        // 4x5; story and Snapchat share one value.
        sizes.put(R.string.instagram_square, "1080x1080x1x1");
        sizes.put(R.string.instagram_landscape, "1080x566x540x283");
        sizes.put(R.string.instagram_portrait, "1080x1350x4x5");
        sizes.put(R.string.instagram_story, "1080x1920x9x16");
        sizes.put(R.string.facebook_cover, "820x310x82x31");
        sizes.put(R.string.facebook_post, "1200x630x40x21");
        sizes.put(R.string.twitter_cover, "1500x500x3x1");
        sizes.put(R.string.twitter_post, "880x440x2x1");
        sizes.put(R.string.snapchat_post, "1080x1920x9x16");
    }

}
