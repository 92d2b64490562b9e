/*
 * Drives the app from launch as a walkthrough rather than a test with assertions. A JVM-wide proxy
 * to BackendStandIn is started once, when the class loads, before Robolectric builds the
 * application. Each test then grants the manifest's permissions and calls run, which builds every
 * started activity in turn through its ActivityController. It waits up to eight seconds of wall
 * time per screen for the next started intent and prints the screen's visible texts, stopping
 * after eight screens or when nothing new starts. The last screen and any windows over it are
 * measured, laid out, drawn into a bitmap and saved as a PNG.
 */
package com.app.lorrera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.recruit.RecruitApplication;
import com.lorrera.stub.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start example (README's start command): the host's part only. Starts the backend stand-in and points the JVM
 * proxy at it, lets Robolectric create QuanZhiApplication from the manifest, launches WelcomeActivity, then follows
 * the screens the app opens, printing each one's class and visible texts, and draws the topmost window (a dialog over
 * the last screen, if one shows) to target/last-screen.png. The second start is the recruiter module's own
 * (RecruitApplication, opening the recruiter's GuideActivity); it draws to target/last-screen-recruit.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    // Started before Robolectric creates the application, so its first requests reach the stand-in too.
    private static final BackendStandIn BACKEND = startBackend();

    /**
     * A static initialiser cannot throw checked exceptions, so the failure is wrapped; the
     * unchecked error then fails loading the class, and so every test in it.
     */
    private static BackendStandIn startBackend() {
        try {
            return BackendStandIn.startAsProxy();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        run("com.app.lorrera.activity.WelcomeActivity", new File("target/last-screen.png"));
    }

    /** The standalone recruiter app: its own application and its guide. */
    @Test
    @Config(application = RecruitApplication.class)
    public void recruiterStart() throws Exception {
        run("com.lorrera.recruit.view.GuideActivity", new File("target/last-screen-recruit.png"));
    }

    private static void run(String first, File png) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Like an install that grants what the manifest asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions is null when the manifest asks for none, hence the check.
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent intent = new Intent(app, Class.forName(first));
        ActivityController<? extends Activity> current = null;
        // At most eight screens, so an app that keeps starting activities still ends the run; the
        // loop also stops as soon as a wait returns no intent.
        for (int screen = 0; screen < 8 && intent != null; screen++) {
            // Only explicit intents can be followed, since the class is loaded from the intent's
            // component name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = current;
            // The order follows a real screen change: the previous screen is paused, the new one
            // is taken through create, start and resume by setup, and then the previous one is
            // stopped, and destroyed only if it finished itself.
            if (previous != null) previous.pause();
            current = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            // getNextStartedActivity removes intents from Robolectric's queue, so each pass takes
            // the next screen started while this one was set up or while the wait ran.
            intent = idleUntilNextScreen(app, 8000);
            System.out.println("== " + type.getName());
            // Texts are printed after the wait, so content loaded in the background during it is
            // included.
            printTexts(current.get().getWindow().getDecorView());
        }
        // Only the last screen built is drawn; current is set on the first pass, because the
        // starting intent is never null.
        if (current != null) drawToPng(current.get(), png);
    }

    /** Runs the main looper (and its clock) while the app's threads work, until a screen is started or the deadline. */
    private static Intent idleUntilNextScreen(Application app, long millis) throws InterruptedException {
        // The deadline is wall-clock time, because the looper's simulated clock is advanced
        // separately below.
        long deadline = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            // Each pass advances the simulated clock by 100 ms, so delayed posts such as timers
            // fire, and the 10 ms real sleep lets background threads post their results. With 8000
            // ms and at least 10 ms per pass, this allows up to about 800 passes, or about 80
            // simulated seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only whitespace are left out, and the rest are printed
            // trimmed.
            if (text != null && text.toString().trim().length() > 0) System.out.println("   " + text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /** Draws the screen, then each window over it (a dialog, dimmed behind, centred), so the topmost one shows on top. */
    private static void drawToPng(Activity activity, File file) throws Exception {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full display size before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        screen.draw(canvas);
        for (View window : windowsOver(screen)) {
            System.out.println("== window over it");
            printTexts(window);
            // The alpha 0x99 dims everything drawn so far before each window, so with two windows
            // over it the screen is dimmed twice.
            canvas.drawColor(0x99000000);
            // AT_MOST lets a dialog keep its own size up to the screen, and that measured size
            // centres it; for example, width 1080 and a dialog 800 wide give left 140.
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int left = (width - window.getMeasuredWidth()) / 2;
            int top = (height - window.getMeasuredHeight()) / 2;
            window.layout(left, top, left + window.getMeasuredWidth(), top + window.getMeasuredHeight());
            // save and restore undo the translate, so the next window is again placed from the
            // canvas origin.
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + file.getPath());
    }

    /** The other shown windows, bottom to top: a dialog's window type lies above the screen's, whenever it was added. */
    @SuppressWarnings("unchecked")
    private static List<View> windowsOver(View screen) throws Exception {
        // Reads the private mViews list of WindowManagerGlobal through reflection; it holds the
        // root view of every window added in the process, and no public API lists them.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> over = new ArrayList<>();
        for (View view : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
            // Leaves out the screen's own decor and any window that is hidden or no longer
            // attached.
            if (view != screen && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) over.add(view);
        }
        // The list is ordered by window type, not by when a window was added; List.sort is stable,
        // so windows of equal type keep the order they were added in.
        over.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
        return over;
    }
}
