/*
 * Shows a popup window with the matches found in a calendar for one day, one match at a time.
 * onCreate sizes the window, shows a loading layout and starts RequestTask. The task's background
 * step queries the calendar service for the day passed in the "dateClicked" extra and appends each
 * event as a NextMatchItem to _nextMatchItems. onPostExecute then swaps in the details view and
 * shows the first item. The next, previous and add-to-calendar buttons find the item on screen by
 * matching the shown teams and competition text against the list, then step to a neighbour or hand
 * that match to a calendar app.
 */
package fenvora.com.anorthosisnews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.View;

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

public class PopupNextMatchActivitySingle extends AppCompatActivity implements View.OnClickListener {

    /**
     * The background task appends to this list, and onClick and onPostExecute read it. Items keep
     * the order the service returned them in, earliest start first.
     */
    ArrayList<NextMatchItem> _nextMatchItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_next_match_single);
        Toolbar popupToolbar = findViewById(R.id.popup_activity_single_toolbar);
        setSupportActionBar(popupToolbar);
        popupToolbar.setLogo(R.drawable.ic_action_event_note);
        setTitle(R.string.popup_title_single);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The popup takes 80% of the display width and 60% of its height, truncated to whole
        // pixels; on a 1080 by 1920 display that is 864 by 1152.
        getWindow().setLayout((int)(width*.8),(int)(height*.6));

        // Only the loading layout is visible until onPostExecute swaps the two views.
        findViewById(R.id.popup_activity_single_details_view).setVisibility(View.GONE);
        findViewById(R.id.getting_next_match_layout_single).setVisibility(View.VISIBLE);

        // get next match from google
        try {
            // The task runs asynchronously, so onCreate returns before any match is known. A
            // button press before the list is filled does nothing, because of the size checks in
            // onClick.
            new RequestTask().execute();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        findViewById(R.id.popup_single_btn_next_match).setOnClickListener(this);
        findViewById(R.id.popup_single_btn_previous_match).setOnClickListener(this);
        findViewById(R.id.popup_single_btn_add_to_calendar).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three buttons find the current position the same way. The view text is compared with
        // each item's teams and competition, with null fields treated as empty strings, and the
        // first item matching both wins. Two items with identical teams and competition therefore
        // always resolve to the earlier one.
        int id = view.getId();
        switch (id) {
            case R.id.popup_single_btn_next_match: {
                if(_nextMatchItems.size() > 1) {
                    CharSequence shownTeams = ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).getText();
                    CharSequence shownCompetition = ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).getText();

                    int shownIndex = -1;
                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        if((Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(shownTeams)) && (Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(shownCompetition))) {
                            shownIndex = i;
                            break;
                        }
                    }

                    // Advances only when the shown item was found and is not the last; with three
                    // items and index 2 shown, nothing changes.
                    if (shownIndex > -1 && shownIndex < _nextMatchItems.size() - 1) {
                        ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).setText(_nextMatchItems.get(shownIndex + 1).getNextMatchTeams());
                        ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).setText(_nextMatchItems.get(shownIndex + 1).getCompetition());

                        // set date
                        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        // The stored game time is parsed as ISO-8601 text with milliseconds and an
                        // offset. The same formatter is then switched to day/month/year with
                        // 24-hour time and prints the date in the default time zone. If parsing
                        // fails, the date view keeps whatever date it already showed.
                        Date date = null;
                        try {
                            date = sdfIn.parse(_nextMatchItems.get(shownIndex + 1).getGameTime().toString());
                            sdfIn.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                            ((AppCompatTextView)findViewById(R.id.popup_activity_single_game_date)).setText(sdfIn.format(date));
                        } catch (ParseException e) {
                            // ignore it
                        }
                    }
                }
                break;
            }
            case R.id.popup_single_btn_previous_match: {
                if(_nextMatchItems.size() > 1) {
                    CharSequence shownTeams = ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).getText();
                    CharSequence shownCompetition = ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).getText();

                    int shownIndex = -1;
                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        if((Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(shownTeams)) && (Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(shownCompetition))) {
                            shownIndex = i;
                            break;
                        }
                    }

                    // Steps back only when the shown item was found and is not the first; at index
                    // 0 nothing changes.
                    if (shownIndex > -1) {
                        if(shownIndex - 1 > -1) {
                            ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).setText(_nextMatchItems.get(shownIndex - 1).getNextMatchTeams());
                            ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).setText(_nextMatchItems.get(shownIndex - 1).getCompetition());

                            // set date
                            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                            Date date = null;
                            try {
                                date = sdfIn.parse(_nextMatchItems.get(shownIndex - 1).getGameTime().toString());
                                sdfIn.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                                ((AppCompatTextView)findViewById(R.id.popup_activity_single_game_date)).setText(sdfIn.format(date));
                            } catch (ParseException e) {
                                // ignore it
                            }
                        }
                    }
                }

                break;
            }
            case R.id.popup_single_btn_add_to_calendar: {
                // One item is enough here, unlike for navigation, because only the shown match is
                // exported.
                if(_nextMatchItems.size() >= 1) {

                    int shownIndex = -1;
                    CharSequence shownTeams = ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).getText();
                    CharSequence shownCompetition = ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).getText();

                    for (int i = 0; i < _nextMatchItems.size(); i++) {
                        if((Objects.toString(_nextMatchItems.get(i).getNextMatchTeams(), "").equals(shownTeams)) && (Objects.toString(_nextMatchItems.get(i).getCompetition(), "").equals(shownCompetition))) {
                            shownIndex = i;
                            break;
                        }
                    }
                    // Nothing is added when the shown text matches no item.
                    if (shownIndex == -1) {
                        break;
                    }

                    // Begin and end start as the current time and keep it if their stored value
                    // fails to parse, so the calendar entry still opens with some time range.
                    Calendar beginTime = Calendar.getInstance();
                    try {
                        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Date date = sdfIn.parse(_nextMatchItems.get(shownIndex).getGameTime().toString());
                        sdfIn.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        beginTime.setTime(date);
                    } catch (ParseException ignored) {  }

                    Calendar endTime = Calendar.getInstance();
                    try {
                        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Date date = sdfIn.parse(_nextMatchItems.get(shownIndex).getEndTime().toString());
                        sdfIn.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        endTime.setTime(date);
                    } catch (ParseException ignored) {  }

                    // ACTION_EDIT with the event item type opens a calendar app's editor. It is
                    // pre-filled with begin and end in epoch milliseconds, the teams as title and
                    // the competition as description.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.Events.TITLE, _nextMatchItems.get(shownIndex).getNextMatchTeams());
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, _nextMatchItems.get(shownIndex).getCompetition());
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Fetches the day's events off the main thread, then hands the shared list to onPostExecute on
     * the main thread.
     */
    class RequestTask extends AsyncTask<Object, String, ArrayList<NextMatchItem>> {

        @Override
        protected ArrayList<NextMatchItem> doInBackground(Object... params) {

            // No credential initializer is passed (null), so access rests on the API key from
            // resources, attached as the request initializer.
            com.google.api.services.calendar.Calendar service =
                    new com.google.api.services.calendar.Calendar.Builder(new NetHttpTransport(), new GsonFactory(), null)
                            .setCalendarRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                            .setApplicationName("MyApplication")
                            .setGoogleClientRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                            .build();
            DateTime timeMax;
            DateTime timeMin;

            try {
                // A missing extra reads as 0, the epoch instant. A missing extras bundle throws,
                // and the catch below turns that into an empty result.
                Date startTime = new Date(getIntent().getExtras().getLong("dateClicked"));
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(startTime);
                // Clearing the time fields moves the start to local midnight of the clicked day.
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                Date start = startCal.getTime();

                Date endTime = new Date(getIntent().getExtras().getLong("dateClicked"));
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endTime);
                // The end is the same day at 23:59:59 and 59 milliseconds, so the window covers
                // the clicked day in the default time zone.
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);
                endCal.set(Calendar.MILLISECOND, 59);
                Date end = endCal.getTime();

                timeMin = new DateTime(start, TimeZone.getDefault());
                timeMax = new DateTime(end, TimeZone.getDefault());

                // Lists at most five events in the window from the calendar id in resources,
                // leaving out deleted ones. Recurring events are expanded into single instances,
                // which the API requires when ordering by start time.
                Events events = service.events()
                        .list(getResources().getString(R.string.google_next_match_calendar_name))
                        .setTimeMin(timeMin)
                        .setTimeMax(timeMax)
                        .setMaxResults(5)
                        .setOrderBy("startTime")
                        .setSingleEvents(true)
                        .setShowDeleted(false)
                        .execute();
                if (!events.isEmpty()) {
                    List<Event> items = events.getItems();
                    if (!items.isEmpty()) {
                        // Each event becomes one item: summary as teams, description as
                        // competition, plus location, with start and end converted by
                        // NextMatchItem.timeOf.
                        for (int i = 0; i < items.size(); i++) {
                            NextMatchItem item = new NextMatchItem();
                            item.setNextMatchTeams(items.get(i).getSummary());
                            item.setCompetition(items.get(i).getDescription());
                            item.setGameLocation(items.get(i).getLocation());
                            item.setGameTime(NextMatchItem.timeOf(items.get(i).getStart()));
                            item.setEndTime(NextMatchItem.timeOf(items.get(i).getEnd()));
                            _nextMatchItems.add(item);
                        }
                    }
                }
            }catch (Throwable ex) {
                // Any failure, from a missing extras bundle to a network error, is printed.
                // Whatever was added before it is still returned, so the list may be partial or
                // empty.
                ex.printStackTrace();
            }

            return _nextMatchItems;
        }

        @Override
        protected void onPostExecute(ArrayList<NextMatchItem> nextMatchItems) {
            super.onPostExecute(nextMatchItems);
            findViewById(R.id.getting_next_match_layout_single).setVisibility(View.GONE);
            findViewById(R.id.popup_activity_single_details_view).setVisibility(View.VISIBLE);
            // Fewer than two items leave nothing to step through, so both navigation buttons are
            // hidden.
            if(nextMatchItems.size() <= 1) {
                findViewById(R.id.popup_single_btn_previous_match).setVisibility(View.GONE);
                findViewById(R.id.popup_single_btn_next_match).setVisibility(View.GONE);
            }
            // An empty list, from no events or a failed request, goes to the else branch, which
            // shows the empty-result message and clears competition and date.
            if (!nextMatchItems.isEmpty()) {
                // The first item is displayed only when its teams are non-null. An empty teams
                // string keeps the layout's existing text but still fills competition and date.
                if (nextMatchItems.get(0).getNextMatchTeams() != null) {
                    if (!nextMatchItems.get(0).getNextMatchTeams().equals("")) {
                        ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).setText(nextMatchItems.get(0).getNextMatchTeams());
                    }
                    ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).setText(nextMatchItems.get(0).getCompetition());
                    // set date
                    SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                    Date date = null;
                    try {
                        date = sdfIn.parse(nextMatchItems.get(0).getGameTime().toString());
                        sdfIn.applyLocalizedPattern("dd/MM/yyyy  HH:mm");
                        ((AppCompatTextView)findViewById(R.id.popup_activity_single_game_date)).setText(sdfIn.format(date));
                    } catch (ParseException e) {
                        // ignore it
                    }
                }
            }
            else {
                ((AppCompatTextView)findViewById(R.id.popup_activity_single_next_match_teams)).setText(R.string.popup_getting_next_match_empty);
                ((AppCompatTextView)findViewById(R.id.popup_activity_single_competition)).setText("");
                ((AppCompatTextView)findViewById(R.id.popup_activity_single_game_date)).setText("");
            }
        }
    }
}
