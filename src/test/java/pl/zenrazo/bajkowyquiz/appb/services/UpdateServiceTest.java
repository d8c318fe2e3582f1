/*
 * Checks the battle notifications of two UpdateService classes, one in
 * com.zenrazo.cartoonchallenge.services and one in this package. Before each test, ann signs in,
 * bob registers and bob throws a fight at ann. poll() starts a service, settles until a
 * notification appears, and checks that tapping it opens MultiplayerGameActivity. The tests then
 * check the Polish title and text and the server requests that mark the battle as seen. The last
 * test counts Timer threads to show that starting a service twice and destroying it leaves no
 * polling timer alive.
 */
package pl.zenrazo.bajkowyquiz.appb.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.zenrazo.cartoonchallenge.ServerTest;
import com.zenrazo.cartoonchallenge.activity.MultiplayerGameActivity;
import com.zenrazo.cartoonchallenge.server.GameServer;
import com.zenrazo.cartoonchallenge.start.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Battle notifications of the polling UpdateService (com's, started by the battle list, and pl's). */
public class UpdateServiceTest extends ServerTest {

    private GameServer.Battle battle;
    private ServiceController<? extends Service> started;

    @Before
    public void bobChallengesAnn() {
        Screen.signIn("ann").finish();
        server.register("bob");
        battle = server.throwFight("bob");
    }

    @After
    public void stopPolling() {
        // Still null when a test never called poll(), as in the timer test.
        if (started != null) started.destroy();
    }

    /** Starts the service (it polls at once, then every 10 s) and returns the notification shown. */
    private Notification poll(Class<? extends Service> service) {
        started = Robolectric.buildService(service).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Up to 50 settles until the first notification is posted. If none came, get(0) below
        // throws and the test errors.
        for (int i = 0; i < 50 && notifications.getAllNotifications().isEmpty(); i++) {
            Screen.settle();
        }
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(MultiplayerGameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        return notification;
    }

    @Test
    public void newBattleIsNotifiedAndMarkedAsSeen() {
        Notification notification = poll(com.zenrazo.cartoonchallenge.services.UpdateService.class);
        assertEquals("Nowy pojedynek", shadowOf(notification).getContentTitle());
        assertEquals("bob rzucil Ci wyzwanie", shadowOf(notification).getContentText());
        // One more settle lets the request that marks the battle as seen finish before the
        // server's battle is read.
        Screen.settle();
        assertTrue(server.battle(battle.id).viewedByUser2);
    }

    @Test
    public void finishedBattleIsNotifiedAndMarkedAsSeen() {
        // The battle is already marked as viewed, so only its finish is new. Bob's cancel goes to
        // the server with bob's api key.
        battle.viewedByUser2 = true;
        server.handle("POST", "/multiplayer/cancelBattle", server.player("bob").apiKey,
                Map.of("battleId", String.valueOf(battle.id)));
        Notification notification = poll(UpdateService.class);
        assertEquals("Pojedynek zakończony.", shadowOf(notification).getContentTitle());
        assertEquals("bob zakończył pojedynek. Sprawdź wynik!", shadowOf(notification).getContentText());
        Screen.settle();
        assertTrue(server.requests().contains("PUT /multiplayer/changeToCompleteOpponentAnswered/"));
    }

    @Test
    public void newAndFinishedBattleInOneReplyAreBothNotifiedAndMarkedAsSeen() {
        // The battle is neither viewed nor left open, so one poll reply carries it both as new and
        // as finished.
        server.handle("POST", "/multiplayer/cancelBattle", server.player("bob").apiKey,
                Map.of("battleId", String.valueOf(battle.id)));
        poll(com.zenrazo.cartoonchallenge.services.UpdateService.class);
        Screen.settle();
        List<String> titles = new ArrayList<>();
        // Reads every notification, because poll() checks only the first.
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(shadowOf(notification).getContentTitle().toString());
        }
        assertTrue(titles.containsAll(List.of("Nowy pojedynek", "Pojedynek zakończony.")));
        assertTrue(server.requests().contains("PUT /multiplayer/changeToCompleteOpponentAnswered/"));
    }

    @Test
    public void startingAgainOrStoppingLeavesNoExtraPollingTimer() throws InterruptedException {
        for (Class<? extends Service> service : List.of(UpdateService.class,
                com.zenrazo.cartoonchallenge.services.UpdateService.class)) {
            // Counted before the service is built, so Timer threads already alive are not blamed
            // on this service.
            long before = timerThreads();
            Robolectric.buildService(service).create().startCommand(0, 1).startCommand(0, 2).destroy();
            // A cancelled timer's thread can end a little later, so this waits up to 50 × 20 ms =
            // 1 s.
            for (int i = 0; i < 50 && timerThreads() > before; i++) {
                Thread.sleep(20);
            }
            assertTrue(service.getName(), timerThreads() <= before);
        }
    }

    /** Live java.util.Timer threads (named Timer-N). */
    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number. This counts every live one in
        // the JVM, which is why the test compares against a count taken before.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
