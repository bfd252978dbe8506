/*
 * Lets the user pick an image size, either from a list of presets or through a custom width and
 * height dialog, then opens SENAPhotoEditorActivity with that size and its reduced aspect ratio.
 * The dialog's four step buttons share onTouch, which nudges a dimension by one while a finger
 * moves on a button and, when a touch starts, re-reads both text fields and clamps them to 50
 * through 5000. The fields customWidth and customHeight are shared between onTouch, the dialog's
 * Done handler and validateDimension, which needs callers to store the parsed value first.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvarix.nameart.adapters.SizeOptionsAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DisplayHelper;
import com.elvarix.nameart.utility.SizePresets;

import java.math.BigInteger;
import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class SENASizeOptionsActivity extends AppCompatActivity implements View.OnTouchListener {
    // Views of the custom size dialog; they are bound anew each time showCustomSizeDialog inflates
    // it, and onTouch reads them.
    private View customDialogView;
    private EditText heightEdit;
    private EditText widthEdit;
    private ImageView decreaseWidthButton;
    private ImageView increaseWidthButton;
    private ImageView decreaseHeightButton;
    private ImageView increaseHeightButton;

    private SizeOptionsAdapter sizeAdapter;
    private RecyclerView sizeRecyclerView;
    // Filled from the keys of SizePresets.sizes in setupSizeList and handed to SizeOptionsAdapter.
    private ArrayList<Integer> sizePresets = new ArrayList();
    // Current custom dimensions; the dialog replaces these defaults with values taken from the
    // display size.
    private int customWidth = 50;
    private int customHeight = 50;

    // Clamps a dimension to 50 through 5000 and shows a toast when it clamps, e.g. 20 gives 50 and
    // 6000 gives 5000. In range it returns the stored customWidth or customHeight rather than the
    // argument, so callers store the parsed value in that field first. The type is compared by
    // reference with the literal "Width"; callers pass literals, which Java interns, so the
    // comparison matches.
    private int validateDimension(int dimension, String type) {
        if (dimension < 50) {
            Toast.makeText(this, "Minimum " + type + " 50", Toast.LENGTH_SHORT).show();
            return 50;
        } else if (dimension <= 5000) {
            return type == "Width" ? this.customWidth : this.customHeight;
        } else {
            Toast.makeText(this, "Maximum " + type + " 5000", Toast.LENGTH_SHORT).show();
            return 5000;
        }
    }

    // Builds the preset list from the keys of SizePresets.sizes in that map's iteration order and
    // shows it vertically through SizeOptionsAdapter.
    private void setupSizeList() {
        this.sizePresets.addAll(SizePresets.sizes.keySet());
        this.sizeAdapter = new SizeOptionsAdapter(this, this.sizePresets);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        this.sizeRecyclerView = (RecyclerView) findViewById(R.id.rv_size_options);
        this.sizeRecyclerView.setLayoutManager(llm);
        this.sizeRecyclerView.setAdapter(this.sizeAdapter);
    }


    // Each call inflates a fresh dialog view and rebinds the fields above to it. The starting
    // width is the first entry from DisplayHelper.getDisplaySize and the starting height is half
    // the second, e.g. a second entry of 1920 gives 960.
    private void showCustomSizeDialog() {
        this.customDialogView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.custom_size_dialog, (ViewGroup) findViewById(R.id.root));
        this.widthEdit = (EditText) this.customDialogView.findViewById(R.id.et_width);
        this.heightEdit = (EditText) this.customDialogView.findViewById(R.id.et_height);
        this.decreaseWidthButton = (ImageView) this.customDialogView.findViewById(R.id.iv_decrease_width);
        this.increaseWidthButton = (ImageView) this.customDialogView.findViewById(R.id.iv_increase_width);
        this.decreaseHeightButton = (ImageView) this.customDialogView.findViewById(R.id.iv_decrease_height);
        this.increaseHeightButton = (ImageView) this.customDialogView.findViewById(R.id.iv_increase_height);
        this.customWidth = DisplayHelper.getDisplaySize(this).get(0).intValue();
        this.customHeight = DisplayHelper.getDisplaySize(this).get(1).intValue() / 2;
        this.widthEdit.setText(this.customWidth + "");
        this.heightEdit.setText(this.customHeight + "");
        this.decreaseWidthButton.setOnTouchListener(this);
        this.increaseWidthButton.setOnTouchListener(this);
        this.decreaseHeightButton.setOnTouchListener(this);
        this.increaseHeightButton.setOnTouchListener(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.custom_size));
        alert.setView(this.customDialogView);
        alert.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(R.string.DONE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field stops here with a toast, and the dialog still closes without
                // opening the editor.
                if (SENASizeOptionsActivity.this.widthEdit.getText().toString().isEmpty()) {
                    Toast.makeText(SENASizeOptionsActivity.this, "Width Required", Toast.LENGTH_SHORT).show();
                } else if (SENASizeOptionsActivity.this.heightEdit.getText().toString().isEmpty()) {
                    Toast.makeText(SENASizeOptionsActivity.this, "Height Required", Toast.LENGTH_SHORT).show();
                } else {
                    SENASizeOptionsActivity.this.customWidth = Integer.parseInt(SENASizeOptionsActivity.this.widthEdit.getText().toString());
                    SENASizeOptionsActivity.this.customHeight = Integer.parseInt(SENASizeOptionsActivity.this.heightEdit.getText().toString());
                    // The parsed values are stored in the fields before clamping, as
                    // validateDimension requires.
                    SENASizeOptionsActivity.this.customWidth = SENASizeOptionsActivity.this.validateDimension(SENASizeOptionsActivity.this.customWidth, "Width");
                    SENASizeOptionsActivity.this.customHeight = SENASizeOptionsActivity.this.validateDimension(SENASizeOptionsActivity.this.customHeight, "Height");
                    // Dividing by the greatest common divisor gives the reduced ratio, e.g. 1080
                    // by 960 has gcd 120 and gives 9:8.
                    int gcd = SENASizeOptionsActivity.gcd(SENASizeOptionsActivity.this.customWidth, SENASizeOptionsActivity.this.customHeight);
                    SENASizeOptionsActivity.this.openEditor(1, SENASizeOptionsActivity.this.customWidth, SENASizeOptionsActivity.this.customHeight, SENASizeOptionsActivity.this.customWidth / gcd, SENASizeOptionsActivity.this.customHeight / gcd);
                    dialog.dismiss();
                }
            }
        });
        alert.show();
    }

    // Uses BigInteger's gcd; both inputs are already clamped to 50 through 5000 here, so the
    // result is positive and fits an int.
    private static int gcd(int a, int b) {
        return BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).intValue();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Passes the size and ratio as extras and finishes this screen, so going back from the editor
    // skips it; socialPos is sent one lower, so the dialog's 1 arrives as 0.
    public void openEditor(int socialPos, int width, int height, int ratioW, int ratioH) {
        Intent editorIntent = new Intent(this, SENAPhotoEditorActivity.class);
        editorIntent.putExtra("width", width);
        editorIntent.putExtra("height", height);
        editorIntent.putExtra("ratioW", ratioW);
        editorIntent.putExtra("ratioH", ratioH);
        editorIntent.putExtra("socialPos", socialPos - 1);
        startActivity(editorIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_size_options);
        // A touch outside the window doesn't close the screen.
        setFinishOnTouchOutside(false);
        setupSizeList();
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENASizeOptionsActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ivbtn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENASizeOptionsActivity.this.showCustomSizeDialog();
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, relativeLayout, 0);
    }

    // Registered on the four step buttons only. Every path returns true, so this listener consumes
    // each touch.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Every action but ACTION_DOWN returns true from the switches below. So only ACTION_DOWN reaches
        // the parse-and-clamp block, and a step on ACTION_MOVE returns right after rewriting its field.
        if (action != MotionEvent.ACTION_DOWN) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Steps the touched dimension by one; a button whose value is out of range falls through to the next case.
                    switch (view.getId()) {
                        case R.id.iv_decrease_height:
                            // Steps only from an in-range value and undoes a step that would leave
                            // 50 through 5000, e.g. a height of 50 decreases to 49 and is put back
                            // to 50.
                            if (this.customHeight >= 50 && this.customHeight <= 5000) {
                                this.customHeight--;
                                if (this.customHeight < 50) {
                                    this.customHeight++;
                                }
                                this.heightEdit.setText(this.customHeight + "");
                                break;
                            }
                        case R.id.iv_decrease_width:
                            if (this.customWidth >= 50 && this.customWidth <= 5000) {
                                this.customWidth--;
                                if (this.customWidth < 50) {
                                    this.customWidth++;
                                }
                                this.widthEdit.setText(this.customWidth + "");
                                break;
                            }
                        case R.id.iv_increase_height:
                            if (this.customHeight >= 50 && this.customHeight <= 5000) {
                                this.customHeight++;
                                // Same at the top end: a height of 5000 steps to 5001 and is put
                                // back to 5000.
                                if (this.customHeight > 5000) {
                                    this.customHeight--;
                                }
                                this.heightEdit.setText(this.customHeight + "");
                                break;
                            }
                        case R.id.iv_increase_width:
                            if (this.customWidth >= 50 && this.customWidth <= 5000) {
                                this.customWidth++;
                                if (this.customWidth > 5000) {
                                    this.customWidth--;
                                }
                                this.widthEdit.setText(this.customWidth + "");
                                break;
                            }
                        default:
                            return true;
                    }
                default:
                    return true;
            }
        }
        // Reached on ACTION_DOWN, where the keyboard is hidden and both fields are read before any
        // step, so typed values become the base for stepping.
        hideKeyboard();
        if (!this.widthEdit.getText().toString().isEmpty()) {
            this.customWidth = Integer.parseInt(this.widthEdit.getText().toString());
        }
        if (!this.heightEdit.getText().toString().isEmpty()) {
            this.customHeight = Integer.parseInt(this.heightEdit.getText().toString());
        }
        // The width is parsed again, clamped and written back, e.g. a typed 30 shows as 50 after a
        // toast.
        if (!this.widthEdit.getText().toString().isEmpty()) {
            this.customWidth = validateDimension(Integer.parseInt(this.widthEdit.getText().toString()), "Width");
            this.widthEdit.setText(this.customWidth + "");
        }
        // An empty height field leaves customHeight unchanged.
        if (this.heightEdit.getText().toString().isEmpty()) {
            return true;
        }
        this.customHeight = validateDimension(Integer.parseInt(this.heightEdit.getText().toString()), "Height");
        this.heightEdit.setText(this.customHeight + "");
        return true;
    }
}
