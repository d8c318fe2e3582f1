package com.zenrazo.cartoonchallenge.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenrazo.cartoonchallenge.R;
import com.zenrazo.cartoonchallenge.app.AppController;
import com.zenrazo.cartoonchallenge.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives screens under Robolectric the way a person would: opens an activity, lets Volley's replies
 * arrive on the main looper until nothing is in flight, follows the activity it starts, and tells what
 * the screen shows. Used by the start command and by the tests.
 */
public final class Screen {

    private static final Set<Object> inFlight = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static RequestQueue watched;

    private Screen() {
    }

    /** Opens the activity of the given class (with the intent, if one is given) and lets it settle. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        watch();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that the given one started last, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows started activities from the given one until a screen starts no other; returns that one. */
    public static Activity follow(Activity activity) {
        for (Activity next = next(activity); next != null; next = next(activity)) {
            activity = next;
        }
        return activity;
    }

    /** Signs in through the app's launcher as a new player and returns the screen it opens. */
    public static Activity signIn(String nickname) {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.nickname)).setText(nickname);
        login.findViewById(R.id.registerButton).performClick();
        settle();
        return next(login);
    }

    /** Runs the main looper until no Volley request is in flight and no task is due, for 20 s at most. */
    public static void settle() {
        watch();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            main.idle();
            quiet = inFlight.isEmpty() && main.isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static synchronized void watch() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue != watched) {
            watched = queue;
            inFlight.clear();
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.remove(request);
                }
            });
        }
    }

    /** The activity's name and every shown text, button and field, one a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id)
                    .append('"').append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
