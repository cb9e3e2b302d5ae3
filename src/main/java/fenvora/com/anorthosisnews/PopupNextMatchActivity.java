/*
 * Shows a popup-sized window that fetches up to five upcoming events from a Google Calendar, lets
 * the user page through them, and hands one to a calendar app. onCreate shows a loading layout and
 * starts RequestTask. Its background step fills the shared _nextMatchItems list, and its
 * onPostExecute swaps in the details view and shows the first item. Button clicks find the shown
 * item again by matching the teams and competition texts against the list, so the visible text is
 * the only record of the current position.
 */
package fenvora.com.anorthosisnews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.CalendarRequestInitializer;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class PopupNextMatchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled on the background thread by RequestTask and read by onClick afterwards. The task
     * returns this same list, and nothing here clears it.
     */
    ArrayList<NextMatchItem> _nextMatchItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_next_match);

        Toolbar toolbar = (Toolbar) findViewById(R.id.popup_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.ic_action_event_note);
        setTitle(R.string.popup_title);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Window window = getWindow();
        // The window takes 80% of the screen width and 60% of its height, truncated to whole
        // pixels; on a 1080×1920 display that is 864×1152.
        window.setLayout((int) (width * .8), (int) (height * .6));

        // The details view stays hidden until onPostExecute swaps it with this loading layout.
        findViewById(R.id.popup_activity_details_view).setVisibility(View.GONE);
        findViewById(R.id.getting_next_match_layout).setVisibility(View.VISIBLE);
        try {
            // execute only queues the task and returns, so the listeners below are attached before
            // any result arrives. Until then the list is empty and every button does nothing.
            new RequestTask().execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }


        findViewById(R.id.popup_btn_next_match).setOnClickListener(this);
        findViewById(R.id.popup_btn_previous_match).setOnClickListener(this);
        findViewById(R.id.popup_btn_add_to_calendar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // -1 means the shown item was not found in the list; each branch uses it to skip updating.
        int selectingItem = -1;
        switch (v.getId()) {
            case R.id.popup_btn_previous_match:
                if (_nextMatchItems.size() > 1) {
                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        // The current item is the first whose teams and competition, with null
                        // read as empty text, equal the shown texts; with duplicates the earlier
                        // copy always wins.
                        if (Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).getText())
                                && Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_competition)).getText())) {
                            // Stores the index before the match: showing index 2 selects 1, while
                            // showing index 0 yields -1 and the guard below leaves the view as it
                            // is.
                            selectingItem = i - 1;
                            break;
                        }
                    }
                    // Only teams, competition and date are refreshed; location is never displayed.
                    if (selectingItem > -1) {
                        ((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).setText(_nextMatchItems.get(selectingItem).getNextMatchTeams());
                        ((AppCompatTextView) findViewById(R.id.popup_activity_competition)).setText(_nextMatchItems.get(selectingItem).getCompetition());
                        try {
                            // The game time's string form is parsed with the offset-aware pattern.
                            // The same formatter is then switched to day/month/year, two spaces,
                            // hours:minutes, and prints the instant in the device's default time
                            // zone. An all-day time has no clock part, so parsing throws and the
                            // date text keeps its previous value.
                            SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                            Date parsedDate = originalDateFormat.parse(_nextMatchItems.get(selectingItem).getGameTime().toString());
                            originalDateFormat.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                            String formattedDate = originalDateFormat.format(parsedDate);
                            ((AppCompatTextView) findViewById(R.id.popup_activity_game_date)).setText(formattedDate);
                        } catch (ParseException e) {
                        }
                    }
                }
                break;
            case R.id.popup_btn_next_match:
                if (_nextMatchItems.size() > 1) {
                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        if (Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).getText())
                                && Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_competition)).getText())) {
                            selectingItem = i;
                            break;
                        }
                    }
                    // Stops at the last item: with five items, showing index 4 gives 4, which
                    // fails 4 < 4, so nothing changes. If two items share teams and competition,
                    // the lookup lands on the first, so moving forward from the second shows the
                    // second again.
                    if (selectingItem > -1 && selectingItem < _nextMatchItems.size() - 1) {
                        ((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).setText(_nextMatchItems.get(selectingItem + 1).getNextMatchTeams());
                        ((AppCompatTextView) findViewById(R.id.popup_activity_competition)).setText(_nextMatchItems.get(selectingItem + 1).getCompetition());
                        try {
                            SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                            Date parsedDate = originalDateFormat.parse(_nextMatchItems.get(selectingItem + 1).getGameTime().toString());
                            originalDateFormat.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                            String formattedDate = originalDateFormat.format(parsedDate);
                            ((AppCompatTextView) findViewById(R.id.popup_activity_game_date)).setText(formattedDate);
                        } catch (ParseException e) {
                        }
                    }
                }
                break;
            case R.id.popup_btn_add_to_calendar:
                // Unlike paging, a single item is enough here.
                if (_nextMatchItems.size() >= 1) {
                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        if (Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).getText())
                                && Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(((AppCompatTextView) findViewById(R.id.popup_activity_competition)).getText())) {
                            selectingItem = i;
                            break;
                        }
                    }
                    // With no matching item there is nothing to export, so the switch ends without
                    // starting an activity.
                    if (selectingItem == -1) {
                        break;
                    }
                    // Set start time calendar
                    Calendar calendar = Calendar.getInstance();
                    // Both Calendar instances start at the current time. If a time fails to parse,
                    // such as an all-day date, the matching extra falls back to now.
                    try {
                        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Date parsedDate = originalDateFormat.parse(_nextMatchItems.get(selectingItem).getGameTime().toString());
                        originalDateFormat.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        calendar.setTime(parsedDate);
                    } catch (ParseException e) {
                    }
                    // Set end time calendar
                    Calendar endCalendar = Calendar.getInstance();
                    try {
                        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Date parsedDate = originalDateFormat.parse(_nextMatchItems.get(selectingItem).getEndTime().toString());
                        originalDateFormat.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        endCalendar.setTime(parsedDate);
                    } catch (ParseException e) {
                    }
                    // Intent to open Calendar
                    final Intent intent = new Intent(Intent.ACTION_EDIT);
                    // The event MIME type with ACTION_EDIT asks a calendar app to open an event
                    // editor prefilled from these extras. Times are epoch milliseconds, the title
                    // is the teams text and the description is the competition.
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.Events.TITLE, _nextMatchItems.get(selectingItem).getNextMatchTeams());
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, _nextMatchItems.get(selectingItem).getCompetition());
                    // Throws ActivityNotFoundException if no installed app handles the intent.
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs the Calendar API query off the main thread and hands the list to onPostExecute, which
     * runs on the main thread.
     */
    class RequestTask extends AsyncTask<Object, String, ArrayList<NextMatchItem>> {

        @Override
        protected ArrayList<NextMatchItem> doInBackground(Object... params) {

            // The null request initializer supplies no credential. The key from resources is
            // attached to each request as the API key parameter, so the calendar must be readable
            // with that key alone.
            com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(new NetHttpTransport(), new GsonFactory(), null)
                    .setCalendarRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                    .setApplicationName("MyApplication")
                    .setGoogleClientRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                    .build();

            try {
                // Asks for at most five events whose end is after now, earliest start first.
                // singleEvents expands recurring events into separate instances, which the API
                // needs for ordering by startTime; deleted events are left out.
                com.google.api.services.calendar.Calendar.Events.List request = service.events().list(getResources().getString(R.string.google_next_match_calendar_name))
                        .setTimeMin(new DateTime(new Date(), TimeZone.getDefault()))
                        .setMaxResults(5)
                        .setOrderBy("startTime")
                        .setSingleEvents(true)
                        .setShowDeleted(false);
                Events events = request.execute();

                if (!events.isEmpty()) {
                    List<Event> items = events.getItems();

                    if (!items.isEmpty()) {
                        // Each event maps to one item in API order, with the summary as teams and
                        // the description as competition. An event lacking a start or end throws
                        // in timeOf, and the catch below stops the loop, keeping the items added
                        // before it.
                        for (int i = 0; i < items.size(); i++) {
                            NextMatchItem nextMatchItem = new NextMatchItem();
                            nextMatchItem.setNextMatchTeams(items.get(i).getSummary());
                            nextMatchItem.setCompetition(items.get(i).getDescription());
                            nextMatchItem.setGameLocation(items.get(i).getLocation());
                            nextMatchItem.setGameTime(NextMatchItem.timeOf(items.get(i).getStart()));
                            nextMatchItem.setEndTime(NextMatchItem.timeOf(items.get(i).getEnd()));
                            _nextMatchItems.add(nextMatchItem);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure, network or parsing, is only logged; the list keeps whatever was
                // added, and an empty list makes onPostExecute show the empty-state text.
                e.printStackTrace();
            }

            // Returns the activity's field itself, so onClick later pages through exactly what was
            // fetched.
            return _nextMatchItems;
        }

        @Override
        protected void onPostExecute(ArrayList<NextMatchItem> resultNextMatchItems) {
            super.onPostExecute(resultNextMatchItems);
            // Swapped first, so the details view appears whether or not the fetch found anything.
            findViewById(R.id.getting_next_match_layout).setVisibility(View.GONE);
            findViewById(R.id.popup_activity_details_view).setVisibility(View.VISIBLE);
            if (!resultNextMatchItems.isEmpty()) {
                // When the first item has no summary, nothing is filled in and the layout's own
                // texts stay, which the buttons then cannot match. An empty summary leaves the
                // teams text unchanged but still fills the competition and date.
                if(resultNextMatchItems.get(0).getNextMatchTeams() != null) {
                    if(!resultNextMatchItems.get(0).getNextMatchTeams().equals("")) {
                        ((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).setText(resultNextMatchItems.get(0).getNextMatchTeams());
                    }
                    ((AppCompatTextView) findViewById(R.id.popup_activity_competition)).setText(resultNextMatchItems.get(0).getCompetition());
                    try {
                        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        // Same conversion as in onClick; a failed parse leaves the date text as
                        // the layout set it.
                        Date parsedDate = originalDateFormat.parse(resultNextMatchItems.get(0).getGameTime().toString());
                        originalDateFormat.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        String formattedDate = originalDateFormat.format(parsedDate);
                        ((AppCompatTextView) findViewById(R.id.popup_activity_game_date)).setText(formattedDate);
                    } catch (ParseException e) {
                    }
                }
            } else {
                ((AppCompatTextView) findViewById(R.id.popup_activity_next_match_teams)).setText(R.string.popup_getting_next_match_empty);
                ((AppCompatTextView) findViewById(R.id.popup_activity_competition)).setText("");
                ((AppCompatTextView) findViewById(R.id.popup_activity_game_date)).setText("");
            }
        }
    }
}
