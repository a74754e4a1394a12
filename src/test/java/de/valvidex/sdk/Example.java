/*
 * Builds a bare activity under Robolectric, gives it the SDK theme, then shows the result layout
 * and title and prints the result texts and menu titles to standard output. The theme is set on
 * the uncreated activity so that everything inflated after create() resolves against it.
 */
package de.valvidex.sdk;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A host app's result screen: the SDK theme, layout, texts and menu. Run: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void showResultScreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        Activity activity = controller.get();
        // Set before create() so the window and every view inflated afterwards take their theme
        // attributes from the SDK theme.
        activity.setTheme(R.style.IdnowSdkTheme);
        controller.create();
        activity.setContentView(R.layout.activity_result);
        activity.setTitle(R.string.title_activity_result);

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Status: " + activity.getString(R.string.result_screen_status_success));
        System.out.println("Info: " + activity.getString(R.string.result_screen_info_success_default));
        // The transaction number content string takes one format argument, so "TX-1234" fills its
        // placeholder.
        System.out.println(activity.getString(R.string.result_screen_transaction_nr_title) + ": "
                + activity.getString(R.string.result_screen_transaction_nr_content, "TX-1234"));

        // A PopupMenu is used only to get an empty Menu to inflate into; the content view is
        // merely its anchor.
        Menu menu = new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu();
        activity.getMenuInflater().inflate(R.menu.result, menu);
        // Prints the title of every item the result menu added, in inflation order.
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
    }
}
