/*
 * Plain holder for one line of a league table, filled through the constructor or the setters and
 * read through the getters. CustomStandingsAdapter draws its position, team name, matches played
 * and points. The fields have package access, so classes in this package can also read them
 * directly.
 */
package fenvora.com.anorthosisnews;

public class StandingsRowItem {
    long st_seq;
    String st_team_name;
    int st_matches_played;
    int st_points;
    /**
     * Shown by the adapter with a trailing dot, so 3 is drawn as "3.".
     */
    int st_position;
    boolean st_is_valid;

    public StandingsRowItem() {
        super();
    }

    /**
     * Points comes before position in the argument list, and both are int, so swapped arguments
     * still compile.
     */
    public StandingsRowItem(long st_seq, String st_team_name, int st_matches_played, int st_points,int st_position, boolean st_is_valid) {
        super();
        this.st_seq = st_seq;
        this.st_team_name = st_team_name;
        this.st_matches_played = st_matches_played;
        this.st_points = st_points;
        this.st_position = st_position;
        this.st_is_valid = st_is_valid;
    }

    public void setSeq(long st_seq) {
        this.st_seq = st_seq;
    }

    public void setTeamName(String st_team_name) {
        this.st_team_name = st_team_name;
    }

    public void setMatchesPlayed(int st_matches_played) {
        this.st_matches_played = st_matches_played;
    }

    public void setPoints(int st_points) {
        this.st_points = st_points;
    }

    public void setPosition(int st_position) {
        this.st_position = st_position;
    }

    public void setIsValid(boolean is_valid) {
        this.st_is_valid = is_valid;
    }

    public long getSeq() {
        return this.st_seq;
    }

    public String getTeamName() {
        return this.st_team_name;
    }

    public int getMatchesPlayed() {
        return this.st_matches_played;
    }

    public int getPoints() {
        return this.st_points;
    }

    public int getPosition() {
        return this.st_position;
    }

    public boolean getIsValid() {
        return this.st_is_valid;
    }
}
