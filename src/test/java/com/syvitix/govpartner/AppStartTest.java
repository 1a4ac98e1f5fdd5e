/*
 * Starts a freshly seeded stub server, then launches Login through a launcher intent, as the home
 * screen would. It checks that the phone and password fields exist and that some text is visible,
 * then prints that text. Finally it renders the window at 1080×1920 into a PNG file for
 * inspection.
 */
package com.syvitix.govpartner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvitix.govpartner.Activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher of the manifest opens Login with its fields; prints its text and writes target/login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensLogin() throws Exception {
        // The server comes up before Login is built, and any server left by an earlier test is
        // stopped first.
        AppTestSupport.freshServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.syvitix.govpartner", Login.class.getName());
        // setup() takes the activity through create, start and resume, so its views are inflated
        // before they are looked up.
        Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.login_phone));
        assertNotNull(login.findViewById(R.id.login_password));
        View root = login.getWindow().getDecorView();
        String text = AppTestSupport.visibleText(root);
        System.out.println("Login screen:\n" + text);
        // The collected text is the failure message, so an empty screen shows what was found.
        assertTrue(text, text.length() > 0);

        // The decor view is measured with EXACTLY specs and then laid out, so draw() has a size to
        // paint into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target/ does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
