/*
 * Builds the picker dialog in code and keeps the current choice in the color field. A swatch tap
 * calls pick, which sets color, repaints the preview and writes the value as eight hex digits. The
 * hex field's watcher then parses that text back into color. The watcher is attached only after
 * the first pick, so the initial text does not trigger it. OK passes color to the listener when
 * one is set and then closes; Cancel closes without calling the listener.
 */
package wang.relish.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

/*
 * Stand-in for the colour picker dialog of wang.relish.colorpicker, which is not served here.
 * Views are built in code: a preview of the chosen colour, a row of swatches, a hex field
 * (#RRGGBB or #AARRGGBB, shown only when the hex value is switched on) and OK / Cancel.
 * It starts from the given colour; OK hands the chosen colour to the listener and closes.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    public static class Builder {

        private final Context context;
        private final int initialColor;
        private boolean hexValueEnabled;
        private OnColorPickedListener listener;

        public Builder(Context context, int initialColor) {
            this.context = context;
            this.initialColor = initialColor;
        }

        public Builder setHexValueEnabled(boolean enabled) {
            hexValueEnabled = enabled;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(this);
        }
    }

    private static final int[] SWATCHES = {
            Color.rgb(0xff, 0x0, 0x0), Color.rgb(66, 133, 244), Color.WHITE, Color.rgb(0x43, 0x8e, 0xdb),
            Color.rgb(0xd7, 0x1f, 0x26), Color.LTGRAY, Color.GRAY, Color.BLACK
    };

    private int color;
    private final View preview;
    private final EditText hexText;

    private ColorPickerDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        int unit = Math.round(context.getResources().getDisplayMetrics().density * 8);
        color = builder.initialColor;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(2 * unit, 2 * unit, 2 * unit, 2 * unit);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6 * unit));

        LinearLayout swatchRow = new LinearLayout(context);
        swatchRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int swatch : SWATCHES) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(v -> pick(swatch));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 4 * unit, 1);
            params.setMargins(unit / 2, unit, unit / 2, unit);
            swatchRow.addView(view, params);
        }
        root.addView(swatchRow);

        hexText = new EditText(context);
        hexText.setSingleLine(true);
        hexText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hexText.setVisibility(builder.hexValueEnabled ? View.VISIBLE : View.GONE);
        root.addView(hexText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (builder.listener != null) {
                builder.listener.onColorPicked(color);
            }
            dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        pick(color);
        // A typed value becomes the colour once it parses; until then the last valid one stays.
        hexText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                try {
                    color = Color.parseColor(text.startsWith("#") ? text : "#" + text);
                    preview.setBackgroundColor(color);
                    hexText.setError(null);
                } catch (IllegalArgumentException e) {
                    hexText.setError("#RRGGBB");
                }
            }
        });
        setContentView(root);
    }

    private void pick(int newColor) {
        color = newColor;
        preview.setBackgroundColor(newColor);
        hexText.setText(String.format(Locale.ROOT, "#%08X", newColor));
    }
}
