/*
 * Edits the watermark's text, text color, font, shadow and corner position against a live preview
 * TextView. onCreate loads each value from SharedPreferences into fields and applies it to the
 * preview. Each listener then updates one field and re-applies it. Nothing is saved until done is
 * tapped, which commits every field at once; back closes without saving. Font tabs name both an
 * asset folder and a storage folder, and loadFonts merges the two. applyFont sets both the preview
 * typeface and the path that done saves.
 */
package com.elvarix.nameart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarix.nameart.adapters.FontAdapter;
import com.elvarix.nameart.pack.SENAFontPackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.view.ColorPickerSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SENAWatermarkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shadow offsets in pixels; the offset seek bars show them shifted by +5, so progress 0 means
     * an offset of -5.
     */
    int shadowDx=5;
    int shadowDy=5,shadowColor=Color.BLACK;;
    TextView previewText;
    EditText editText;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageButton btnFont,btnShadow;
    String fontPath;
    /**
     * 1 means the shadow is on and 0 means off, stored as an int under "shadow".
     */
    int shadowEnabled=0;
    int textColor=Color.BLACK;
    SeekBar seekBarX,seekBarY;
    /**
     * Kept in a field so the choice callback can dismiss the dialog.
     */
    AlertDialog positionDialog=null;
    /**
     * Index into the four labels of showPositionDialog: 0 Left-Top, 1 Right-Top, 2 Left-Bottom, 3
     * Right-Bottom.
     */
    int watermarkPosition=0;

    SwitchCompat switchCompat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);


        prefs = getSharedPreferences(Brushes.prefKey, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        previewText = (TextView) findViewById(R.id.tv_preview);
        editText = (EditText) findViewById(R.id.edittext);
        previewText.setText(prefs.getString("wmstring", "Water Mark"));
        textColor=prefs.getInt("wmstringcolor",Color.BLACK);
        previewText.setTextColor(textColor);

        fontPath=prefs.getString("wmstringfont","Fonts/All/all1.otf");


        try {
            Typeface typeface;
            // Paths that contain the storage path are font-pack files; anything else is read as an
            // asset name. If loading fails, only the stack trace is printed, the preview keeps its
            // default typeface, and fontPath still holds the stored value, which done saves again.
            if(fontPath.contains(AppUtils.storagePath)) {
                typeface=Typeface.createFromFile(new File(fontPath));
            }
            else {
                typeface = Typeface.createFromAsset(getAssets(), fontPath);
            }
            previewText.setTypeface(typeface);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        shadowDx=prefs.getInt("dx",5);
        shadowDy=prefs.getInt("dy",5);
        shadowColor=prefs.getInt("shadowcolor",Color.BLACK);

        switchCompat=(SwitchCompat)findViewById(R.id.switch_shadow);
        shadowEnabled=prefs.getInt("shadow",0);
        if(shadowEnabled==1) {
            // Radius 1.5 draws the shadow; radius 0 removes the shadow layer, so the stored
            // offsets and color are kept for later use.
            previewText.setShadowLayer(1.5f, shadowDx, shadowDy, shadowColor);
            switchCompat.setChecked(true);
        }

        else {
            switchCompat.setChecked(false);
            previewText.setShadowLayer(0,0,0, shadowColor);
        }



        //watermark position
        watermarkPosition=prefs.getInt("watermarkpos",3);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Toggling leaves dx, dy and the color untouched, so turning the shadow back on
                // restores them.
                if(isChecked)
                {
                    shadowEnabled=1;
                    previewText.setShadowLayer(1.5f,shadowDx,shadowDy,shadowColor);
                }
                else {
                    shadowEnabled=0;
                    previewText.setShadowLayer(0,0,0,shadowColor);
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The edit box starts empty, so the stored text stays in the preview until the
                // user types; the first keystroke replaces it with the edit box's contents.
                previewText.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ColorPickerSeekBar colorpicker=(ColorPickerSeekBar)findViewById(R.id.colorpicker);
        colorpicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                // Programmatic color changes are ignored; only drags by the user count.
                if (!fromUser) {
                    return;
                }

                // While the shadow is off, picked colors are dropped rather than stored.
                if(shadowEnabled==1) {
                    shadowColor = color;
                    previewText.setShadowLayer(1.5f, shadowDx, shadowDy, shadowColor);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ColorPickerSeekBar textcolorbar=(ColorPickerSeekBar)findViewById(R.id.colorpickerfont);
        textcolorbar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                if (!fromUser) {
                    return;
                }
                textColor=color;
                previewText.setTextColor(textColor);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        seekBarX=(SeekBar)findViewById(R.id.seekbar_x);
        seekBarY=(SeekBar)findViewById(R.id.seekbar_y);
        // Set before the listeners are attached, so this does not write back into the fields. For
        // example, a stored dx of 5 gives progress 10; dragging to 3 then gives dx -2.
        seekBarX.setProgress(shadowDx+5);
        seekBarY.setProgress(shadowDy+5);

        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the shadow is off, slider moves are not recorded, so the offset keeps its
                // previous value.
                if(shadowEnabled==1) {
                    shadowDx=progress-5;
                    previewText.setShadowLayer(1.5f, shadowDx, shadowDy, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(shadowEnabled==1) {
                    shadowDy=progress-5;
                    previewText.setShadowLayer(1.5f, shadowDx, shadowDy, shadowColor);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        btnFont=(ImageButton)findViewById(R.id.btn_font);
        btnFont.setOnClickListener(this);
        btnShadow=(ImageButton)findViewById(R.id.btn_shadow);
        btnShadow.setOnClickListener(this);

        findViewById(R.id.tv_wposition).setOnClickListener(this);
        findViewById(R.id.ivbtn_done).setOnClickListener(this);
        findViewById(R.id.ivbtn_back).setOnClickListener(this);

        initTabs();



        // opens the font pack screen
        (findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Started for a result with request code 28.
                startActivityForResult(new Intent(SENAWatermarkActivity.this, SENAFontPackActivity.class), 28);
            }
        });
    }

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Existing tabs are cleared so that calling this again from the font button does not
        // duplicate them.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        String[] tabs = getResources().getStringArray(R.array.Fonts_tabmenu);
        if (tabs.length > 0) {
            for (String tab : tabs) {
                tabLayout.addTab(tabLayout.newTab().setText(tab.toString()));
            }
        }
        // Requires the tab array to be non-empty. Adding the first tab selects it before the
        // listener is attached, so this explicit call is the only load of that tab.
        loadFonts(tabs[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's label is used directly as the folder name under Fonts/.
                loadFonts(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns null, not an empty list, when the folder is empty, missing or cannot be listed;
     * loadFonts handles null.
     */
    private ArrayList<String> listAssetFonts(String folder) {
        ArrayList<String> list = new ArrayList<>();
        String[] files = null;
        try {
            files = getAssets().list(folder);
            if (files != null && files.length > 0) {
                Collections.addAll(list, files);
            } else return null;
        } catch (IOException e) {
            return null;
        }
        return list;
    }



    public void showPositionDialog()
    {
        CharSequence[] list={"Left-Top","Right-Top","Left-Bottom","Right-Bottom"};
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(SENAWatermarkActivity.this);
        builder.setTitle("Choose Watermark position to photo");
        // The saved position is pre-checked. A choice takes effect in the field at once and closes
        // the dialog, but it is only persisted by done.
        builder.setSingleChoiceItems(list, watermarkPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                watermarkPosition=which;
                positionDialog.dismiss();
            }
        });




        positionDialog= builder.create();
        positionDialog.show();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_font:
                // Font mode shows the tabs, the font list and the text color picker, hides the
                // shadow panel, and swaps the two button icons. Re-running initTabs reloads the
                // first tab.
                findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
                findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
                findViewById(R.id.colorpickerfont).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_shadow).setVisibility(View.GONE);
                btnFont.setImageResource(R.drawable.ic_font_unpress);
                btnShadow.setImageResource(R.drawable.ic_shadow_press);

                initTabs();
                break;
            case R.id.btn_shadow:
                findViewById(R.id.rl_tabs).setVisibility(View.GONE);
                findViewById(R.id.recyclerview).setVisibility(View.GONE);
                findViewById(R.id.colorpickerfont).setVisibility(View.GONE);
                findViewById(R.id.ll_shadow).setVisibility(View.VISIBLE);
                btnFont.setImageResource(R.drawable.ic_font_press);
                btnShadow.setImageResource(R.drawable.ic_shadow_unpress);
                break;
            case R.id.tv_wposition:
                showPositionDialog();
                break;
            case R.id.ivbtn_done:
                // Also marks the watermark as enabled. commit writes synchronously, so the values
                // are stored before the activity finishes.
                prefsEditor.putInt("watermark", 1);
                prefsEditor.putInt("shadow",shadowEnabled);
                prefsEditor.putInt("shadowcolor",shadowColor);
                prefsEditor.putInt("dx",shadowDx);
                prefsEditor.putInt("dy",shadowDy);
                prefsEditor.putInt("wmstringcolor",textColor);
                prefsEditor.putString("wmstringfont",fontPath);
                // Appending "" turns the preview's CharSequence into a String.
                prefsEditor.putString("wmstring",previewText.getText()+"");
                prefsEditor.putInt("watermarkpos",watermarkPosition);
                prefsEditor.commit();
                setResult(RESULT_OK);
                // falls through to close the screen
            case R.id.ivbtn_back:
                // Reached both by back and, through the fall-through, by done.
                finish();
            default:
                break;
        }
    }

    /**
     * Assets from the tab's folder come first, then every .ttf or .otf the font pack saved under
     * the storage Fonts/<tab> folder, listed by full path.
     */
    protected void loadFonts(String assetPath) {

        // A new adapter is built on every tab change and receives the tab name.
        FontAdapter fontAdapter  = new FontAdapter(this, assetPath);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(fontAdapter);

        // May be null; the list is then created only when a storage font is found.
        ArrayList<String> fonts = listAssetFonts("Fonts/" + assetPath);

        // The path is built by plain concatenation, so it relies on storagePath ending with a
        // separator.
        String storageFolder=AppUtils.storagePath+"Fonts/"+assetPath;
        File file=new File(storageFolder);

        if(file.exists()) {
            String files[] = new File(storageFolder).list();

            if(files!=null) {
                for (int i = 0; i < files.length; i++) {
                    // The suffix check is case-sensitive, so "a.otf" is listed but "A.OTF" is not.
                    if (files[i].endsWith(".ttf") || files[i].endsWith(".otf")) {
                        if (fonts == null) {
                            fonts = new ArrayList<>();
                        }
                        // Full paths contain storagePath, which is how applyFont and onCreate tell
                        // these fonts apart from asset fonts.
                        fonts.add(storageFolder + "/" + files[i]);
                    }
                }
            }
        }

        // When neither source has fonts, setItems is not called and the adapter is left as it was
        // constructed.
        if (fonts != null) {
            fontAdapter.setItems(fonts);
        }
    }


    public void applyFont(String fontName) {

        Typeface typeface;
        // Uses the same storage-path test as onCreate, but nothing is caught here, so a failed
        // load throws before fontPath or the preview changes.
        if(fontName.contains(AppUtils.storagePath)) {
            typeface=Typeface.createFromFile(new File(fontName));
        }
        else {
            typeface = Typeface.createFromAsset(getAssets(), fontName);
        }

        fontPath=fontName;
        previewText.setTypeface(typeface);

    }

}
