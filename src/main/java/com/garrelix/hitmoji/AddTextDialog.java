package com.garrelix.hitmoji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Asks for a text, its colour, its outline colour and its size. OK hands them to the activity
 * that shows the dialog, which must be an OnTextAddListener.
 */
public class AddTextDialog extends DialogFragment {

    public interface OnTextAddListener {
        void onTextAdded(String text, int textColor, int textBorderColor, float textSize);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.add_text_dialog, null);
        final Spinner textColor = view.findViewById(R.id.text_color);
        final Spinner outlineColor = view.findViewById(R.id.outline_color);
        // White text with a black outline unless the user picks otherwise.
        outlineColor.setSelection(1);
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = ((EditText) view.findViewById(R.id.text)).getText().toString();
                        // The size bar counts sp from 12 up.
                        int size = 12 + ((SeekBar) view.findViewById(R.id.text_size)).getProgress();
                        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
                        ((OnTextAddListener) getActivity()).onTextAdded(text,
                                Color.parseColor(textColor.getSelectedItem().toString()),
                                Color.parseColor(outlineColor.getSelectedItem().toString()), textSize);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
