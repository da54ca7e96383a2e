/*
 * Robolectric tests of InputActivity, the screen where names and sexes are entered before a
 * seating search. Each test seeds the prefs_name preferences, opens the screen with the person and
 * kindPosition extras, and drives its generated rows by id: name fields at 1000+i, sex groups at
 * 2000+i, with buttons 3000+i for a man and 4000+i for a woman. Each spinner change is followed by
 * an idle of the main looper, so selection listeners run before the assertions. The tests check
 * restored input, spinner contents, shape-driven visibility, the saved comma lists, the result
 * intent's extras and the alerts for refused submits.
 */
package net.obdefen.myojiSeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    /**
     * Opens the same named preferences file the screen reads and writes, so tests can seed
     * last-search values and check what submit stored.
     */
    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
    }

    /**
     * person sets how many name rows are built; kindPosition comes back out as the kind extra on
     * submit, 1 in and 1 out in the submit test. setup() runs create, start and resume.
     */
    private static InputActivity open(int person, int kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class)
                .putExtra("person", person).putExtra("kindPosition", kind);
        return Robolectric.buildActivity(InputActivity.class, intent).setup().get();
    }

    /**
     * Fills row i by the screen's id scheme; for i = 1 and a woman this sets field 1001 and checks
     * button 4001 in group 2001.
     */
    private static void row(InputActivity activity, int i, String name, boolean woman) {
        ((EditText) activity.findViewById(1000 + i)).setText(name);
        ((RadioGroup) activity.findViewById(2000 + i)).check((woman ? 4000 : 3000) + i);
    }

    private static void select(InputActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Selection callbacks are posted to the main looper, so without this idle the visibility
        // and count logic would not yet have run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks submit and returns the message of the newest alert dialog, the way a refused submit
     * reports itself.
     */
    private static String submitAlert(InputActivity activity) {
        activity.findViewById(R.id.submitButton).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rowsSpinnersAndShapesOpenFilledFromLastSearch() {
        // Stored lists end in a trailing comma, with one entry per earlier person: two names, and
        // sexes 0 for a man and 1 for a woman.
        prefs().edit().putString("names", "田中,佐藤,").putString("sex", "0,1,").commit();
        InputActivity activity = open(3, 0);
        TableRow first = (TableRow) activity.findViewById(1000).getParent();
        assertEquals("1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("田中", ((EditText) activity.findViewById(1000)).getText().toString());
        assertEquals("佐藤", ((EditText) activity.findViewById(1001)).getText().toString());
        // The third row has no stored name, so it opens empty, and its sex group falls back to the
        // man button.
        assertEquals("", ((EditText) activity.findViewById(1002)).getText().toString());
        assertEquals(3000, ((RadioGroup) activity.findViewById(2000)).getCheckedRadioButtonId());
        assertEquals(4001, ((RadioGroup) activity.findViewById(2001)).getCheckedRadioButtonId());
        assertEquals(3002, ((RadioGroup) activity.findViewById(2002)).getCheckedRadioButtonId());
        // Exactly one row per person is built: with 3 people there is no id 1003.
        assertNull(activity.findViewById(1003));
        // Recreated, as on rotation, the screen still has one row per person.
        InputActivity recreated = Robolectric.buildActivity(InputActivity.class, activity.getIntent()).setup().recreate().get();
        assertNotNull(recreated.findViewById(1002));

        // The time spinner opens on the 6 p.m. entry, the one the submit test sends as time 18.
        assertEquals("午後6時~", ((Spinner) activity.findViewById(R.id.timeSpinner)).getSelectedItem());
        // 20 table-count choices and 10 desk-count choices; position p stands for p+1, as the
        // refusal test shows when position 2 is too many for two people.
        assertEquals(20, ((Spinner) activity.findViewById(R.id.tableNumSpinner)).getCount());
        assertEquals(10, ((Spinner) activity.findViewById(R.id.deskCountSpinner)).getCount());

        Spinner shapes = activity.findViewById(R.id.tableStyleSpinner);
        assertEquals(5, shapes.getCount());
        // getView builds the closed spinner face, labelled through R.id.TextView, while
        // getDropDownView builds the open list row, an IconSpinner labelled through
        // R.id.BarCheckedTextView.
        View closed = shapes.getAdapter().getView(0, null, shapes);
        assertEquals("長方形", ((TextView) closed.findViewById(R.id.TextView)).getText().toString());
        assertNotNull(((ImageView) closed.findViewById(R.id.ImageView)).getDrawable());
        View row = shapes.getAdapter().getDropDownView(3, null, shapes);
        assertTrue(row instanceof IconSpinner);
        assertEquals("教室・スクール", ((CheckedTextView) row.findViewById(R.id.BarCheckedTextView)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ImageView)).getDrawable());

        // 教室・スクール shows the desk count instead of the table count; other shapes the reverse.
        select(activity, R.id.tableStyleSpinner, 3);
        // Position 3, the classroom shape, swaps the table-count spinner for the desk-count one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deskCountSpinner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tableNumSpinner).getVisibility());
        select(activity, R.id.tableStyleSpinner, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.deskCountSpinner).getVisibility());
        // Switching back to another shape hides the desk count and shows the table-count label
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tableNumTextView).getVisibility());
    }

    @Test
    public void submitSavesNamesAndStartsResult() {
        // Four rows with row 2 left blank: blank rows are skipped, so only three names are saved
        // and sent.
        InputActivity activity = open(4, 1);
        row(activity, 0, "田中", false);
        row(activity, 1, "佐藤", true);
        row(activity, 3, "鈴木", false);
        select(activity, R.id.tableNumSpinner, 1);
        DatePicker date = activity.findViewById(R.id.datePicker);
        // DatePicker months are zero-based, so month 11 here comes out as month 12 in the extras.
        date.updateDate(2026, 11, 24);
        activity.findViewById(R.id.submitButton).performClick();

        // names and sex are saved in matching order, each entry followed by a comma, the same form
        // the first test seeds.
        assertEquals("田中,佐藤,鈴木,", prefs().getString("names", ""));
        assertEquals("0,1,0,", prefs().getString("sex", ""));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Men and women travel as separate lists, each keeping its entry order.
        assertEquals(Arrays.asList("田中", "鈴木"), result.getStringArrayListExtra("menList"));
        assertEquals(Arrays.asList("佐藤"), result.getStringArrayListExtra("womenList"));
        assertEquals(1, result.getIntExtra("kind", -1));
        assertEquals(18, result.getIntExtra("time", -1));
        // tableNum, tableStyle and deskCount carry spinner positions, not counts: position 1 is
        // sent as 1, and untouched spinners send 0.
        assertEquals(1, result.getIntExtra("tableNum", -1));
        assertEquals(0, result.getIntExtra("tableStyle", -1));
        assertEquals(0, result.getIntExtra("deskCount", -1));
        assertEquals(2026, result.getIntExtra("year", -1));
        assertEquals(12, result.getIntExtra("month", -1));
        assertEquals(24, result.getIntExtra("day", -1));
    }

    @Test
    public void submitRefusesMissingNamesTooManyDesksAndCrowdedTables() {
        InputActivity activity = open(3, 0);
        // With every name blank, the missing-name check fires before any count check.
        assertEquals("名字を入力してください", submitAlert(activity));

        row(activity, 0, "田中", false);
        row(activity, 1, "佐藤", true);
        select(activity, R.id.tableStyleSpinner, 3);
        select(activity, R.id.deskCountSpinner, 2);
        // Two named people, classroom shape, desk position 2 (three desks): more desks than people
        // is refused with the table-count message.
        assertEquals("人数よりテーブル数が多いです", submitAlert(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Other shapes compare the people with the table count, not the hidden desk count.
        select(activity, R.id.deskCountSpinner, 0);
        select(activity, R.id.tableStyleSpinner, 0);
        select(activity, R.id.tableNumSpinner, 2);
        // Long-table shape with table position 2 means three tables for two people, refused the
        // same way.
        assertEquals("人数よりテーブル数が多いです", submitAlert(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the circle shape at position 2 and one table, 21 people break the 20-per-table
        // limit.
        InputActivity crowded = open(21, 0);
        for (int i = 0; i < 21; i++) {
            row(crowded, i, "名字" + i, i % 2 == 1);
        }
        select(crowded, R.id.tableStyleSpinner, 2);
        assertEquals("1テーブル20人以下に設定して検索してください", submitAlert(crowded));
        assertNull(shadowOf(crowded).getNextStartedActivity());
        // Two circle tables take 21 people.
        select(crowded, R.id.tableNumSpinner, 1);
        // Position 1 gives two tables, at most 11 people per table, so the submit goes through and
        // the result screen starts.
        crowded.findViewById(R.id.submitButton).performClick();
        assertNotNull(shadowOf(crowded).getNextStartedActivity());
    }

    @Test
    public void clearEmptiesNamesAndKeepsSexes() {
        prefs().edit().putString("names", "田中,佐藤,").putString("sex", "0,1,").commit();
        InputActivity activity = open(2, 0);
        // Clear blanks only the name fields; the radio choices stay as loaded, so row 1 still
        // holds the woman button 4001.
        activity.findViewById(R.id.clearButton).performClick();
        assertEquals("", ((EditText) activity.findViewById(1000)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(1001)).getText().toString());
        assertEquals(4001, ((RadioGroup) activity.findViewById(2001)).getCheckedRadioButtonId());
    }
}
