/*
 * Base class for Robolectric tests that start one BackendStandIn server when the class loads,
 * point the JVM's HTTP proxy at it, and drive activities through their views. Every launched
 * activity is recorded so that endProcess can close it after each test. endProcess then undoes
 * static state that would otherwise carry into the next test: queued requests, crash handlers, the
 * activity tracker, listeners, wizard flags, saved files, Glide's tag fields and the backend's
 * records. The static helpers work in layers: launch and follow start screens, idle and idleUntil
 * run the main looper, shown, scrolledTo and tap act like a finger, and withText, scrollToRow and
 * rowOf find views by their text.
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
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.lorrera.activity.ResumeBaseInfoActivity;
import com.app.lorrera.callback.GlobalHolder;
import com.app.lorrera.service.VideoInterviewNotifier;
import com.app.lorrera.utils.AppPaths;
import com.bumptech.glide.request.target.ViewTarget;
import com.lorrera.basic.thirdpart.lifecycle.ActivityTracker;
import com.lorrera.recruit.message.RecruitConfig;
import com.lorrera.stub.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * What the job tests share: the backend stand-in behind the JVM proxy, and driving screens as a user would. Robolectric
 * creates the application anew for each test but keeps static state, which a real process start would not.
 */
public abstract class AppTest {
    private static final BackendStandIn BACKEND;
    private static final int PORT;
    /**
     * Filled by launch and emptied by endProcess, so it holds only the current test's screens.
     */
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();
    /**
     * Captured once when the class loads, before any test's application installs its own handler.
     */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    static {
        try {
            // A start failure becomes an error that stops the class from loading, so no test runs
            // without a backend.
            BACKEND = new BackendStandIn();
            PORT = BACKEND.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's own addresses reach the stand-in through the JVM's proxy setting (one stand-in per Robolectric sandbox). */
    @Before
    public void pointProxyAtBackend() {
        // Set before each test because these are JVM-wide properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
    }

    @After
    public void endProcess() throws Exception {
        // The process ends: screens still open are closed, so their listeners leave the singletons they joined.
        for (ActivityController<?> controller : LAUNCHED) {
            try {
                // Moves each screen through the remaining lifecycle steps in order, so its destroy
                // callbacks run.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the app itself
            }
        }
        LAUNCHED.clear();
        // Requests still in flight end with the process: their answers reach no screen of the next test.
        for (RequestQueue queue : new RequestQueue[]{GlobalHolder.getApiQueue(), GlobalHolder.getImageQueue(), recruiterQueue("apiQueue"), recruiterQueue("imageQueue")}) {
            // A filter that accepts every request cancels all of them.
            if (queue != null) queue.cancelAll(request -> true);
        }
        // The crash handlers that the applications registered end with the process.
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        // So does the activity tracker's count of started screens: a new process starts with a new tracker.
        Field tracker = Class.forName(ActivityTracker.class.getName() + "$Holder").getDeclaredField("INSTANCE");
        tracker.setAccessible(true);
        Constructor<ActivityTracker> newTracker = ActivityTracker.class.getDeclaredConstructor();
        newTracker.setAccessible(true);
        tracker.set(null, newTracker.newInstance());
        // ChatActivity joins this process-wide notifier and never leaves it.
        VideoInterviewNotifier.getInstance().setListener(null);
        // The resume wizard keeps its step flags in static fields; a new process starts without them.
        ResumeBaseInfoActivity.workStartValid = false;
        ResumeBaseInfoActivity.isDegreeAboveHighSchool = false;
        ResumeBaseInfoActivity.isRecentWork = false;
        ResumeBaseInfoActivity.isNotHigherEducated = false;
        ResumeBaseInfoActivity.hasNoWorkExperience = false;
        // Each test starts from the backend's seed records, whatever the tests before it saved.
        BACKEND.reset();
        // Each test installs the app anew, but the files root is a static path that outlives the test: empty it.
        Path root = Paths.get(AppPaths.rootDir);
        if (Files.isDirectory(root)) {
            // Only regular files are deleted; the directories stay, so the tree's layout survives.
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(file -> file.toFile().delete());
            }
        }
        // Glide lets the view tag id be set once per process, and QuanZhiApplication sets it at every start.
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            // The boolean field goes back to false and the other to null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** One of the recruiter side's request queues, which RecruitConfig keeps to itself. */
    private static RequestQueue recruiterQueue(String name) throws ReflectiveOperationException {
        Field queue = RecruitConfig.class.getDeclaredField(name);
        queue.setAccessible(true);
        return (RequestQueue) queue.get(null);
    }

    /** The installed app, with the permissions its manifest asks for granted. */
    public static Application app() {
        // Permissions are granted on every call, so every caller gets them.
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    public static <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(app(), type));
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup() runs create, start, resume and visible before the controller is recorded, and
        // idle then runs what those steps posted.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that the app last started, as the system would. */
    public static Activity follow(Intent intent) {
        try {
            // The intent's component names the activity class; a class that cannot be found fails
            // the test.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's threads (Volley, the stand-ins) work, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 15 seconds in total; false means the condition never held.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            // Advances the main looper's clock by 50 ms, then sleeps 10 ms of real time so
            // background threads can deliver their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The next screen the app starts, waiting for it. */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        // Assigned inside the condition so the first started intent found is kept; null when none
        // comes before the deadline.
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the view as a finger would: only a view that is shown and has a size on the screen can be tapped. */
    /** The activity's fragment of that type, or one of its fragments' own. */
    public static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return child;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void tap(View view) {
        // A row that takes no tap of its own hands it to its list, as the list's touch handling does.
        if (!shown(view).isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else view.performClick();
        // Runs what the click posted before the next step reads the screen.
        idle();
    }

    /** Scrolls the view's scrolling parents to bring it on the screen, as a finger would: the view. */
    public static View scrolledTo(View view) {
        idle(); // laid out before it is scrolled to
        // The rectangle is the view's own bounds, so each scrolling parent moves just far enough
        // to show it; true asks for an immediate scroll.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        return view;
    }

    /** The view, if a finger could reach it: shown, with a size, and on the screen once its scrolling parents bring it in. */
    public static View shown(View view) {
        idle(); // the screen is drawn before a finger reaches it
        if (!view.isShown()) throw new AssertionError("not shown: " + view);
        if (view.getWidth() <= 0 || view.getHeight() <= 0) throw new AssertionError("no size: " + view);
        // The display draws its frames (a pager slides to its page) while the finger scrolls the view in.
        View screen = view.getRootView();
        // Each try draws the whole screen into this bitmap, so work that advances on drawing moves
        // on while the loop waits.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        if (!idleUntil(() -> {
            screen.draw(new Canvas(frame));
            // Holds once some part of the view lies within the visible screen after scrolling.
            return scrolledTo(view).getGlobalVisibleRect(new Rect());
        })) throw new AssertionError("off the screen: " + view);
        return view;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown view under root whose text is the given text, or null. */
    public static View withText(View root, String text) {
        // Searches depth first in child order; a view that is not VISIBLE hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls the list down a row at a time, as a finger would, to the row that shows the text: that row, or null at the end. */
    public static View scrollToRow(View list, String text) {
        // Works for an AdapterView or a RecyclerView; any other view type fails the cast.
        int count = list instanceof AdapterView ? ((AdapterView<?>) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            // Moves one position at a time and lays out after each step, so rows are bound as a
            // user's scroll would bind them.
            if (list instanceof AbsListView) ((AbsListView) list).setSelection(position);
            else ((RecyclerView) list).scrollToPosition(position);
            idle();
            // Returns a row only once the text appears among the list's shown views.
            if (withText(list, text) != null) return rowOf(list, text);
        }
        return null;
    }

    /** The row (a child of the list) that shows the text. */
    public static View rowOf(View list, String text) {
        idle(); // the list lays out its rows before they are read
        View view = withText(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }
}
