// AppLauncher: the device's part of the start (run by Robolectric's runner with `mvn -q test -Dtest=AppLauncher`; a plain `mvn test` skips it): starts the service replacement, sets the host settings, launches WelcomeActivity as the launcher icon would, follows it through the wizard (first run) to MainActivity, prints the title and the texts on screen and saves a screenshot under target/.
package com.android.skb.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.skb.MainActivity;
import com.android.skb.MfWizardActivity;
import com.android.skb.R;
import com.android.skb.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TestHost.setUp();
		Application app = RuntimeEnvironment.getApplication();
		// the device stands in 哈尔滨 (a GPS fix)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(126.637527);
		here.setLatitude(45.778143);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// the launcher icon
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launched " + screen.getLocalClassName());
		while (!(screen instanceof MainActivity)) {
			Activity from = screen;
			while (from instanceof MfWizardActivity && !from.isFinishing()) {
				System.out.println("guide picture, tap");
				from.findViewById(R.id.imageview).performClick();
			}
			TestHost.until(() -> shadowOf(from).peekNextStartedActivity() != null);
			Intent next = shadowOf(from).peekNextStartedActivity();
			screen = TestHost.next(from, Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class));
			System.out.println("-> " + screen.getLocalClassName());
		}

		// the city from GetArea, then the announcement pictures
		View city = screen.findViewById(R.id.ButtonTitleBarLeft);
		TestHost.until(() -> city.getVisibility() == View.VISIBLE);
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("title: " + screen.getTitle());
		System.out.println("announcements: " + ((Gallery) screen.findViewById(R.id.gallery)).getCount());
		View decor = screen.getWindow().getDecorView();
		printTexts(decor);

		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
