/*
 * Checks that a broadcast to ToastReceiver shows its "toast_receiver" extra as a toast, and that
 * the notification screen shows a "Notifications" text.
 */
package pl.zenrazo.bajkowyquiz.appb.receiver;

import android.content.Context;
import android.content.Intent;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.zenrazo.bajkowyquiz.appb.notyfication.NotyficationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The toast broadcast and the notification screen. */
public class ToastReceiverTest extends ServerTest {

    @Test
    public void broadcastShowsItsTextAsAToast() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, ToastReceiver.class).putExtra("toast_receiver", "Hello ann"));
        // The receiver's toast is posted through the main looper, so the looper is idled before
        // the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Hello ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationScreenShowsItsLayout() {
        NotyficationView view = Screen.open(NotyficationView.class, null);
        // describe wraps each shown text in quotes, so with the quotes this matches a whole text
        // and not part of a longer one.
        assertTrue(Screen.describe(view).contains("\"Notifications\""));
    }
}
