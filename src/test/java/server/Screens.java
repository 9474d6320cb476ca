package server;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows: its visible texts in layout order, and its picture as a PNG. */
public final class Screens {

    /** The texts (or, for an empty field, the hints) of the visible text views under a view. */
    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> visibleText(Activity a) {
        return visibleText(a.getWindow().getDecorView());
    }

    public static List<String> visibleText(Dialog d) {
        return visibleText(d.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // A hidden view skips its whole subtree. Checking each level from the root covers hidden
        // ancestors.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            // An empty field's hint is listed in brackets, so it can be told from typed text.
            if ((s == null || s.length() == 0) && t instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            // Texts are trimmed, and blank or whitespace-only ones are left out.
            if (s != null && s.toString().trim().length() > 0) out.add(s.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws a laid-out view (an activity's or dialog's decor view) into a PNG file. */
    public static void savePng(View root, File file) throws IOException {
        // A view not yet laid out has zero size; createBitmap throws on a zero width or height, so
        // the minimum is 1×1.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White behind the view, or a transparent window would leave transparent pixels.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates any missing folders above the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
