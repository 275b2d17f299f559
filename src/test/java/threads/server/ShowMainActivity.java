/*
 * Builds MainActivity, lets the main looper run for about half a second, then prints the action
 * bar title, each file row, and each menu item with its sub-items indented below it.
 */
package threads.server;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches MainActivity under Robolectric and prints its screen. Not part of
 * the test run; run it with -Dtest=ShowMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainActivity {

    @Test
    public void show() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fifty rounds of idle and a 10 ms sleep give background loads time to post their rows.
        for (int i = 0; i < 50; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.files);
        System.out.println("rows: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
        // A fresh MenuBuilder is filled by onCreateOptionsMenu, because the activity's own menu is
        // not reachable here.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("  " + item.getTitle());
            // The hasSubMenu check comes first, so items without a submenu print no children.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                System.out.println("    " + item.getSubMenu().getItem(j).getTitle());
            }
        }
    }
}
