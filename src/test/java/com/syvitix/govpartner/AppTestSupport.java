package com.syvitix.govpartner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.Loading;
import com.syvitix.govpartner.Activities.Login;

import org.robolectric.Robolectric;

import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: a fresh replacement server, waiting for the app's background work, signing in. */
public final class AppTestSupport {
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "pass1234";
    private static StubServer server;

    /** Starts a freshly seeded server on the port the app is pointed at (system property govpartner.server). */
    public static StubServer freshServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(URI.create(System.getProperty("govpartner.server")).getPort());
        return server;
    }

    /** Runs the main looper until the condition holds, letting AsyncTasks and server calls finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts the target (passing over others it starts, such as Dexter's), and returns that intent. */
    public static Intent waitForStart(Activity activity, Class<?> target) {
        final Intent[] started = new Intent[1];
        waitUntil("start of " + target.getSimpleName(), () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Signs the seeded user in from the launcher: Login, then Loading's download, then HomePage. */
    public static HomePage signIn() throws Exception {
        freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText(MOBILE);
        ((TextView) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_login).performClick();
        Intent loading = waitForStart(login, Loading.class);
        Loading load = Robolectric.buildActivity(Loading.class, loading).setup().get();
        Intent home = waitForStart(load, HomePage.class);
        return Robolectric.buildActivity(HomePage.class, home).setup().get();
    }

    /** The text of every visible TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
