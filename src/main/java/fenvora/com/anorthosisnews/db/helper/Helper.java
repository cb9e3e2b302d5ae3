/*
 * Maps a source name to the web address in brackets that is shown beside it, using an exact,
 * case-sensitive string match in a switch.
 */
package fenvora.com.anorthosisnews.db.helper;

public class Helper {

    /**
     * A name with no matching case, such as "Anorthosis News", yields the empty string; a null
     * name throws NullPointerException, because a switch on a String calls hashCode on it.
     */
    public static String GetDisplayLinkFromUsername(String userName) {

        String displayLink = "";

        switch (userName) {
            case "Sigmalive":
                displayLink = "(www.sigmalive.com)";
                break;
            case "Kerkida.net":
                displayLink = "(www.kerkida.net)";
                break;
            case "SuperSport FM":
                displayLink = "(www.sport-fm.com.cy)";
                break;
            case "Balla.com.cy":
                displayLink = "(www.balla.com.cy)";
                break;
            case "Protathlima.com":
                displayLink = "(www.protathlima.com)";
                break;
            case "SentraGoal":
                displayLink = "(www.goal.philenews.com)";
                break;
            case "Politis":
                displayLink = "(www.politis.com.cy)";
                break;
            case "Thema Sports":
                displayLink = "(themasports.tothemaonline.com)";
                break;
            case "Athlitiki.com":
                displayLink = "(www.athlitiki.com)";
                break;
            case "24Sports.com.cy":
                displayLink = "(www.24sports.com.cy)";
                break;
            case "Reporter.com.cy":
                displayLink = "(www.reporter.com.cy)";
                break;
            case "Anorthosis24.net":
                displayLink = "(www.anorthosis24.net)";
                break;

        }
        return displayLink;
    }


}
