/*
 * In-place helpers for RectF: scaling about its centre and moving it so its centre turns about a
 * point.
 */
package com.elvarix.nameart.utility;

import android.graphics.RectF;

public class RectUtils {

    ////////////////////////////////////////////
    // scaleRect
    ////////////////////////////////////////////
    public static void scaleRect(RectF rect, float scale) {

        float width = rect.width();
        float height = rect.height();

        // Half the growth goes to each side, keeping the centre: 0,0,100,50 with scale 2 becomes
        // -50,-25,150,75.
        float deltaX = (width * scale - width) / 2;
        float deltaY = (height * scale - height) / 2;

        rect.left = rect.left - deltaX;
        rect.top = rect.top - deltaY;

        rect.right = rect.right + deltaX;
        rect.bottom = rect.bottom + deltaY;
    }

    ////////////////////////////////////////////
    // rotateRect
    ////////////////////////////////////////////
    public static void rotateRect(RectF rect, float originX, float originY, float degrees) {

        float cx0 = rect.centerX();
        float cy0 = rect.centerY();

        float s = (float) Math.sin(Math.toRadians(degrees));
        float c = (float) Math.cos(Math.toRadians(degrees));

        // Only the centre rotates; size and axis alignment stay. With Android's downward y,
        // positive degrees turn clockwise on screen: centre (10,0) turned 90 about (0,0) lands at
        // (0,10).
        float cx = c * (cx0 - originX) - s * (cy0 - originY) + originX;
        float cy = s * (cx0 - originX) + c * (cy0 - originY) + originY;

        float deltaX = cx - cx0;
        float deltaY = cy - cy0;

        rect.offset(deltaX, deltaY);
    }

}
