/*
 * Launches the app the way a launcher would, waits until the dictionary is loaded, then draws the
 * window into a PNG and prints a summary line. Config fixes a 360 by 640 dp xhdpi screen, and
 * native graphics mode makes the drawing produce real pixels.
 */
package ru.solriza.balda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.solriza.balda.network.HttpConnection;

/**
 * Starts the app in its host, Robolectric: the launcher's activity is started, the dictionary
 * loads, and the screen is saved to target/start-page.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The launcher activity is found through the package manager's MAIN/LAUNCHER match instead
        // of being named, and the same intent is passed to it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // -Dbalda.server=<address> points the app at a game server, such as the stand-in in stubs/.
        String server = System.getProperty("balda.server");
        // The server URL is stored before the activity is built, so the app reads it from its
        // first start.
        if (server != null) {
            Settings.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), server);
        }
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Each pass sleeps 10 ms and then runs the main looper's queued work, until isLoaded
        // becomes true; the loop has no time limit.
        while (!Library.getInstance().isLoaded()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The bitmap takes the decor view's laid-out size. The target directory must already
        // exist, or FileOutputStream throws.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-page.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getServerUrl reports the address in effect, including one set through balda.server.
        System.out.println("Dictionary: " + Library.getInstance().getDictionarySize()
                + " words; game server: " + HttpConnection.getServerUrl(activity)
                + "; screen saved to target/start-page.png");
    }
}
