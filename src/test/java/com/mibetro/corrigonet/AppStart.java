package com.mibetro.corrigonet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mibetro.common.ui.activities.RootDispatchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host part (not a test of a job): starts the app from its launcher activity
 * against the stand-in server, waits for the first screen the dispatch opens, prints its title and
 * writes a PNG of it to target/first-screen.png. Run: mvn -B -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestBase {
    @Test
    public void start() throws Exception {
        // The dispatch activity only starts another screen; Robolectric records that start but
        // does not launch it, so it is built below.
        Robolectric.buildActivity(RootDispatchActivity.class).setup();
        Intent[] intent = new Intent[1];
        // A one-element array lets the lambda hand back the intent it polled.
        waitUntil("the first screen", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // visible() attaches the window so the decor view gets laid out with a real size.
        Activity screen = Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]).setup().visible().get();
        // Runs work the screen posted while starting, so the capture shows its loaded state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First screen: " + screen.getTitle());

        View decor = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the layout done by
        // visible().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
