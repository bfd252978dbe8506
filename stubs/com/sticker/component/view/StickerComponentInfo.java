// Stand-in for the sticker component library (com.sticker.component.view): the placement and
// content of one image sticker, read by StickerComponentView. Only the members the app calls.
package com.sticker.component.view;

import android.graphics.Bitmap;

public class StickerComponentInfo {
    float posX;
    float posY;
    int width;
    int height;
    float rotation;
    int index;
    Bitmap bitmap;
    String colorType;
    String type;

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
