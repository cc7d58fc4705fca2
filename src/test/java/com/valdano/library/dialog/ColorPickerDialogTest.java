/*
 * Drives ColorPickerDialog in a Robolectric activity through its two ways of choosing a colour:
 * tapping a preset in the grid and typing a hex value in custom mode. show wires the callback to
 * append to one shared list, so each save adds one entry, read by index. The main looper is idled
 * after showing and after switching modes, so layout and posted work finish before views are
 * looked up or touched.
 */
package com.valdano.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valdano.library.R;
import com.valdano.library.views.ColorPickerViewNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    @Test
    public void handsBackTappedPresetAndTypedHexColour() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Integer> picked = new ArrayList<>();

        ColorPickerDialog dialog = show(activity, picked);
        RecyclerView grid = dialog.findViewById(R.id.recycler_dialog_color_picker);
        // findViewHolderForAdapterPosition returns null for holders not yet laid out, so this
        // relies on the idle in show; position 3 maps to MATERIAL_COLORS[3].
        grid.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.view_item_dialog_color_picker).performClick();
        dialog.findViewById(R.id.img_dialog_color_picker_save).performClick();
        assertEquals(ColorPickerDialog.MATERIAL_COLORS[3], (int) picked.get(0));
        assertFalse(dialog.isShowing());

        dialog = show(activity, picked);
        dialog.findViewById(R.id.tv_dialog_color_picker_custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a touch in the picker's bottom-left corner (no saturation, no value) gives black
        ColorPickerViewNew picker = dialog.findViewById(R.id.selector_dialog_color_picker);
        long now = SystemClock.uptimeMillis();
        // The hex field is expected to mirror the touched colour as six digits, with no alpha and
        // no leading #.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, picker.getHeight(), 0));
        EditText hex = dialog.findViewById(R.id.tv_dialog_color_picker);
        assertEquals("000000", hex.getText().toString());
        // Saving parses the typed digits and adds full alpha, so 00ff80 comes back as 0xFF00FF80.
        hex.setText("00ff80");
        dialog.findViewById(R.id.img_dialog_color_picker_save).performClick();
        // Index 1, because both dialogs append to the same list.
        assertEquals(0xFF00FF80, (int) picked.get(1));
    }

    private static ColorPickerDialog show(AppCompatActivity activity, List<Integer> picked) {
        ColorPickerDialog dialog = new ColorPickerDialog(activity);
        dialog.setColorPickerCallback(picked::add);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
