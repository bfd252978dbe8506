/*
 * Keeps a styled text, possibly over several lines, as a box in its own coordinates and places it
 * on screen through one matrix built from a centre, a scale and a rotation. The constructor copies
 * the styling from TextStyle once. setText and setType measure the box again, and onDraw rebuilds
 * the matrix each frame, draws the text through it, then draws the frame and handles in screen
 * space. Touch handling rebuilds the same matrix and its inverse for hit tests, picks a mode on
 * ACTION_DOWN, and applies that mode to the centre, scale or rotation on each ACTION_MOVE until
 * the finger lifts.
 */
package com.elvarix.nameart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.TextStyle;

/**
 * A movable name text drawn on the canvas. It fills its parent and draws the text around a centre
 * point, moved by dragging, scaled and rotated by the corner handle and removed by the delete
 * handle. The styling is taken from the shared TextStyle left by the add-text screen: fill shader,
 * mask filter, shadow (offset, radius and colour kept in opacity, strokeWidth and textAlign),
 * start centre (shadowColor and strokeColor), line and letter spacing, and the solid colour in
 * AppUtils.backgroundColor. Touches outside the text and its handles are left to the views below.
 */
public class TextStickerView extends View {

    /**
     * onEdit fires when a touch lands on the text while the sticker is not in edit mode; onDelete
     * fires only when a touch that began on the delete handle also ends on it.
     */
    public interface TextStickerListener {
        void onDelete();

        void onEdit(TextStickerView textStickerView);
    }

