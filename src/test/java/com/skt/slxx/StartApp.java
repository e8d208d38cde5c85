package com.skt.slxx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.skt.slxx.show.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): brings up the stub server and launches the launcher activity in
 * Robolectric, the host; prints the texts on the screen and saves a screenshot. Not a test:
 * run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleUntil(() -> MyAppData.getInst().user.id != 0, 10000);
		TestSupport.idleUntil(() -> false, 3000);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		TestSupport.shownTexts(root, texts);
		System.out.println("== MainActivity shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}
}
