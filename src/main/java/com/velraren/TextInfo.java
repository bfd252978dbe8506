/*
 * Holds the full state of one text sticker: position, size, rotation, text, font, colours, alpha
 * levels, shadow, background and text gradient. TextStickerView.getTextInfo fills one from a live
 * sticker and setTextInfo replays it, so an instance acts as a snapshot for copying or restoring a
 * sticker. Values are stored exactly as given, with no range checks.
 */
package com.velraren;

import android.graphics.Color;

public class TextInfo {
    /**
     * Uses a 0–255 scale, since TextStickerView divides it by 255; the default 255 is fully
     * opaque.
     */
    private int bgAlpha = 255;
    /**
     * 0 means no background colour; setTextInfo applies a colour only when this is non-zero.
     */
    private int bgColor = 0;
    /**
     * "0" means no background image; any other value is an asset path that gets tiled.
     */
    private String bgDrawable = "0";
    /**
     * Copied into the sticker's layout params by setTextInfo, and used as the tile size for image
     * backgrounds.
     */
    private int height;
    /**
     * "0" means no gradient; any other value is an asset path used as a text shader.
     */
    private String textGradient = "0";
    /**
     * An asset path passed to Typeface.createFromAsset when the sticker is restored.
     */
    private String fontName = "";
    private float x = 0.0f;
    private float y = 0.0f;
    private float rotation;
    private int shadowColor = 0;
    /**
     * Used directly as the shadow blur radius, so the default 0 draws no shadow.
     */
    private int shadowProgress = 0;
    private String text = "";
    /**
     * Uses a 0–100 scale, unlike bgAlpha, since TextStickerView divides it by 100; the default 100
     * is fully opaque.
     */
    private int textAlpha = 100;
    private int textColor = Color.BLACK;
    private int width;
    private String note = "";

    public int getWidth() {
        return this.width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getHeight() {
        return this.height;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public String getText() {
        return this.text;
    }

    public void setTextGradient(String textGradient) {
        this.textGradient = textGradient;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getTextAlpha() {
        return this.textAlpha;
    }

    public int getShadowProgress() {
        return this.shadowProgress;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public String getBgDrawable() {
        return this.bgDrawable;
    }

    public String getTextGradient() {
        return this.textGradient;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getBgAlpha() {
        return this.bgAlpha;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getRotation() {
        return this.rotation;
    }
}
