/*
 * Keeps added events in a list and the shown month in a Calendar set to day 1 at midnight. onDraw
 * and onTouchEvent both place day d in cell firstColumn() + d - 1, below one header row of weekday
 * names.
 */
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for CompactCalendarView (the library is not served): draws the shown month as a grid
 * of weeks starting on Monday, with a dot under each day that has events. A tap on a day calls
 * onDayClick; a sideways swipe shows the next or previous month and calls onMonthScroll.
 */
public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    private final List<Event> events = new ArrayList<>();
    private final Calendar month = Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CompactCalendarViewListener listener;
    private boolean threeLetters;
    private float downX, downY;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        startOfDay(month);
    }

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        threeLetters = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public Date getFirstDayOfCurrentMonth() {
        return month.getTime();
    }

    public void addEvent(Event event, boolean shouldInvalidate) {
        events.add(event);
        if (shouldInvalidate) {
            invalidate();
        }
    }

    /** The events of the day that date falls on, in the order they were added. */
    public List<Event> getEvents(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        startOfDay(day);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        List<Event> dayEvents = new ArrayList<>();
        for (Event event : events) {
            if (event.getTimeInMillis() >= start && event.getTimeInMillis() < day.getTimeInMillis()) {
                dayEvents.add(event);
            }
        }
        return dayEvents;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f, cellHeight = getHeight() / 7f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellHeight / 3);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int column = 0; column < 7; column++) {
            String name = names[(column + 1) % 7 + 1];
            paint.setColor(Color.DKGRAY);
            canvas.drawText(threeLetters ? name : name.substring(0, 1), (column + .5f) * cellWidth, cellHeight / 2, paint);
        }
        Calendar day = (Calendar) month.clone();
        int offset = firstColumn();
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            int cell = offset + day.get(Calendar.DAY_OF_MONTH) - 1;
            float x = (cell % 7 + .5f) * cellWidth, y = (cell / 7 + 1.5f) * cellHeight;
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), x, y, paint);
            List<Event> dayEvents = getEvents(day.getTime());
            if (!dayEvents.isEmpty()) {
                paint.setColor(dayEvents.get(0).getColor());
                canvas.drawCircle(x, y + cellHeight / 4, cellHeight / 10, paint);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 7f) {
                month.add(Calendar.MONTH, dx < 0 ? 1 : -1);
                invalidate();
                listener.onMonthScroll(month.getTime());
            } else {
                int row = (int) (downY / (getHeight() / 7f)) - 1;
                int dayOfMonth = row * 7 + (int) (downX / (getWidth() / 7f)) - firstColumn() + 1;
                if (row >= 0 && dayOfMonth >= 1 && dayOfMonth <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    Calendar day = (Calendar) month.clone();
                    day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    listener.onDayClick(day.getTime());
                }
            }
        }
        return true;
    }

    /** The column (0 = Monday) of the shown month's first day. */
    private int firstColumn() {
        return (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
