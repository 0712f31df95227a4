/*
 * Checks the intro screen's three starting states. With a camera and permission it shows the
 * title, the drawer and the intro text, with start enabled. Without the camera feature it shows
 * the no-camera text and disables start. Without permission it requests the camera and then shows
 * the text that fits the answer. The camera feature is set in the package manager before each
 * screen is built, because the screen reads its state at startup.
 */
package de.elronia.bettyrieckmann.quotingstars.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import de.elronia.bettyrieckmann.quotingstars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroLiveViewActivityTest {

    private static String placeholderText(IntroLiveViewActivity intro) {
        // Idles the main looper first, so the fragment posted at startup is in place before the
        // placeholder is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The text is the first child of the placeholder container.
        return ((TextView) ((android.view.ViewGroup) intro.findViewById(R.id.quotePlaceHolderFragment)).getChildAt(0))
                .getText().toString();
    }

    private static void setCamera(boolean camera) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
    }

    @Test
    public void withCameraAndPermissionShowsTitleDrawerAndIntro() {
        IntroLiveViewActivity intro = LiveViewJobTest.startIntroWithCamera();
        Toolbar toolbar = intro.findViewById(R.id.toolbar);
        assertEquals("Quoting Stars", toolbar.getTitle().toString());
        assertTrue(intro.findViewById(R.id.nav_view) != null);
        assertEquals(intro.getString(R.string.intro_text), placeholderText(intro));
        assertTrue(intro.findViewById(R.id.startButton).isEnabled());
    }

    @Test
    public void withoutCameraShowsNoCameraAndDisablesStart() {
        setCamera(false);
        IntroLiveViewActivity intro = Robolectric.buildActivity(IntroLiveViewActivity.class).setup().get();
        assertEquals(intro.getString(R.string.no_camera_text), placeholderText(intro));
        assertFalse(intro.findViewById(R.id.startButton).isEnabled());
    }

    @Test
    public void withoutPermissionAsksAndShowsTheAnswer() {
        setCamera(true);
        // The camera exists but permission is not granted yet, so building the screen must request
        // it. The name refers to the answer it gets later.
        IntroLiveViewActivity granted = Robolectric.buildActivity(IntroLiveViewActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        // Granted before the result is delivered, so a permission check inside the screen agrees
        // with the result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the answer by hand, as the system would after the permission dialog.
        granted.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(granted.getString(R.string.intro_text), placeholderText(granted));

        // Denied before the second screen is built, so it starts without permission as well.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        IntroLiveViewActivity denied = Robolectric.buildActivity(IntroLiveViewActivity.class).setup().get();
        denied.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(denied.getString(R.string.no_camera_text), placeholderText(denied));
        assertFalse(denied.findViewById(R.id.startButton).isEnabled());
    }
}
