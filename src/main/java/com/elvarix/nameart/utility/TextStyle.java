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
    private int opacity;
    private int strokeWidth;

    private boolean outlined, underlined;
    private int strokeColor, shadowColor, textAlign;
    private boolean shadowEnabled;

    private Shader shader;
    private MaskFilter maskFilter;
    private String colorHex = "#000000";
    private Typeface typeface;
    private File imageFile;

    private String text;
    private ArrayList<String> textLines;


    private TextStyle() {
        maskFilter = null;
        textLines = new ArrayList<>();
    }

    public static TextStyle getInstance() {
        if (instance == null)
            instance = new TextStyle();
        return instance;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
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

    public String getText() {
        return text;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public Shader getShader() {
        return shader;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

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
