/*
 * Launches the app as Android does and reports the screen it ends on. The server's URLs go into
 * the app's preferences before MainActivity is built, so they are in place when it starts. After
 * the tab is picked and the main looper drained, an IntroActivity that the launch started is built
 * from its intent and reported instead. The printed texts and the picture both come from the
 * reported activity's decor view, and the server is stopped last.
 */
package net.welvivan.shifttracking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.testserver.ReplacementServer;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.intro.IntroActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: MainActivity is launched as Android launches it,
 * with the replacement server of stubs/server running and the app's URL settings pointing at it.
 * It prints the screen's title and visible texts and writes a PNG of it under target/.
 * Run by start.sh: {@code ./start.sh [normal|first] [today|history|stats|more]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String run = System.getProperty("start.run", "normal");
        String tab = System.getProperty("start.tab", "today");
        ReplacementServer server = new ReplacementServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "api_url", server.staffApiUrl());
        PreferenceUtils.putString(app, "holiday_url", server.holidaysUrl());
        PreferenceUtils.putString(app, "translate_url", server.translateUrl() + "?key=local");
        if (!"first".equals(run)) {
            // Any run but "first", unknown values included, stores version_code 124 in the
            // "versions" preferences; a "first" run leaves it unset, and that is the only
            // difference between the two runs here.
            app.getSharedPreferences("versions", 0).edit().putInt("version_code", 124).apply();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.navigation_today, R.id.navigation_history, R.id.navigation_stats, R.id.navigation_more};
        // indexOf gives -1 for an unknown tab, which then selects nothing; the list and the tabs
        // array keep the same order, so "stats" gives 2 and navigation_stats.
        int index = java.util.Arrays.asList("today", "history", "stats", "more").indexOf(tab);
        if (index >= 0) {
            main.bottomNav.setSelectedItemId(tabs[index]);
        }
        // Runs the tasks queued on the main looper, so the work of setup and of the tab change is
        // done before any started activity or text is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity shown = main;
        // getNextStartedActivity hands over the next intent the app started; only one for
        // IntroActivity changes the reported screen, and any other leaves MainActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && IntroActivity.class.getName().equals(next.getComponent().getClassName())) {
            shown = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("== " + shown.getTitle() + " (" + shown.getClass().getSimpleName() + ", " + run + " run, " + tab + ")");
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        File png = new File("target/start-" + run + "-" + tab + ".png");
        // A root not yet laid out has width or height 0, which createBitmap rejects, so the
        // picture is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
