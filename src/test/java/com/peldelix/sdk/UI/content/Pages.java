package com.peldelix.sdk.UI.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the player in screen tests: finds the page on top of the social bar and what it shows, and
 * presses, types and drags on it. Views are found by class, content description or text.
 */
final class Pages {

    static final String GAME = TestSupport.GAME_KEY.substring(20);

    private static Activity activity;

    /** The game started with no user signed in. */
    static Activity start() {
        activity = TestSupport.startGame();
        final boolean[] done = {!Peldelix.getInstance().isUserAuthenticated()};
        if (!done[0]) Peldelix.getInstance().clearUserIdentity(null, null, () -> done[0] = true);
        TestSupport.waitFor(() -> done[0] && !Peldelix.getInstance().isUserAuthenticated());
        return activity;
    }

    /** Waits for a page of that class on top of the screen and for its slide to end. */
    static <T extends ContentView> T page(Class<T> type) {
        TestSupport.waitFor(() -> type.isInstance(top()));
        settle();
        return type.cast(top());
    }

    static ContentView top() {
        ContentView top = null;
        for (ContentView page : all(activity.getWindow().getDecorView(), ContentView.class)) {
            if (!inPage(page.getParent())) top = page;
        }
        return top;
    }

    private static boolean inPage(ViewParent parent) {
        for (; parent != null; parent = parent.getParent()) if (parent instanceof ContentView) return true;
        return false;
    }

    /** Lets animations and delayed work of the next second run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void type(View root, String description, String text) {
        ((TextView) byDesc(root, description)).setText(text);
    }

    /** The activities a feed or comment list holds, in list order. */
    static List<com.peldelix.sdk.resources.Activity> items(ContentView page) {
        List<com.peldelix.sdk.resources.Activity> items = new ArrayList<>();
        ListView list = all(page, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.peldelix.sdk.resources.Activity) items.add((com.peldelix.sdk.resources.Activity) item);
        }
        return items;
    }

    static List<String> texts(ContentView page) {
        List<String> texts = new ArrayList<>();
        for (com.peldelix.sdk.resources.Activity item : items(page)) texts.add(item.getActivityBasic().getText());
        return texts;
    }

    /** The shown feed row of the activity with that text. */
    static View row(View root, String text) {
        for (com.peldelix.sdk.UI.components.Activity row : all(root, com.peldelix.sdk.UI.components.Activity.class)) {
            if (byText(row, text) != null) return row;
        }
        throw new AssertionError("No row " + text);
    }

    /** Scrolls a list to its end (1) or start (-1) as a fling does. */
    static void scroll(ListView list, int direction) {
        for (int i = 0; i < 50; i++) list.scrollListBy(direction * list.getHeight() / 2);
        settle();
    }

    /** A finger put down at y and moved by dy in steps, then lifted. */
    static void drag(View view, int y, int dy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= Math.abs(dy) / 20; i++) view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y + Integer.signum(dy) * 20 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    static View byDesc(View root, String description) {
        for (View view : all(root, View.class)) if (description.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        throw new AssertionError("No view " + description);
    }

    /** The first text view showing that text, or null. */
    static TextView byText(View root, String text) {
        for (TextView view : all(root, TextView.class)) if (text.contentEquals(view.getText())) return view;
        return null;
    }

    static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
