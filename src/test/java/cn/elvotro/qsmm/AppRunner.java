/*
 * Starts the main screen at 360 × 640 dp xhdpi with native graphics and waits until its goods grid
 * has items. It then prints every visible text and draws the whole window into a PNG.
 */
package cn.elvotro.qsmm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import cn.elvotro.qsmm.amodule.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's run command: the launcher under Robolectric against the backend stand-in; prints the texts
 * on the first screen once it has loaded and writes target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner extends AppTestBase {

    @Test
    public void run() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.goodGridView);
                // The grid fills only after its data has arrived, so an adapter without items
                // means keep waiting.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        settle();
        View root = main.getWindow().getDecorView();
        System.out.println("---- screen ----\n" + texts(root) + "----------------");
        // The bitmap takes the decor view's laid-out size in pixels, so the density qualifier sets
        // the image size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // The path is relative to the working directory; mkdirs creates target/screenshots when it
        // is missing.
        out.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(out);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
