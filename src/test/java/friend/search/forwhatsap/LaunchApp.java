/*
 * Unlike the AppTestBase tests, it grants whatever the activity actually asked for rather than a
 * fixed list. It renders with native graphics on a fixed phone-sized screen, so the saved image
 * shows the real layout.
 */
package friend.search.forwhatsap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

// The app's start in its host: launches the manifest's launcher activity, answers the contacts permission
// prompt with "allow", lets the start-up list fetch finish, prints the last toast and saves a screenshot
// to target/screenshot.png. Run with: mvn -B test -Dtest=LaunchApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp
{
	
	@Test
	public void launch() throws Exception
	{
		// The launcher activity is resolved from the manifest rather than named, but the cast
		// still expects a MainActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("friend.search.forwhatsap");
		MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		
		// Read after setup, once the activity has asked, so the grant below covers exactly what it
		// requested.
		String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
		// Uses request code 1 and a zero-filled result array, where 0 is PERMISSION_GRANTED for
		// every permission.
		activity.onRequestPermissionsResult(1, requested, new int[requested.length]);
		// Same stop rule as AppTestBase.launch, except that any toast counts, since none can be
		// left over from an earlier launch.
		AppTestBase.until(() -> activity.contactNames != null || ShadowToast.getLatestToast() != null || !activity.isConnected());
		
		System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Numbers fetched: " + (activity.contactNames == null ? "none" : activity.contactNames.length));
		
		View screen = activity.getWindow().getDecorView();
		// Idling lays out and draws pending views, so the decor view has its final width and
		// height before the bitmap is sized.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png"))
		{
			// The quality value 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
