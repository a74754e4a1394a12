/*
 * Checks the SDK's packaged resources under Robolectric against a host activity created with the
 * SDK theme. Most tests use ids() to list every entry of one nested R class by reflection and then
 * load each one, so an entry that is missing, malformed or unresolvable fails by name. A few spot
 * checks pin particular texts, theme colours, styles and menu items. JUnit builds a new instance
 * for each test, so every test gets its own activity and resources.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Field initialisers run in textual order, so the activity must be declared before resources,
     * which is read from it.
     */
    private final Activity activity = themedActivity();
    private final Resources resources = activity.getResources();

    /** A host app's activity with the SDK theme set before it is created. */
    private static Activity themedActivity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme goes on the activity from get() before create(), so the created activity
        // already resolves the SDK theme's attributes.
        controller.get().setTheme(R.style.IdnowSdkTheme);
        return controller.create().get();
    }

    /** The fields of one inner class of R: name to id. */
    private static Map<String, Integer> ids(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        // R's nested classes hold only public static int fields, so getInt(null) reads each id
        // with no instance. The LinkedHashMap keeps the order in which reflection returned them.
        for (Field field : type.getFields()) {
            ids.put(field.getName(), field.getInt(null));
        }
        return ids;
    }

    private Menu inflate(int menuId) {
        // The PopupMenu serves only to supply an empty Menu; the throwaway View is just its
        // required anchor.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menuId, menu);
        return menu;
    }

    @Test
    public void everyIdResolvesToItsTypeAndName() throws IllegalAccessException {
        int count = 0;
        // Each nested class of R is one resource type, whose simple name must equal the type name
        // Android reports for every id it holds. Likewise each field name must equal the entry
        // name.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Map.Entry<String, Integer> id : ids(type).entrySet()) {
                assertEquals(id.getKey(), type.getSimpleName(), resources.getResourceTypeName(id.getValue()));
                assertEquals(type.getSimpleName(), id.getKey(), resources.getResourceEntryName(id.getValue()));
                count++;
            }
        }
        // The total number of entries across all resource types, so adding or removing any
        // resource changes it. A loop that found no classes would fail here instead of passing
        // empty.
        assertEquals(641, count);
    }

    @Test
    public void everyStringIsATextOfItsOwn() throws IllegalAccessException {
        for (Map.Entry<String, Integer> id : ids(R.string.class).entrySet()) {
            String text = activity.getString(id.getValue());
            assertFalse(id.getKey(), text.isEmpty());
            // Rejects a text that is only its own key name.
            assertNotEquals(id.getKey(), id.getKey(), text);
            // Keys with these endings are format strings: formatting with 42 must put "42" in the
            // result, for example through a %d or %s placeholder. Any other text that contains a %
            // is reported as taking no value.
            if (id.getKey().matches(".*(_at|_minutes|_seconds|_nr_content)")) {
                assertTrue(id.getKey(), activity.getString(id.getValue(), 42).contains("42"));
            } else {
                assertFalse(id.getKey() + " takes no value", text.contains("%"));
            }
            // Every _url string must parse as https with a host ending in the SDK's domain.
            if (id.getKey().endsWith("_url")) {
                Uri url = Uri.parse(text);
                assertEquals("https", url.getScheme());
                assertTrue(text, url.getHost().endsWith("valvidex.de"));
            }
        }
    }

    @Test
    public void everyLookValueResolves() throws IllegalAccessException {
        for (int id : ids(R.color.class).values()) {
            // getColor throws if a colour cannot be resolved against the theme; the returned value
            // is unused.
            resources.getColor(id, activity.getTheme());
        }
        for (int id : ids(R.dimen.class).values()) {
            // getDimensionPixelSize rounds a non-zero dimension to at least one pixel, so this
            // rejects only zero or negative sizes.
            assertTrue(resources.getDimensionPixelSize(id) > 0);
        }
        for (int id : ids(R.bool.class).values()) {
            resources.getBoolean(id);
        }
        assertEquals(128, resources.getInteger(R.integer.button_inactive_alpha_value));
        assertEquals(0xFFFFFFFF, activity.getColor(R.color.white));
    }

    @Test
    public void sdkThemeGivesTheSdkColoursAndStyles() {
        TypedValue value = new TypedValue();
        int[][] colours = {
            {android.R.attr.colorPrimary, R.color.primary},
            {android.R.attr.colorAccent, R.color.proceed_button_background},
            {android.R.attr.textColorPrimary, R.color.text_default},
        };
        for (int[] colour : colours) {
            // With resolveRefs true the attribute is followed through references to the final
            // colour int, so it can be compared with the colour resource.
            assertTrue(activity.getTheme().resolveAttribute(colour[0], value, true));
            assertEquals(activity.getColor(colour[1]), value.data);
        }
        // With resolveRefs false a reference is kept, so data holds the style's resource id rather
        // than its contents.
        activity.getTheme().resolveAttribute(android.R.attr.editTextStyle, value, false);
        assertEquals(R.style.IdnowSdkTheme_EditText, value.data);
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, false);
        assertEquals(R.style.IDnowAlertDialogStyle, value.data);

        // Each row gives a style, an attribute and the colour resource that style must set that
        // attribute to.
        int[][] styles = {
            {R.style.IdnowSdkTheme_EditText, android.R.attr.textColor, R.color.text_default},
            {R.style.chat_text_message_style, android.R.attr.textColor, R.color.text_default},
            {R.style.IDnowAlertDialogStyle, android.R.attr.textColorPrimary, R.color.dialog_title},
        };
        for (int[] style : styles) {
            // Reads the single attribute from the style itself. A missing attribute falls back to
            // the default 0 and fails the comparison.
            TypedArray attributes = activity.obtainStyledAttributes(style[0], new int[] {style[1]});
            assertEquals(activity.getColor(style[2]), attributes.getColor(0, 0));
            attributes.recycle();
        }
    }

    @Test
    public void everyDrawableLoads() throws IllegalAccessException {
        for (Map.Entry<String, Integer> id : ids(R.drawable.class).entrySet()) {
            // getDrawable throws or returns null for a drawable that cannot be loaded; the key
            // names the failing entry.
            assertNotNull(id.getKey(), activity.getDrawable(id.getValue()));
        }
    }

    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Map.Entry<String, Integer> id : ids(R.layout.class).entrySet()) {
            // A FrameLayout parent lets the root's layout parameters be built. With attachToRoot
            // false the layout's own root view is returned.
            assertNotNull(id.getKey(), inflater.inflate(id.getValue(), new FrameLayout(activity), false));
        }
    }

    @Test
    public void everyMenuInflatesWithItsItems() throws IllegalAccessException {
        for (Map.Entry<String, Integer> id : ids(R.menu.class).entrySet()) {
            Menu menu = inflate(id.getValue());
            // Each menu must be non-empty, and every item's id must be a resource of type "id".
            assertTrue(id.getKey(), menu.size() > 0);
            for (int i = 0; i < menu.size(); i++) {
                assertEquals(id.getKey(), "id", resources.getResourceTypeName(menu.getItem(i).getItemId()));
            }
        }
        assertEquals(activity.getString(R.string.result_screen_button_retry),
                inflate(R.menu.result).findItem(R.id.action_retry).getTitle().toString());
        assertNotNull(inflate(R.menu.photo_live).findItem(R.id.action_close_help));
        Menu main = inflate(R.menu.sdk_main_menu);
        assertEquals(activity.getString(R.string.menu_legalnotices),
                main.findItem(R.id.menu_legalnotices).getTitle().toString());
        assertNotNull(main.findItem(R.id.action_settings));
    }

    @Test
    public void licencesPageReadsAsHtml() throws Exception {
        // try-with-resources closes the raw stream even when an assertion fails.
        try (InputStream in = resources.openRawResource(R.raw.licenses)) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<html>") && page.contains("</html>"));
        }
    }
}
