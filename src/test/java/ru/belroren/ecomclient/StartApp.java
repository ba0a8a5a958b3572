package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import storeserver.StoreServer;

/**
 * The start command (see README): starts the store's server stand-in on the port the app's
 * server_address names and launches the app as Android would, then prints the screen it reached and
 * writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start(Integer.getInteger("port", 8765));
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
			AppHost host = new AppHost();
			host.launch(launcher);
			System.out.println(host.describe());
			Activity top = host.top();
			if (top != null) {
				View view = top.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				File file = new File("target/start.png");
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Screenshot: " + file.getAbsolutePath());
			}
		} finally {
			server.stop();
		}
	}
}
