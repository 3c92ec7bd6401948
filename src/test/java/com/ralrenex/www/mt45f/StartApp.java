/*
 * Launches MainActivity, has two CoolerStandIn devices advertise, and lets the scan run for 1 s.
 * It then prints the visible view tree and saves the whole window as a PNG. Native graphics mode
 * makes drawing the decor view into a Bitmap produce real pixels.
 */
package com.ralrenex.www.mt45f;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenex.www.mt45f.controller.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app here as Android starts it, with the cooler stand-in advertising two coolers, and
 * prints what the start screen shows; the screen is also drawn to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -DquietTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppCase {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class);
        new CoolerStandIn("00:11:22:33:44:55", "MT45F-0001").advertise();
        new CoolerStandIn("00:11:22:33:44:66", "MT60J-COMBI").advertise();
        idleFor(1000);
        View screen = main.getWindow().getDecorView();
        System.out.println("The start screen shows:");
        print(screen, "  ");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality argument of 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/start.png");
    }

    /**
     * Walks the view tree depth first, skipping invisible or gone views together with all their
     * children. Text views print their text, and image views print the entry name of the resource
     * their drawable came from. Children keep the same indent, so the output is a flat list in
     * child order.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            int picture = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "picture " + view.getResources().getResourceEntryName(picture));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
