/*
 * Holds one upcoming calendar event as the popup uses it: summary, description, location, and
 * start and end times as Google API client DateTime values. The static timeOf turns an event's
 * start or end into such a value, and the fetch task fills each item through the setters.
 */
package fenvora.com.anorthosisnews;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.EventDateTime;

public class NextMatchItem {
    private String nextMatchTeams;
    private String competition;
    private String gameLocation;
    private DateTime gameTime;
    private DateTime endTime;

    public NextMatchItem() {
    }

    /**
     * The time of an event's start or end: its dateTime, or its date for an all-day event.
     */
    static DateTime timeOf(EventDateTime eventTime) {
        // Rebuilding the value from its RFC 3339 string gives a fresh DateTime either way,
        // date-only for an all-day event. If both parts are null, this throws a
        // NullPointerException.
        return DateTime.parseRfc3339((eventTime.getDateTime() != null ? eventTime.getDateTime() : eventTime.getDate()).toString());
    }

    /**
     * Leaves endTime null; only setEndTime assigns it.
     */
    public NextMatchItem(String nextMatchTeams, String competition, String gameLocation, DateTime gameTime) {
        this.nextMatchTeams = nextMatchTeams;
        this.competition = competition;
        this.gameLocation = gameLocation;
        this.gameTime = gameTime;
    }

    public String getNextMatchTeams() {
        return nextMatchTeams;
    }

    public void setNextMatchTeams(String nextMatchTeams) {
        this.nextMatchTeams = nextMatchTeams;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getGameLocation() {
        return gameLocation;
    }

    public void setGameLocation(String gameLocation) {
        this.gameLocation = gameLocation;
    }

    public DateTime getGameTime() {
        return gameTime;
    }

    public void setGameTime(DateTime gameTime) {
        this.gameTime = gameTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }
}
