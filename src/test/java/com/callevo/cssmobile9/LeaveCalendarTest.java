/*
 * Checks the leave calendar, opened as ANN from the BASIC main menu. The grid starts at yesterday,
 * the day buttons shift it by one day, the page buttons by fourteen, and Home returns it to
 * yesterday. Cells are compared as the strings the grid holds. The tests also cover the menu's
 * dashboard reading, a failed page turn, and the hand-off to ReconnectActivity when offline.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Test;

public class LeaveCalendarTest extends LeaveTestBase
{
    private static final LocalDate TODAY = LocalDate.now();

    private static String day(LocalDate date)
    {
        // Heading text for a date; for example, 5 March gives 5/3#888888, with no leading zeros.
        return date.getDayOfMonth() + "/" + date.getMonthOfYear() + "#888888";
    }

    private LeaveCalendar calendar()
    {
        logInAnn();
        prefs.edit().putString("strProductSeries", "BASIC").commit();
        LeaveCalendar lc = start(LeaveCalendar.class, menuRow(R.id.tlReportsHolder, "Leave Calendar"));
        idle();
        return lc;
    }

    @Test
    public void theTeamsLeaveByDayAndTheDashboardReading()
    {
        LeaveCalendar lc = calendar();
        assertEquals(1, pendingRunnables(lc));
        assertEquals(day(TODAY.minusDays(1)), cell(lc, 0, 1));
        int intFay = gridRow(lc, "Fay Lim");
        assertEquals("ML#262E85", cell(lc, intFay, 2));
        assertEquals("CL#4957FF", cell(lc, intFay, 5));
        int intBen = gridRow(lc, "Ben Tan");
        assertEquals("#FA8072", cell(lc, intBen, 4));
        // Finds the first Saturday at least three days ahead. Column 1 is yesterday, so today is
        // column 2 and a date d days ahead is column d + 2.
        LocalDate saturday = TODAY.plusDays(3);
        while (saturday.getDayOfWeek() != DateTimeConstants.SATURDAY) {
            saturday = saturday.plusDays(1);
        }
        assertEquals("#808080", cell(lc, intBen, Days.daysBetween(TODAY, saturday).getDays() + 2));
        click(lc, R.id.btnNextDay);
        assertEquals(day(TODAY), cell(lc, 0, 1));
        click(lc, R.id.btnPrevPage);
        // Previous page moves the first column from today back 14 days.
        assertEquals(day(TODAY.minusDays(14)), cell(lc, 0, 1));
        click(lc, R.id.btnPrevDay);
        assertEquals(day(TODAY.minusDays(15)), cell(lc, 0, 1));
        click(lc, R.id.btnHome);
        assertEquals(day(TODAY.minusDays(1)), cell(lc, 0, 1));

        SystemManager sm = start(SystemManager.class);
        // The looper clock is advanced 31 seconds before the menu row's reading is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TableRow tr = activityRow(sm, "LeaveCalendar", null, R.id.tlReportsHolder);
        assertEquals("1", ((TextView) tr.getChildAt(3)).getText().toString());
    }

    @Test
    public void nextPageShowsGusWithoutCalendarAndNoAnswerLeavesTheGrid()
    {
        LeaveCalendar lc = calendar();
        click(lc, R.id.btnNextPage);
        // Next page from yesterday moves 14 days on, to today plus 13.
        assertEquals(day(TODAY.plusDays(13)), cell(lc, 0, 1));
        assertEquals("#000000", cell(lc, gridRow(lc, "Gus Tan"), 8));
        // With the service unreachable, the next-day click leaves the grid's first column
        // unchanged.
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        click(lc, R.id.btnNextDay);
        assertEquals(day(TODAY.plusDays(13)), cell(lc, 0, 1));
    }

    @Test
    public void offlineTheCalendarGoesToReconnect()
    {
        logInAnn();
        prefs.edit().putString("strProductSeries", "BASIC").commit();
        Intent intent = menuRow(R.id.tlReportsHolder, "Leave Calendar");
        setNetwork(false);
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        start(LeaveCalendar.class, intent);
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
