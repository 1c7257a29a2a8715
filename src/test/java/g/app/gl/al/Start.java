/*
 * Opens the app's launcher activity as the Android launcher would and saves a PNG of its fully
 * drawn window.
 */
package g.app.gl.al;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric, the host here: it opens the manifest's launcher activity,
 * draws its window into target/start.png and prints that file's path. Its name matches no test
 * pattern, so `mvn test` skips it; `mvn -q test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Finds the activity that answers MAIN/LAUNCHER in this app's own package; if none
		// resolves, resolveActivity gives null and this line throws.
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// is laid out and has a size before drawing.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
				.setup().get();
		View window = activity.getWindow().getDecorView();
		// The size comes from that layout; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// This relative path resolves against the working directory, which is the project root
		// under Maven.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png.getAbsolutePath());
	}
}
