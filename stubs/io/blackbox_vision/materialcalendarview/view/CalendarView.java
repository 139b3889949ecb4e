// Stand-in for the Material Calendar View library's CalendarView (io.blackbox_vision:materialcalendarview, not served): a plain month grid with the marked days.
package io.blackbox_vision.materialcalendarview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A title row with previous and next month buttons, a Sunday-first weekday row and six week
 * rows of day cells. Days marked with markDateAsSelected are shown in white on red. The month
 * buttons move the grid and report the first day of the new month to the listener.
 */
public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(Date monthDate);
    }

    private static final String[] WEEKDAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final int MARKED_BACKGROUND = Color.rgb(198, 40, 40);

    private final Calendar shownMonth = Calendar.getInstance();
    private final Set<String> markedDays = new HashSet<String>();
    private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final TextView title;
    private final TextView[] dayCells = new TextView[42];
    private OnMonthChangeListener onMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setContentDescription("Previous month");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        Button next = new Button(context);
        next.setText(">");
        next.setContentDescription("Next month");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        header.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdayRow = new LinearLayout(context);
        for (String weekday : WEEKDAYS) {
            weekdayRow.addView(cell(context, weekday, Color.DKGRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < 6; week++) {
            LinearLayout weekRow = new LinearLayout(context);
            for (int day = 0; day < 7; day++) {
                TextView dayCell = cell(context, "", Color.BLACK);
                dayCells[week * 7 + day] = dayCell;
                weekRow.addView(dayCell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    private static TextView cell(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    /** Shows the month that holds the given date. */
    public void update(Calendar calendar) {
        shownMonth.setTime(calendar.getTime());
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener onMonthChangeListener) {
        this.onMonthChangeListener = onMonthChangeListener;
    }

    /** Highlights the given day whenever its month is shown. */
    public void markDateAsSelected(Date date) {
        markedDays.add(dayKey.format(date));
        render();
    }

    private void moveMonth(int months) {
        shownMonth.add(Calendar.MONTH, months);
        render();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shownMonth.getTime());
        }
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        Calendar day = (Calendar) shownMonth.clone();
        int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            TextView dayCell = dayCells[i];
            int dayOfMonth = i - leading + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                dayCell.setText("");
                dayCell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dayCell.setText(String.valueOf(dayOfMonth));
            if (markedDays.contains(dayKey.format(day.getTime()))) {
                dayCell.setBackgroundColor(MARKED_BACKGROUND);
                dayCell.setTextColor(Color.WHITE);
            } else {
                dayCell.setBackgroundColor(Color.TRANSPARENT);
                dayCell.setTextColor(Color.BLACK);
            }
        }
    }
}
