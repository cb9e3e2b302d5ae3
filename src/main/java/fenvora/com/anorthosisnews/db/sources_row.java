/*
 * Holds one row of the sources table, with one field per column and a getter and setter for each,
 * so DbHelperSources can copy values between objects and SQLite.
 */
package fenvora.com.anorthosisnews.db;

/**
 * News Sources Table
 *
 */
public class sources_row {

    int s_seq;
    int s_type;
    String s_description;
    String s_source;
    /**
     * A value of 1 marks an enabled source; the database queries pick enabled rows by comparing
     * this field with 1.
     */
    int s_enabled;
    String s_wfc_name_equivalent;


    /**
     * Leaves the int fields at 0 and the String fields null until the setters fill them from a
     * cursor.
     */
    public sources_row() {

    }

    /**
     * The argument order must match the calls in initialiseSources: seq, type, description,
     * source, enabled, then the name equivalent.
     */
    public sources_row(int seq, int type, String description, String source, int enabled, String wfc_name_equivalent) {

        this.s_seq = seq;
        this.s_type = type;
        this.s_description = description;
        this.s_source = source;
        this.s_enabled = enabled;
        this.s_wfc_name_equivalent = wfc_name_equivalent;
    }

    public void setSeq(int seq) {
        this.s_seq = seq;
    }

    public void setType(int type) {
        this.s_type = type;
    }


    public void setDescription(String description) {
        this.s_description = description;
    }

    public void setSource(String source) {

        this.s_source = source;
    }

    public void setEnabled(int enabled) {

        this.s_enabled = enabled;
    }

    public void setWcfNameEquivalent(String wcf_name_equivalent) {

        this.s_wfc_name_equivalent = wcf_name_equivalent;
    }


    public int getSeq() {
        return this.s_seq;
    }

    public int getType() {
        return this.s_type;

    }


    public String getDescription() {
        return this.s_description;
    }

    public String getSource() {

        return this.s_source;
    }

    public int getEnabled() {
        return this.s_enabled;
    }

    public String getWcfNameEquivalent() {
        return this.s_wfc_name_equivalent;
    }

}
