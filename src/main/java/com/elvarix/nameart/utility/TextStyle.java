/*
 * One shared, mutable holder of the current text settings: text, typeface, spacing, shadow,
 * outline and underline flags, shader, mask filter, centre position and an image file. getInstance
 * creates it lazily, and every caller then reads and writes that same object, so a value set on
 * one screen stays until something overwrites it; the class has no reset.
 */
package com.elvarix.nameart.utility;

import android.graphics.MaskFilter;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

public class TextStyle {

    private static TextStyle instance;

    private float lineSpacing;
    private float letterSpacing;
    private int shadowOffset;
    private int shadowRadius;

    private boolean outlined, underlined;
    private int centerY, centerX, shadowColor;
    private boolean shadowEnabled;

    private Shader shader;
    private MaskFilter maskFilter;
    private String colorHex = "#000000";
    private Typeface typeface;
    private File imageFile;

    private String text;
    private ArrayList<String> textLines;


    /**
     * Private, so getInstance is the only way to get one. Numbers start at 0, flags at false, and
     * object fields other than colorHex and textLines at null.
     */
    private TextStyle() {
        maskFilter = null;
        textLines = new ArrayList<>();
    }

    public static TextStyle getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null)
            instance = new TextStyle();
        return instance;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    /**
     * null until setText is called.
     */
    public String getText() {
        return text;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /**
     * null until setTypeface is called; no default typeface is supplied here.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Shader and mask filter are stored as given and both default to null.
     */
    public Shader getShader() {
        return shader;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    /**
     * The flag is kept apart from offset, radius and colour, so those values survive turning the
     * shadow off and on.
     */
    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public File getImageFile() {
        return imageFile;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public boolean isUnderlined() {
        return underlined;
    }
}
