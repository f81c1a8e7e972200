package testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvefen.UnitVApp;
import com.talvotra.ui.GuestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command, not a test (surefire leaves it out unless -Dtest=AppStart): starts the app under
 * Robolectric as Android would, with no test shadow, so the integrity check that guards a release build is in force.
 * It creates the manifest's Application (UnitVApp), then the phone launcher (GuestActivity), and prints what the
 * first screen shows, or the refusal that an unsigned build gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStart {
    @Test
    public void start() {
        Stubs.ensureRunning();
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        UnitVApp app = new UnitVApp();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        try {
            app.onCreate();
        } catch (SecurityException refused) {
            System.out.println("START: UnitVApp refused to start: " + refused.getMessage());
            return;
        }
        Activity first = Robolectric.buildActivity(GuestActivity.class, new Intent(app, GuestActivity.class)).setup().get();
        System.out.println("START: first screen " + first.getClass().getName());
        print(first.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
