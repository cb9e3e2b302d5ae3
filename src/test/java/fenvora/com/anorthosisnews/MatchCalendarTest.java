/*
 * Robolectric tests for the match calendar screens. A calendar stub serves events written to a
 * temp file, one per line, as pipe-separated start, end, status, summary, description and
 * location. The tests cover the schedule fragment's event markers, day list, cell taps and month
 * swipe, the next-matches popup's stepping and add-to-calendar intent, and the one-day popup. All
 * dates are built relative to the current day, so the expectations hold whichever day the tests
 * run.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.CalendarStub;

@RunWith(RobolectricTestRunner.class)
public class MatchCalendarTest {

    /**
     * Every event date in these tests is an offset from this day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private PausedExecutorService tasks;

    /** A match on that day at that hour, local time, lasting two hours. */
    private static String match(LocalDate day, int hour, String status, String teams) {
        // Uses the system zone so the hours given here match the local times the app shows.
        // ISO_OFFSET_DATE_TIME keeps the offset in the text.
        ZonedDateTime start = day.atTime(hour, 0).atZone(ZoneId.systemDefault());
        DateTimeFormatter format = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        // For example, hour 19 gives a start at 19:00 and an end at 21:00 local time. The
        // add-to-calendar checks read these back as the begin and end extras.
        return start.format(format) + "|" + start.plusHours(2).format(format) + "|" + status + "|" + teams + "|League|Stadium";
    }

    /** An all-day event on that day, with no description and no location. */
    private static String allDay(LocalDate day, String teams) {
        // Plain dates with no time: LocalDate prints as yyyy-MM-dd, and the end is the following
        // day. The empty description and location fields leave the line ending in two pipes.
        return day + "|" + day.plusDays(1) + "|confirmed|" + teams + "||";
    }

    private static long millis(LocalDate day, int hour) {
        // Epoch milliseconds of that local hour. openDay uses hour 0, so the popup gets midnight
        // of the clicked day.
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void serveCalendar(String calendarId, String... events) throws Exception {
        Path data = Files.createTempFile("calendar-events", ".txt");
        // Writes one event per line in the order given, so a test controls which event the service
        // lists first.
        Files.write(data, Arrays.asList(events));
        String key = RuntimeEnvironment.getApplication().getString(R.string.google_calendar_api_key);
        // The stub is given a calendar id and the app's API key. The other-calendar test shows
        // that an id other than the app's yields no events.
        CalendarStub.start(data, calendarId, key);
        // Each serve call gets a fresh paused executor. AsyncTasks queue on it until finishTasks,
        // so each screen's load runs at a known point in the test.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    private void serve(String... events) throws Exception {
        serveCalendar(RuntimeEnvironment.getApplication().getString(R.string.google_next_match_calendar_name), events);
    }

    /** The one-day popup for that day, with its events loaded. */
    private PopupNextMatchActivitySingle openDay(LocalDate day) {
        // dateClicked carries midnight of the day, the same value the schedule's day list sends.
        Intent clicked = new Intent().putExtra("dateClicked", millis(day, 0));
        PopupNextMatchActivitySingle popup = Robolectric.buildActivity(PopupNextMatchActivitySingle.class, clicked).setup().get();
        finishTasks(tasks);
        return popup;
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A down event and an up event 50 ms later at the same y. Equal x values make a tap; a
     * different toX makes a horizontal swipe.
     */
    private static void touch(View view, float fromX, float fromY, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, fromY, 0));
    }

    @Test
    public void theMonthShowsTheMatchesAndADayClickListsThem() throws Exception {
        // Picks a day in the current month that is not today: the 1st, or the 2nd when today is
        // the 1st.
        LocalDate other = TODAY.getDayOfMonth() == 1 ? TODAY.plusDays(1) : TODAY.withDayOfMonth(1);
        // An all-day event comes first and the matches after it still load.
        serve(allDay(TODAY.minusDays(40), "Cup draw"), match(TODAY, 12, "confirmed", "Anorthosis - APOEL"), match(other, 18, "confirmed", "Aris - Anorthosis"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        finishTasks(tasks);

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
        // The header shows the current month as "MMM - yyyy" in the default locale.
        assertEquals(monthFormat.format(new Date()), text(activity, R.id.scheduleCalendarMonthTitle));
        CompactCalendarView calendar = activity.findViewById(R.id.compactcalendar_view);
        // Exactly one event is marked on the other day.
        assertEquals(1, calendar.getEvents(new Date(millis(other, 0))).size());
        ListView dayList = activity.findViewById(R.id.bookings_listview);
        // Before any tap, the day list shows today's match as the time, four spaces, then the
        // summary.
        assertEquals("12:00    Anorthosis - APOEL", dayList.getAdapter().getItem(0));

        // The other day's cell: weeks start on Monday, below a row of day names.
        int cell = other.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + other.getDayOfMonth() - 1;
        float cellWidth = calendar.getWidth() / 7f, cellHeight = calendar.getHeight() / 7f;
        // Taps the centre of that cell. The half cell centres it, and the extra row skips the row
        // of day names; cell 11 gives x = 4.5 widths and y = 2.5 heights.
        touch(calendar, (cell % 7 + .5f) * cellWidth, (cell / 7 + 1.5f) * cellHeight, (cell % 7 + .5f) * cellWidth);
        // The tap replaces today's entry with the other day's single match.
        assertEquals(1, dayList.getAdapter().getCount());
        assertEquals("18:00    Aris - Anorthosis", dayList.getAdapter().getItem(0));

        // Clicking the day's row starts the one-day popup with midnight of that day.
        dayList.performItemClick(null, 0, 0);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupNextMatchActivitySingle.class.getName(), popup.getComponent().getClassName());
        assertEquals(millis(other, 0), popup.getLongExtra("dateClicked", 0));

        // A swipe from 90% to 10% of the width across the third row moves the calendar to the next
        // month.
        touch(calendar, calendar.getWidth() * .9f, cellHeight * 3, calendar.getWidth() * .1f);
        // java.sql.Date.valueOf turns the LocalDate into a Date at local midnight on the 1st of
        // the next month.
        Date nextMonth = java.sql.Date.valueOf(TODAY.withDayOfMonth(1).plusMonths(1));
        assertEquals(monthFormat.format(nextMonth), text(activity, R.id.scheduleCalendarMonthTitle));
    }

    @Test
    public void nextMatchesStepThroughTheNextFiveAndAddToTheCalendar() throws Exception {
        List<String> events = new ArrayList<>();
        // A past match and a cancelled one are mixed in with the upcoming ones. The popup opens on
        // Team 1, so the past match is not listed first.
        events.add(match(TODAY.minusDays(1), 18, "confirmed", "Past - Match"));
        events.add(match(TODAY.plusDays(2), 18, "cancelled", "Cancelled - Match"));
        for (int day = 1; day <= 7; day++) {
            events.add(match(TODAY.plusDays(day), 19, "confirmed", "Anorthosis - Team " + day));
        }
        serve(events.toArray(new String[0]));
        PopupNextMatchActivity popup = Robolectric.buildActivity(PopupNextMatchActivity.class).setup().get();
        finishTasks(tasks);
        assertEquals("Anorthosis - Team 1", text(popup, R.id.popup_activity_next_match_teams));
        assertEquals("League", text(popup, R.id.popup_activity_competition));
        // Two spaces separate the date from the time, matching the popup's format.
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
        assertEquals(shown.format(new Date(millis(TODAY.plusDays(1), 19))), text(popup, R.id.popup_activity_game_date));

        // Six clicks stop on Team 5, not Team 7: stepping halts at the fifth listed match. Team 5
        // also shows that the cancelled match is not among those five.
        for (int i = 0; i < 6; i++) {
            popup.findViewById(R.id.popup_btn_next_match).performClick();
        }
        assertEquals("Anorthosis - Team 5", text(popup, R.id.popup_activity_next_match_teams));
        popup.findViewById(R.id.popup_btn_previous_match).performClick();
        assertEquals("Anorthosis - Team 4", text(popup, R.id.popup_activity_next_match_teams));
        assertEquals(shown.format(new Date(millis(TODAY.plusDays(4), 19))), text(popup, R.id.popup_activity_game_date));

        popup.findViewById(R.id.popup_btn_add_to_calendar).performClick();
        Intent add = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        // Begin and end come from the event's start and end, two hours apart. The title is the
        // summary and the description is the event's description field.
        assertEquals(millis(TODAY.plusDays(4), 19), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(millis(TODAY.plusDays(4), 21), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Anorthosis - Team 4", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("League", add.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void nextMatchesTakeAllDayEventsAndEventsWithoutTexts() throws Exception {
        // The all-day event and the 19:00 match share a day. The all-day event is shown first, and
        // stepping moves between the two.
        serve(allDay(TODAY.plusDays(1), "Cup draw"), match(TODAY.plusDays(1), 19, "confirmed", "Anorthosis - Team 1"));
        PopupNextMatchActivity popup = Robolectric.buildActivity(PopupNextMatchActivity.class).setup().get();
        finishTasks(tasks);
        assertEquals("Cup draw", text(popup, R.id.popup_activity_next_match_teams));
        popup.findViewById(R.id.popup_btn_next_match).performClick();
        assertEquals("Anorthosis - Team 1", text(popup, R.id.popup_activity_next_match_teams));
        popup.findViewById(R.id.popup_btn_previous_match).performClick();
        assertEquals("Cup draw", text(popup, R.id.popup_activity_next_match_teams));

        // No summary: the teams text stays the layout's, matches no event and adds nothing.
        serve(match(TODAY.plusDays(1), 19, "confirmed", ""), match(TODAY.plusDays(2), 19, "confirmed", "Anorthosis - Team 2"));
        popup = Robolectric.buildActivity(PopupNextMatchActivity.class).setup().get();
        finishTasks(tasks);
        popup.findViewById(R.id.popup_btn_next_match).performClick();
        popup.findViewById(R.id.popup_btn_add_to_calendar).performClick();
        // No activity was started, so the add button did nothing.
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void anotherCalendarIdShowsTheEmptyMessage() throws Exception {
        // Only the app's own calendar id would get events from this stub. The popup shows the
        // empty text, and the details view stays visible.
        serveCalendar("someone-else@group.calendar.google.com", match(TODAY.plusDays(1), 19, "confirmed", "Anorthosis - Team"));
        PopupNextMatchActivity popup = Robolectric.buildActivity(PopupNextMatchActivity.class).setup().get();
        finishTasks(tasks);
        assertEquals(popup.getString(R.string.popup_getting_next_match_empty), text(popup, R.id.popup_activity_next_match_teams));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_activity_details_view).getVisibility());
    }

    @Test
    public void oneDayPopupStepsThroughThatDaysMatches() throws Exception {
        LocalDate day = TODAY.plusDays(3);
        // Two matches on the chosen day, one on the next day, and one alone two days after that.
        // The popup for a day lists only that day's matches.
        serve(match(day, 12, "confirmed", "Youth - Match"), match(day, 18, "confirmed", "Anorthosis - Omonia"),
                match(day.plusDays(1), 18, "confirmed", "Next - Day"), match(TODAY.plusDays(5), 18, "confirmed", "Alone - Match"));
        PopupNextMatchActivitySingle popup = openDay(day);
        assertEquals("Youth - Match", text(popup, R.id.popup_activity_single_next_match_teams));
        popup.findViewById(R.id.popup_single_btn_next_match).performClick();
        // Two next clicks on a two-match day still end on the second match: stepping does not wrap
        // around.
        popup.findViewById(R.id.popup_single_btn_next_match).performClick();
        assertEquals("Anorthosis - Omonia", text(popup, R.id.popup_activity_single_next_match_teams));
        popup.findViewById(R.id.popup_single_btn_add_to_calendar).performClick();
        // Add-to-calendar begins at 18:00 on that day, the start of the match being shown.
        assertEquals(millis(day, 18), shadowOf(popup).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        popup.findViewById(R.id.popup_single_btn_previous_match).performClick();
        assertEquals("Youth - Match", text(popup, R.id.popup_activity_single_next_match_teams));

        popup = openDay(TODAY.plusDays(5));
        assertEquals("Alone - Match", text(popup, R.id.popup_activity_single_next_match_teams));
        // With a single match on the day, both step buttons are hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_single_btn_next_match).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.popup_single_btn_previous_match).getVisibility());
    }

    @Test
    public void oneDayPopupTakesAllDayEventsAndEventsWithoutTexts() throws Exception {
        LocalDate day = TODAY.plusDays(3);
        // On the next day, a match with an empty summary comes before a named one.
        serve(allDay(day, "Cup draw"), match(day, 18, "confirmed", "Anorthosis - Omonia"),
                match(day.plusDays(1), 12, "confirmed", ""), match(day.plusDays(1), 18, "confirmed", "Next - Day"));
        PopupNextMatchActivitySingle popup = openDay(day);
        assertEquals("Cup draw", text(popup, R.id.popup_activity_single_next_match_teams));
        popup.findViewById(R.id.popup_single_btn_next_match).performClick();
        assertEquals("Anorthosis - Omonia", text(popup, R.id.popup_activity_single_next_match_teams));

        popup = openDay(day.plusDays(1));
        // Records the text before any step, so the check below can compare against it.
        String layoutText = text(popup, R.id.popup_activity_single_next_match_teams);
        popup.findViewById(R.id.popup_single_btn_next_match).performClick();
        popup.findViewById(R.id.popup_single_btn_add_to_calendar).performClick();
        assertEquals(layoutText, text(popup, R.id.popup_activity_single_next_match_teams));
        assertNull(shadowOf(popup).getNextStartedActivity());
    }
}
