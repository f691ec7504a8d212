/*
 * Resolves the launcher entry through the package manager, builds that activity with Robolectric
 * and reports what it shows. It asserts nothing, so it passes unless a step throws.
 */
package com.talrelin.timebomb.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: run with mvn -B test -Dtest=Launch. Writes a picture of
 * the screen to target/launch.png and prints the menu entries that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first activity the manifest lists for the launcher intent; with none it
		// throws.
		ResolveInfo entry = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(context, entry.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

		View screen = activity.getWindow().getDecorView();
		// setup has taken the activity through to visible, so the decor view has a laid-out size
		// to draw at.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println(context.getApplicationContext().getClass().getSimpleName() + " started "
				+ cls.getSimpleName() + "; picture in target/launch.png");
		// The two arrays pair by index; each entry whose view is visible is printed by its name.
		int[] entries = { R.id.MenuStart, R.id.MenuOptions, R.id.MenuHelp, R.id.MenuHighScore, R.id.MenuBuy };
		String[] names = { "Start", "Options", "Help", "High score", "Buy" };
		for (int i = 0; i < entries.length; i++) {
			if (activity.findViewById(entries[i]).getVisibility() == View.VISIBLE) {
				System.out.println("menu entry: " + names[i]);
			}
		}
	}
}
