/*
 * Checks two notifications the grid posts when it is left or switched. The walkie-talkie reminder,
 * id 889, is absent after the first pass through agree and the grid and present after the second.
 * It opens walkihome, and it is not posted again once the metal preferences hold opndwal = 1. The
 * quick-launch bar, id 88, appears when the off switch is pressed. Each of its four buttons starts
 * its tool, and after a restart the on switch cancels it and shows the off switch again.
 */
package brasalia.allsmarttools.activities;

import static brasalia.allsmarttools.activities.AlltoolsTilesTest.app;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.launch;
import static brasalia.allsmarttools.activities.AlltoolsTilesTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import brasalia.allsmarttools.R;

@RunWith(RobolectricTestRunner.class)
public class AlltoolsNotificationTest {
    @Before
    public void reset() {
        AppState.reset(Alltools.class);
    }

    /**
     * Robolectric's shadow of the app's notification manager, which keeps posted notifications by
     * id.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void leavingTheGridAgainAfterAgreeingPostsTheWalkieTalkieReminderUntilItIsOpened() {
        // Each launch keeps the app state of the one before, so the second pass sees that agree
        // was already accepted.
        launch().pause().stop().destroy();
        assertNull(notifications().getNotification(889));
        launch().pause().stop().destroy();
        Notification reminder = notifications().getNotification(889);
        assertEquals(walkihome.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        manager().cancel(889); // as walkihome does when it first opens, with opndwal = 1
        pref("metal", "opndwal", 1);
        launch().pause().stop().destroy();
        assertNull(notifications().getNotification(889));
    }

    @Test
    public void theOffSwitchPostsTheQuickLaunchBarWhoseButtonsOpenToolsAndOnCancelsItAcrossARestart() {
        ActivityController<Alltools> grid = launch();
        press(grid.get(), R.id.taskswitchoff);
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.taskswitchon).getVisibility());
        Notification bar = notifications().getNotification(88);
        // The bar's remote views are inflated into a throwaway FrameLayout so their buttons can be
        // clicked. Each click is expected to start its tool through the grid activity.
        View row = bar.contentView.apply(grid.get(), new FrameLayout(grid.get()));
        // Each pair is a button id and the activity class that button must start.
        Object[][] buttons = {{R.id.torchtask, torch.class}, {R.id.cliptask, clipboard.class},
                {R.id.cameratask, camera.class}, {R.id.calorietask, calorieaccel.class}};
        for (Object[] button : buttons) {
            row.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(),
                    shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName());
        }
        grid.pause().stop().destroy();
        // A fresh grid still shows the on switch, so the bar's state carries across a restart.
        grid = launch();
        View on = grid.get().findViewById(R.id.taskswitchon);
        assertEquals(View.VISIBLE, on.getVisibility());
        press(grid.get(), R.id.taskswitchon);
        assertNull(notifications().getNotification(88));
        assertEquals(View.INVISIBLE, on.getVisibility());
        assertEquals(View.VISIBLE, grid.get().findViewById(R.id.taskswitchoff).getVisibility());
        grid.pause().stop().destroy();
    }

    /**
     * Sends a down and then an up touch event to the view rather than calling performClick. Each
     * event is recycled once dispatched.
     */
    private static void press(Activity grid, int id) {
        View view = grid.findViewById(id);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