    /**
     * The mode is chosen once on ACTION_DOWN and read by the later MOVE and UP events; MODE_DELETE
     * does nothing during moves and acts only on lift.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;

    /**
     * Carries all the text styling, so its measureText and font metrics size the box and onDraw
     * uses the same values to place each line.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps box coordinates to view coordinates, and inverse maps touches back into the box;
     * updateMatrix rebuilds both from scratch.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final RectF box = new RectF();
    /**
     * In pixels; near() accepts touches up to 1.5 times this from a handle's centre, an area
     * larger than the drawn disc.
     */
    private final float handleRadius = AppUtils.dpToPx(12.0f);
    /**
     * The gap in screen pixels between text and frame; it is divided by scale before mapping so it
     * stays this size at any zoom.
     */
    private final float padding = AppUtils.dpToPx(8.0f);
    /**
     * Empty when no text is set, which gives a zero-size box, so only the frame and handles are
     * drawn in edit mode.
     */
    private String[] lines = new String[0];
    /**
     * Multiplier on the line height for the step between the tops of successive lines; 1 stacks
     * lines with no extra gap.
     */
    private float lineSpacing;
    private float centerX;
    private float centerY;
    /**
     * Once the corner handle is used the scale never drops below 0.2.
     */
    private float scale = 1.0f;
    private float rotation = 0.0f;
    private boolean inEdit;
    private TextStickerListener listener;
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    /**
     * Captured when a rotate gesture starts; each move is worked out against these rather than the
     * previous move, so small errors per event do not build up.
     */
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    /**
     * TextStyle is read only here, so later changes to it do not reach a sticker that already
     * exists.
     */
    public TextStickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TextStyle style = TextStyle.getInstance();
        this.textPaint.setTextSize(AppUtils.dpToPx(40.0f));
        // This colour shows when the style has no shader; with a shader set, Paint takes its
        // colours from the shader and keeps only this colour's alpha.
        this.textPaint.setColor(AppUtils.backgroundColor);
        this.textPaint.setShader(style.getShader());
        this.textPaint.setMaskFilter(style.getMaskFilter());
        if (style.getShadowRadius() > 0) {
            // One offset serves both axes, so the shadow always falls diagonally; a radius of zero
            // or less adds no shadow layer.
            this.textPaint.setShadowLayer(style.getShadowRadius(), style.getShadowOffset(), style.getShadowOffset(), style.getShadowColor());
        }
        this.textPaint.setLetterSpacing(style.getLetterSpacing());
        // A spacing of 0 would draw every line on one baseline, so zero or negative values fall
        // back to 1.
        this.lineSpacing = style.getLineSpacing() > 0 ? style.getLineSpacing() : 1.0f;
        this.centerX = style.getCenterX();
        this.centerY = style.getCenterY();
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStrokeWidth(AppUtils.dpToPx(1.5f));
        // A small black blur around the white frame keeps it visible over light pictures.
        this.framePaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        this.markPaint.setColor(Color.WHITE);
        this.markPaint.setStyle(Paint.Style.STROKE);
        this.markPaint.setStrokeWidth(AppUtils.dpToPx(2.0f));
    }

    public void setText(String text) {
        // String.split drops trailing empty strings, so "A\n" gives one line, while "A\n\nB" keeps
        // an empty middle line that still takes height.
        this.lines = text == null ? new String[0] : text.split("\n");
        measureBox();
        invalidate();
    }

    public void setType(Typeface typeface) {
        // A new typeface changes widths and font metrics, so the box is measured again before the
        // next draw.
        this.textPaint.setTypeface(typeface);
        measureBox();
        invalidate();
    }

    public void setOperationListener(TextStickerListener textStickerListener) {
        this.listener = textStickerListener;
    }

    public void setInEdit(boolean edit) {
        this.inEdit = edit;
        invalidate();
    }

    /** The text box in its own coordinates: the widest line by all lines at the line spacing. */
    private void measureBox() {
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float width = 0.0f;
        for (String line : this.lines) {
            width = Math.max(width, this.textPaint.measureText(line));
        }
        float lineHeight = metrics.descent - metrics.ascent;
        // The last line adds one full line height and each earlier line adds line height times
        // spacing: a 50 px line, 3 lines and spacing 1.5 give 50 + 2 × 75 = 200 px.
        float height = this.lines.length == 0 ? 0.0f : lineHeight + (this.lines.length - 1) * lineHeight * this.lineSpacing;
        this.box.set(0.0f, 0.0f, width, height);
    }

    private void updateMatrix() {
        // The order matters: centring the box on the origin first makes scale and rotation pivot
        // on the text centre. For a 200 × 100 box, scale 2, no rotation and centre (300, 400), box
        // point (0, 0) goes to (−100, −50), then (−200, −100), then (100, 300).
        this.matrix.setTranslate(-this.box.width() / 2.0f, -this.box.height() / 2.0f);
        this.matrix.postScale(this.scale, this.scale);
        this.matrix.postRotate(this.rotation);
        this.matrix.postTranslate(this.centerX, this.centerY);
        // The inverse is kept in step for onText; because scale is at least 0.2, the matrix can
        // always be inverted.
        this.matrix.invert(this.inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a stored centre the text starts in the middle of the view.
        if (oldw == 0 && this.centerX == 0 && this.centerY == 0) {
            this.centerX = w / 2.0f;
            this.centerY = h / 2.0f;
        }
    }

    /** Corner i of the frame (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) on screen. */
    private float[] corner(int i) {
        // Padding is divided by scale so that once the matrix scales it back, the frame sits
        // padding pixels outside the text: at scale 2, a 24 px padding becomes 12 box units, then
        // 24 px again on screen.
        float x = (i == 0 || i == 3) ? this.box.left - this.padding / this.scale : this.box.right + this.padding / this.scale;
        float y = (i < 2) ? this.box.top - this.padding / this.scale : this.box.bottom + this.padding / this.scale;
        float[] point = {x, y};
        this.matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The touch handlers change centre, scale and rotation without updating the matrix, so it
        // is rebuilt before every draw.
        updateMatrix();
        canvas.save();
        canvas.concat(this.matrix);
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        for (int i = 0; i < this.lines.length; i++) {
            // Each line is centred in the box width; a baseline at −ascent puts the first line's
            // top at the box top, and each further line moves down by the step measureBox uses, so
            // the text fills the box exactly.
            float x = (this.box.width() - this.textPaint.measureText(this.lines[i])) / 2.0f;
            canvas.drawText(this.lines[i], x, -metrics.ascent + i * lineHeight * this.lineSpacing, this.textPaint);
        }
        canvas.restore();
        // The frame and handles are drawn after restore, in screen space from mapped corners, so
        // their strokes and sizes do not scale or rotate with the text.
        if (!this.inEdit) {
            return;
        }
        float[] c0 = corner(0), c1 = corner(1), c2 = corner(2), c3 = corner(3);
        canvas.drawLine(c0[0], c0[1], c1[0], c1[1], this.framePaint);
        canvas.drawLine(c1[0], c1[1], c2[0], c2[1], this.framePaint);
        canvas.drawLine(c2[0], c2[1], c3[0], c3[1], this.framePaint);
        canvas.drawLine(c3[0], c3[1], c0[0], c0[1], this.framePaint);
        // Delete handle: a red disc with a cross on the top-left corner.
        float arm = this.handleRadius / 2.0f;
        this.handlePaint.setColor(0xFFE53935);
        canvas.drawCircle(c0[0], c0[1], this.handleRadius, this.handlePaint);
        // Each arm reaches half the handle radius from the corner, so the cross and the ring stay
        // inside the disc.
        canvas.drawLine(c0[0] - arm, c0[1] - arm, c0[0] + arm, c0[1] + arm, this.markPaint);
        canvas.drawLine(c0[0] - arm, c0[1] + arm, c0[0] + arm, c0[1] - arm, this.markPaint);
        // Scale and rotate handle: a blue disc with a ring on the bottom-right corner.
        this.handlePaint.setColor(0xFF1E88E5);
        canvas.drawCircle(c2[0], c2[1], this.handleRadius, this.handlePaint);
        canvas.drawCircle(c2[0], c2[1], arm, this.markPaint);
    }

    private boolean near(float[] point, float x, float y) {
        return Math.hypot(point[0] - x, point[1] - y) <= this.handleRadius * 1.5f;
    }

    private boolean onText(float x, float y) {
        float[] point = {x, y};
        // Mapping the touch back through the inverse tests it against the unrotated box, so a
        // rotated sticker is hit only inside its drawn frame.
        this.inverse.mapPoints(point);
        float pad = this.padding / this.scale;
        return point[0] >= this.box.left - pad && point[0] <= this.box.right + pad
                && point[1] >= this.box.top - pad && point[1] <= this.box.bottom + pad;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Rebuilt here so the hit tests see the current centre, scale and rotation even
                // when no draw has run since they changed.
                updateMatrix();
                // The handles respond only in edit mode, and the delete handle is tested first, so
                // it wins when small text puts both handles within reach.
                if (this.inEdit && near(corner(0), x, y)) {
                    this.mode = MODE_DELETE;
                } else if (this.inEdit && near(corner(2), x, y)) {
                    this.mode = MODE_ROTATE;
                    // Distance and angle are taken from the centre, not from the handle: a start
                    // 100 px away at 30° that moves to 150 px at 75° gives startScale × 1.5 and
                    // startRotation + 45.
                    this.startDistance = (float) Math.hypot(x - this.centerX, y - this.centerY);
                    this.startAngle = (float) Math.toDegrees(Math.atan2(y - this.centerY, x - this.centerX));
                    this.startScale = this.scale;
                    this.startRotation = this.rotation;
                } else if (onText(x, y)) {
                    this.mode = MODE_MOVE;
                    // A touch on the text outside edit mode still sets MODE_MOVE, so the gesture
                    // that asks for edit can also drag the sticker.
                    if (!this.inEdit && this.listener != null) {
                        this.listener.onEdit(this);
                    }
                } else {
                    this.mode = MODE_NONE;
                    // Returning false on ACTION_DOWN means no more events of this gesture arrive,
                    // so the touch passes to the views below.
                    return false;
                }
                this.lastX = x;
                this.lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MODE_MOVE) {
                    // The centre moves by the change since the previous event, then lastX and
                    // lastY advance, so the text follows the finger step by step.
                    this.centerX += x - this.lastX;
                    this.centerY += y - this.lastY;
                    this.lastX = x;
                    this.lastY = y;
                    invalidate();
                } else if (this.mode == MODE_ROTATE && this.startDistance > 0) {
                    float distance = (float) Math.hypot(x - this.centerX, y - this.centerY);
                    float angle = (float) Math.toDegrees(Math.atan2(y - this.centerY, x - this.centerX));
                    // Scale has a floor of 0.2 and no ceiling. When the finger crosses to the left
                    // of the centre, atan2 jumps by 360°, which turns the rotation by a full turn
                    // and draws the same.
                    this.scale = Math.max(0.2f, this.startScale * distance / this.startDistance);
                    this.rotation = this.startRotation + angle - this.startAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                updateMatrix();
                // The lift must also be near the handle, so sliding off it before lifting drops
                // the delete; the matrix is rebuilt first for the same reason as on ACTION_DOWN.
                if (this.mode == MODE_DELETE && near(corner(0), x, y) && this.listener != null) {
                    this.listener.onDelete();
                }
                this.mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only ends the mode, and a pending delete is dropped.
                this.mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }
}
