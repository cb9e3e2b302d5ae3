/*
 * Shows a month calendar of match events read from a Google Calendar, with a list of the entries
 * for the selected day. onActivityCreated wires the calendar and an adapter over mutableBookings,
 * then starts RequestTask. RequestTask reads events on a background thread into _nextMatchItems
 * and hands that list to onPostExecute on the UI thread. onPostExecute turns each titled item into
 * a blue calendar event whose data string is the list row text, then shows today's rows. Tapping a
 * day refreshes the list and records _dateClicked, which a row tap passes on to
 * PopupNextMatchActivitySingle.
 */
package fenvora.com.anorthosisnews;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.CalendarRequestInitializer;
import com.google.api.services.calendar.model.Events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentMatchSchedule extends Fragment{

    private CompactCalendarView compactCalendarView;
    /**
     * Formats the month title as a short month name, a dash and a four-digit year, in the device
     * locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private Calendar currentCalender = Calendar.getInstance(Locale.getDefault());
    /**
     * Shared between the background task and onPostExecute: it is cleared at the start of each run
     * and returned as the task's result.
     */
    ArrayList<NextMatchItem> _nextMatchItems = new ArrayList<NextMatchItem>();
    ArrayAdapter adapter;
    /**
     * Backing list of the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    final List<String> mutableBookings = new ArrayList<>();
    /**
     * Date sent to the popup. It starts as the current moment and changes on each day tap.
     */
    Date _dateClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        compactCalendarView = (CompactCalendarView) getView().findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);

        TextView _monthtitleView = (TextView) getView().findViewById(R.id.scheduleCalendarMonthTitle);
        // The first title is the current month, before any day tap or scroll has set it.
        _monthtitleView.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        ListView bookingListView = (ListView) getView().findViewById(R.id.bookings_listview);

        adapter =
                new ArrayAdapter<>(
                        getContext(),
                        R.layout.fragment_match_schedule_list_row,
                        mutableBookings
                );
        bookingListView.setAdapter(adapter);

        // Set before any tap, so a row tapped before a day is chosen sends today's time.
        _dateClicked = Calendar.getInstance().getTime();

        try {
            // The network read runs off the UI thread. Results come back through onPostExecute,
            // which fills the calendar.
            new RequestTask().execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                TextView _monthtitleView = (TextView) getView().findViewById(R.id.scheduleCalendarMonthTitle);
                _monthtitleView.setText(dateFormatForMonth.format(dateClicked));
                // Reads back the events that onPostExecute added for this day.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                _dateClicked = dateClicked;

                if (events != null){
                    // The list is replaced only when getEvents returns a list; on null, the rows
                    // of the previous day stay on screen.
                    mutableBookings.clear();
                    for (Event event : events) {
                        mutableBookings.add((String) event.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Scrolling updates only the title. The list and _dateClicked keep the last tapped
                // day.
                TextView _monthtitleView = (TextView) getView().findViewById(R.id.scheduleCalendarMonthTitle);
                _monthtitleView.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });

        bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row position is not used: every row opens the popup with the last tapped
                // day, sent as epoch milliseconds.
                Intent _popupNextMatchActivity = new Intent(getContext(), PopupNextMatchActivitySingle.class);
                _popupNextMatchActivity.putExtra("dateClicked", _dateClicked.getTime());
                startActivity(_popupNextMatchActivity);
            }
        });

    }

    /**
     * Loads the events in doInBackground and draws them in onPostExecute, which runs on the UI
     * thread.
     */
    class RequestTask extends AsyncTask<Object, String, ArrayList<NextMatchItem>> {

        @Override
        protected ArrayList<NextMatchItem> doInBackground(Object... voids) {

            // Emptied first so that a second run does not append the same events twice.
            _nextMatchItems.clear();

            // Initialize the transport.
            HttpTransport transport = new NetHttpTransport();
            // Initialize the JSON factory.
            JsonFactory jsonFactory = new GsonFactory();

            // Build the Calendar client service, keyed with the API key.
            com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar
                    .Builder(transport, jsonFactory, null)
                    .setCalendarRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                    .setApplicationName("MyApplication")
                    .setGoogleClientRequestInitializer(new CalendarRequestInitializer(getResources().getString(R.string.google_calendar_api_key)))
                    .build();

            // The service above carries the API key from resources, set both as the calendar
            // initializer and as the general request initializer.
            try {

                // setSingleEvents(true) expands recurring events into single instances, which the
                // Calendar API requires for ordering by startTime.
                com.google.api.services.calendar.Calendar.Events.List calendarEvents = service.events()
                        .list(getResources().getString(R.string.google_next_match_calendar_name))
                        .setOrderBy("startTime")
                        .setSingleEvents(true);

                // Blocking network call; deleted events are left out of the result.
                Events items = calendarEvents.setShowDeleted(false).execute();

                if(!items.isEmpty()) {

                    List<com.google.api.services.calendar.model.Event> events = items.getItems();

                    if(!events.isEmpty()) {

                        // Any exception here ends the loop. Items added before it are still
                        // returned.
                        for(int i = 0;i<events.size();i++) {

                            // Each calendar event becomes one item: summary as teams, description
                            // as competition, location, and converted start and end times.
                            NextMatchItem singleItem = new NextMatchItem();

                            singleItem.setNextMatchTeams(events.get(i).getSummary());
                            singleItem.setCompetition(events.get(i).getDescription());
                            singleItem.setGameLocation(events.get(i).getLocation());
                            singleItem.setGameTime(NextMatchItem.timeOf(events.get(i).getStart()));
                            singleItem.setEndTime(NextMatchItem.timeOf(events.get(i).getEnd()));

                            _nextMatchItems.add(singleItem);
                        }
                    }
                }

            } catch (Throwable e) {
                // Any failure, network included, still returns whatever items were added before
                // it.
                e.printStackTrace();
            }

            return _nextMatchItems;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ArrayList<NextMatchItem> resultNextMatchItems) {

            super.onPostExecute(resultNextMatchItems);

            for (int c = 0; c < resultNextMatchItems.size(); c++) {

                // Items with a null or empty summary are skipped and get no calendar event.
                if(resultNextMatchItems.get(c).getNextMatchTeams()!= null){

                    if(!resultNextMatchItems.get(c).getNextMatchTeams().equals("")) {

                        // Stays empty if parsing fails, so the label then starts with the four
                        // spaces.
                        String _startTime = "";

                        try{
                            // Parses the RFC 3339 text with milliseconds and offset. Formatting
                            // then uses the device's time zone, so a start at 19:45+02:00 shows as
                            // 17:45 on a UTC device.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                            Date date = simpledateformat.parse(resultNextMatchItems.get(c).getGameTime().toString());
                            // Switches the same formatter to hours and minutes only, for the
                            // label.
                            simpledateformat.applyLocalizedPattern("HH:mm");
                            _startTime = simpledateformat.format(date);
                        }catch(ParseException pe){
                        }

                        // The event is placed at the start time in epoch milliseconds. Its data is
                        // the time, four spaces, then the teams, and that string becomes the list
                        // row text.
                        compactCalendarView.addEvent(new Event(Color.BLUE, resultNextMatchItems.get(c).getGameTime().getValue(), _startTime + "    " + resultNextMatchItems.get(c).getNextMatchTeams()), true);

                    }
                }

            }

            // Fills the list with today's events, matching the default of _dateClicked.
            List<Event> events = compactCalendarView.getEvents(Calendar.getInstance().getTime());
            if (events != null) {
                mutableBookings.clear();
                for (Event event : events) {
                    mutableBookings.add((String) event.getData());
                }
                adapter.notifyDataSetChanged();
            }
        }

    }
}
