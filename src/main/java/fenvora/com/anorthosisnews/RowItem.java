/*
 * Holds the data for one news row. It has plain getters and setters, a toString that puts title
 * and description on two lines, and a comparator that sorts rows newest first.
 */
package fenvora.com.anorthosisnews;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;

public class RowItem implements Serializable {
    private Drawable image;
    private String title;
    private String desc;
    private URL url;
    private String username;
    private String time;
    private Date createdDateTime;
    private Long newsSeq;
    private Integer newsSrcSeq;
    private Long newsTweetID;
    private Integer newsType;

    /**
     * Leaves every field null, so a row built this way needs createdDateTime set before it is
     * sorted with DateDescComparator.
     */
    public RowItem(){
    }

    /**
     * Arguments put username before url, unlike the field order, so positional calls must follow
     * this signature.
     */
    public RowItem(Drawable image, String title, String desc, String username, URL url, String time, Date createdDateTime,
                   Long newsSeq, Integer newsSrcSeq, Long newsTweetID, Integer newsType){
        this.image = image;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.username = username;
        this.time = time;
        this.createdDateTime = createdDateTime;
        this.newsSeq = newsSeq;
        this.newsSrcSeq = newsSrcSeq;
        this.newsTweetID = newsTweetID;
        this.newsType = newsType;
    }

    public Drawable getImage() {
        return image;
    }
    public void setImage(Drawable image) {
        this.image = image;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUsername(String username){this.username = username;}
    public String getUsername(){return username;}
    public void setTime(String time){this.time = time;}
    public String getTime(){return time;}
    public void setURL(URL url){this.url = url;}
    public URL getURL(){return url;}
    public void setCreatedDateTime(Date createdDateTime) { this.createdDateTime = createdDateTime; }
    public Date getCreatedDateTime() {return createdDateTime;}

    public void setNewsSeq(Long newsSeq) { this.newsSeq = newsSeq; }
    public Long getNewsSeq() {return newsSeq;}
    public void setNewsSrcSeq(Integer newsSrcSeq) { this.newsSrcSeq = newsSrcSeq; }
    public Integer getNewsSrcSeq() {return newsSrcSeq;}
    public void setNewsTweetID(Long newsTweetID) { this.newsTweetID = newsTweetID; }
    public Long getNewsTweetID() {return newsTweetID;}
    public void setNewsType(Integer newsType) { this.newsType = newsType; }
    public Integer getNewsType() {return newsType;}

    @Override
    public String toString() {
        // A null title or description prints as the text null, since string concatenation converts
        // it.
        return title + "\n" + desc;
    }

    /**
     * Sorts by createdDateTime, later first: when x1 is older than x2, compare returns a positive
     * number, so x2 comes before x1. Every compared row needs a non-null createdDateTime, or
     * compare throws NullPointerException.
     */
    public static Comparator<RowItem> DateDescComparator = new Comparator<RowItem>() {

        @Override
        public int compare(RowItem x1, RowItem x2) {
            // descending order
            return x2.createdDateTime.compareTo(x1.createdDateTime);
        }
    };
}
