/*
 * Resolves the app's launcher activity through the package manager, builds it, and checks that it
 * is a LoginActivity showing its rly_login, rly_join and fb_login views.
 */
package co.jp.bratedex;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.jp.bratedex.activity.login.LoginActivity;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if there were no launcher entry, get(0) would throw and fail the
        // test.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException, failing the test, when the launcher activity is
        // not a LoginActivity.
        LoginActivity a = (LoginActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(LoginActivity.class)).setup().get();
        assertNotNull(a.findViewById(R.id.rly_login));
        assertNotNull(a.findViewById(R.id.rly_join));
        assertNotNull(a.findViewById(R.id.fb_login));
    }
}
