/*
 * Builds an AlertDialog around a text field and a typeface spinner, presets both from configure,
 * and on OK calls the listener with a bitmap of the text, the typed text and the chosen typeface.
 * configure's text and typeface are read when show builds the dialog, and the listener is read
 * when OK is pressed. configure must therefore come before show, and setListener before OK is
 * pressed. The bold flag has no control in the dialog and is set only through configure.
 */
package com.ralretec.nature.photo.frames.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.ralretec.nature.photo.frames.R;
import com.ralretec.nature.photo.frames.callback.BitmapLoadListener;

import java.util.Arrays;
import java.util.List;

/**
 * A dialog to type a text and choose its typeface. OK renders the text onto a bitmap that fits it
 * and hands it to the listener; an empty text hands on null.
 */
public class TextDialogBuilder {

    /** In the order of R.array.font_names. */
    private static final List<Typeface> TYPEFACES = Arrays.asList(
            Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE);
    /**
     * Scaled by display density in render, so at density 3 the text size is 120 px.
     */
    private static final float TEXT_SIZE_DP = 40f;

    private final Context context;
    private boolean bold;
    private String text;
    private Typeface typeface;
    private BitmapLoadListener listener;

    public TextDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Presets the dialog; text and typeface are null for a new text, or the sticker's own when it
     * is edited.
     */
    public TextDialogBuilder configure(boolean bold, String text, Typeface typeface) {
        this.bold = bold;
        this.text = text;
        this.typeface = typeface;
        return this;
    }

    public TextDialogBuilder setListener(BitmapLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        final EditText textInput = view.findViewById(R.id.et_text);
        final Spinner fontSpinner = view.findViewById(R.id.sp_font);
        fontSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.font_names,
                android.R.layout.simple_spinner_dropdown_item));
        textInput.setText(text);
        // A typeface that is not in the list, null included, leaves the spinner on its first
        // entry.
        if (TYPEFACES.contains(typeface)) {
            fontSpinner.setSelection(TYPEFACES.indexOf(typeface));
        }
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = textInput.getText().toString();
                        // The spinner position indexes TYPEFACES directly; for example, position 1
                        // gives Typeface.SERIF.
                        Typeface chosen = TYPEFACES.get(fontSpinner.getSelectedItemPosition());
                        listener.onLoaded(typed.isEmpty() ? null : render(typed, chosen), typed, chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private Bitmap render(String text, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(typeface, bold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(TEXT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLACK);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The width is the measured text advance rounded up, and the height runs from ascent to
        // descent; ascent is negative, so ascent -93 and descent 24 give 117 px.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                metrics.descent - metrics.ascent, Bitmap.Config.ARGB_8888);
        // Placing the baseline at -ascent puts the tops of the tallest glyphs at row 0 and the
        // descenders at the bottom row.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
