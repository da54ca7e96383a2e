/*
 * Checks that the options menu of the top, input and result screens opens the how-to-use, about
 * and preferences screens in that order of items. It also checks that the first two show their
 * string resource through textPage, and that the preferences screen writes into the prefs_name
 * file. The class waits for the stub server before any test, because one of the screens opened
 * here is the result screen.
 */
package net.obdefen.myojiSeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.awaitStubServer();
    }

    /**
     * Builds a fresh menu and selects each item in turn; each selection must start exactly its
     * paired screen, taken from the started-activity queue in order.
     */
    private static void assertMenuOpensScreens(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        int[] items = {R.id.menu_howtouse, R.id.menu_info, R.id.menu_preferences};
        Class<?>[] screens = {HowToUseActivity.class, AboutActivity.class, PreferenceActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Walks the page built by textPage: the content frame, then its ScrollView, then the TextView
     * inside.
     */
    private static String text(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void menusOpenHowToUseInfoAndPreferencesWithTheirContent() throws Exception {
        assertMenuOpensScreens(Robolectric.buildActivity(TopActivity.class).setup().get());
        // Only the person extra is given, since the menu itself does not depend on kindPosition.
        Intent input = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class).putExtra("person", 2);
        assertMenuOpensScreens(Robolectric.buildActivity(InputActivity.class, input).setup().get());
        Intent result = ResultActivityTest.result(0, 0, ResultActivityTest.MEN, ResultActivityTest.WOMEN);
        ResultActivity resultActivity = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertMenuOpensScreens(resultActivity);
        // Lets the result screen finish its plan and close its dialog before the other screens are
        // built.
        ResultActivityTest.waitForResult(resultActivity);

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.howtouse_text),
                text(Robolectric.buildActivity(HowToUseActivity.class).setup().get()));
        assertEquals(context.getString(R.string.about_text),
                text(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        PreferenceActivity preferences = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The screen holds two preferences, and setting the token through its EditTextPreference
        // must land in the prefs_name file under the token key.
        assertEquals(2, preferences.getPreferenceScreen().getPreferenceCount());
        ((EditTextPreference) preferences.findPreference(context.getString(R.string.twitter_token))).setText("token");
        assertEquals("token", context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.twitter_token), ""));
    }
}
