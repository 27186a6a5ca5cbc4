package com.galvedex.yxgj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (the README's start command runs it): the replacement backend
 * runs, the app boots under Robolectric through its launcher activity, the splash runs to its end,
 * and the screen then shown is printed with its visible texts and saved as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends Harness {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        Activity screen = next(splash);
        waitFor("the screen to settle", () -> true);
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + splash.getClass().getSimpleName() + ", now showing " + screen.getClass().getSimpleName());
        System.out.println("Visible texts: " + visibleTexts(screen));
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
