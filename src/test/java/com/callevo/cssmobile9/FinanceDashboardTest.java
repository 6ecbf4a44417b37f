/*
 * Drives the four finance dashboards from the main menu. signIn stores a level-2 login in
 * preferences and builds SystemManager, open clicks a dashboard row and starts the activity its
 * intent names, and rows and table read back the rendered list or table texts for comparison.
 * Spinner changes go through pick, which idles the main looper so the screen's reaction has run
 * before the next assertion. Tests that edit server data with an UPDATE restore it in a finally
 * block, so later tests see the original sample rows. Expected dates are computed from today, so
 * assertions follow the clock.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The finance dashboards (CashBank, PaymentCollection, DebtAgingSummary, AccountsPayableSummary), each opened from
 * its main-menu row, against the stand-in's sample rows.
 */
public class FinanceDashboardTest extends AppTestBase
{
    /**
     * Controller for the main menu built by signIn; dashboardRow and reading work on its current
     * activity, so each test must call signIn before using them.
     */
    protected ActivityController<SystemManager> menu;

    /** ANN (level 2) logged in, as LoginActivity leaves it, with the main menu built for the product series. */
    protected SystemManager signIn(String strProductSeries)
    {
        configure();
        // commit() writes synchronously, so SystemManager, built on the next line, already sees
        // the login during its setup.
        prefs.edit().putString("strProductSeries", strProductSeries).putString("LoginUserCode", "ANN")
                .putString("LoginUserName", "Ann Lee").putString("LoginUserDept", "IT").putInt("LoginUserLevel", 2)
                .putString("LoginUserEmail", "ann@example.com").commit();
        // setup() takes the activity through create, start and resume, so the menu rows exist when
        // signIn returns.
        menu = Robolectric.buildActivity(SystemManager.class).setup();
        return menu.get();
    }

    /**
     * Looks up the row for the given activity name in the reports table of the menu's current
     * activity.
     */
    protected TableRow dashboardRow(String strActivity)
    {
        return activityRow(menu.get(), strActivity, null, R.id.tlReportsHolder);
    }

    /** The main menu again (back from a screen), and the reading its dashboard row shows. */
    protected String reading(String strActivity)
    {
        // Pause then resume mimics coming back from a dashboard before the row is read; the
        // reading is the text of the row's fourth child, index 3.
        menu.pause().resume();
        return ((TextView) dashboardRow(strActivity).getChildAt(3)).getText().toString();
    }

    /** A click on the dashboard row, and the activity it starts. */
    protected <T extends Activity> T open(String strActivity, Class<T> cls)
    {
        dashboardRow(strActivity).performClick();
        return started(cls);
    }

    /**
     * Asserts that the latest started intent targets cls before starting it, so a click that opens
     * the wrong screen fails here rather than at a later cast or lookup.
     */
    protected <T extends Activity> T started(Class<T> cls)
    {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected static void pick(Activity a, int id, int position)
    {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Idling the main looper runs the selection listener and anything it posts before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a list row as the adapter shows it. */
    protected static List<String> row(ListView lv, int position)
    {
        // Builds a fresh view from the adapter instead of reading the ListView's children, so
        // positions that are not laid out are read too. Only the visible ones of the five text
        // views are kept, so a four-column row gives four strings.
        View v = lv.getAdapter().getView(position, null, lv);
        List<String> texts = new ArrayList<String>();
        int[] ids = {R.id.tvTextView0, R.id.tvTextView1, R.id.tvTextView2, R.id.tvTextView3, R.id.tvTextView4};
        for (int id : ids)
        {
            TextView tv = v.findViewById(id);
            if (tv.getVisibility() == View.VISIBLE) texts.add(tv.getText().toString());
        }
        return texts;
    }

    protected static List<List<String>> rows(Activity a)
    {
        ListView lv = a.findViewById(R.id.lvListView1);
        List<List<String>> all = new ArrayList<List<String>>();
        // Index 0 is whatever the adapter puts first; the tests expect it to be the heading row.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) all.add(row(lv, i));
        return all;
    }

    protected static List<List<String>> table(Activity a)
    {
        TableLayout tl = a.findViewById(R.id.tlTableLayout1);
        List<List<String>> all = new ArrayList<List<String>>();
        for (int i = 0; i < tl.getChildCount(); i++)
        {
            ViewGroup tr = (ViewGroup) tl.getChildAt(i);
            List<String> texts = new ArrayList<String>();
            // Every child of each table row is cast to TextView, so a row holding any other view
            // type throws ClassCastException.
            for (int c = 0; c < tr.getChildCount(); c++) texts.add(((TextView) tr.getChildAt(c)).getText().toString());
            all.add(texts);
        }
        return all;
    }

    /** A tap on a list row, and the zoom it starts. */
    protected <T extends Activity> T tap(Activity a, int position, Class<T> cls)
    {
        ListView lv = a.findViewById(R.id.lvListView1);
        // The click goes through performItemClick with a newly built view and id 0, then started
        // checks the zoom's intent just as open does.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        return started(cls);
    }

    protected static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String firstOfMonth(int intMonths)
    {
        // Setting the day to 1 before adding months avoids month-end clamping; for example,
        // firstOfMonth(-1) on 31 March gives 01/03 minus one month, 01/02, never a shifted day.
        // The result is formatted dd/MM/yyyy to match the screen text.
        return DateTime.now().withDayOfMonth(1).plusMonths(intMonths).toString("dd/MM/yyyy");
    }

    protected static void pick(Activity a, int id, String strItem)
    {
        Spinner sp = a.findViewById(id);
        // subSpinnerFindItemByValue turns the label into a position, and the position overload
        // then selects it and idles the looper.
        pick(a, id, SystemProcedure.subSpinnerFindItemByValue(sp, strItem));
    }

    protected static String daysAgo(int intDays)
    {
        return DateTime.now().minusDays(intDays).toString("dd/MM/yyyy");
    }

    @Test
    public void cashBankShowsTheMonthStatementAndItsLatestBalanceOnTheMenu()
    {
        signIn("SO");
        CashBank cb = open("CashBank", CashBank.class);
        // Opening the screen is expected to leave exactly one runnable posted.
        assertEquals(1, pendingRunnables(cb));
        List<List<String>> rows = rows(cb);
        assertEquals(List.of("Account Date", "Document No.", "Debit", "Credit", "Balance C/D"), rows.get(0));
        // The first data row is the brought-forward line, dated the first of this month, with
        // Debit equal to the opening balance and Credit shown as a bare 0.
        assertEquals(List.of(firstOfMonth(0), "Balance B/F", "6,500.00", "0", "6,500.00"), rows.get(1));
        assertTrue(rows.stream().anyMatch(r -> r.subList(1, 4).equals(List.of("OR2", "300.00", "0.00"))));
        assertTrue(rows.stream().anyMatch(r -> r.subList(1, 4).equals(List.of("RF1", "0.00", "80.00"))));
        assertTrue(rows.stream().anyMatch(r -> r.subList(1, 4).equals(List.of("PV0001", "0.00", "100.00"))));
        // Eight rows are expected: the heading, the brought-forward line and six more, with the
        // running Balance C/D ending at 7,095.00 on the last one.
        assertEquals(8, rows.size());
        assertEquals("7,095.00", rows.get(7).get(4));
        // Picking the second reading item before finishing makes the menu row show the closing
        // balance without decimals, 7,095.
        pick(cb, R.id.ddlDashboardReading, 1);
        cb.finish();
        assertEquals("7,095", reading("CashBank"));
    }

    @Test
    public void paymentCollectionListsReceiptsAndZoomsIntoTheirAllocation()
    {
        signIn("REDPM");
        PaymentCollection pc = open("PaymentCollection", PaymentCollection.class);
        assertEquals(1, pendingRunnables(pc));
        List<List<String>> rows = rows(pc);
        assertEquals(List.of(firstOfMonth(0), "2", "Alice Wong", "300.00"), rows.get(2));
        // Column 1 of rows 1 to 5 holds document numbers 1, 2, 3 and 5 and then an empty cell; the
        // empty cell marks the total row, whose amount is 1,025.00.
        assertEquals(List.of("1", "2", "3", "5", ""), rows.subList(1, 6).stream().map(r -> r.get(1)).toList());
        assertEquals("1,025.00", rows.get(5).get(3));
        pick(pc, R.id.ddlFilter, "Receipts over 200");
        rows = rows(pc);
        // The filter leaves the heading, two receipts and the total row, which comes to 800.00.
        assertEquals(4, rows.size());
        assertEquals("800.00", rows.get(3).get(3));
        pick(pc, R.id.ddlDeptcode, "CEDARPARK");
        // A department with no receipts still gets the heading and a total row of 0.00.
        assertEquals(List.of(List.of("Date Input", "Document No.", "Name", "Amount"), List.of("", "", "", "0.00")), rows(pc));
        pick(pc, R.id.ddlDeptcode, "AMBERPARK");
        pick(pc, R.id.ddlDashboardReading, 1);
        // Row 2 is Alice Wong's 300.00 receipt, document 2. Its zoom allocates 200.00 against an
        // item of 600.00 that still carries 400.00 open, so 300.00 − 200.00 leaves 100.00 in
        // tvBalance.
        PaymentCollectionZoom zoom = tap(pc, 2, PaymentCollectionZoom.class);
        assertEquals(List.of(List.of("Transaction Date", "Document No.", "Description", "Amount", "Balance", "Allocated"),
                List.of(daysAgo(15), "2", "Service charge", "600.00", "400.00", "200.00"),
                List.of("", "", "", "", "", "200.00")), table(zoom));
        assertEquals("100.00", text(zoom, R.id.tvBalance));
        assertEquals("300.00", text(zoom, R.id.tvAmount));
        pc.finish();
        assertEquals("800", reading("PaymentCollection"));
    }

    @Test
    public void debtAgingSortsDebtorsAndZoomsIntoTheirOpenItems()
    {
        signIn("REDPM");
        DebtAgingSummary da = open("DebtAgingSummary", DebtAgingSummary.class);
        assertEquals(1, pendingRunnables(da));
        List<List<String>> rows = rows(da);
        // Two debtors, with 500.00 + 450.00 giving the 950.00 total row.
        assertEquals(List.of(List.of("Lot No.", "Name", "Days", "Amount"), List.of("A-01-01", "Alice Wong", "46", "500.00"),
                List.of("A-01-02", "Bob Lee", "6", "450.00"), List.of("", "", "", "950.00")), rows);
        pick(da, R.id.ddlDeptcode, "CEDARPARK");
        assertEquals(List.of(rows.get(0), List.of("", "", "", "0.00")), rows(da));
        pick(da, R.id.ddlDeptcode, "AMBERPARK");
        // Sort option 3 in the default direction puts Bob Lee first; switching the direction
        // spinner to position 1 brings Alice Wong back to the top.
        pick(da, R.id.ddlSortBy, 3);
        assertEquals("A-01-02", rows(da).get(1).get(0));
        pick(da, R.id.ddlAscendDescend, 1);
        assertEquals("A-01-01", rows(da).get(1).get(0));
        pick(da, R.id.ddlDashboardReading, 1);
        DebtAgingSummaryZoom zoom = tap(da, 1, DebtAgingSummaryZoom.class);
        // Alice Wong's open items carry balances of 100.00 and 400.00, which sum to the 500.00 on
        // her summary row; 500.00 − 100.00 unallocated gives the 400.00 net due.
        assertEquals(List.of(List.of("Transaction Date", "Document No.", "Description", "Amount", "Balance"),
                List.of(daysAgo(45), "1", "Service charge", "600.00", "100.00"),
                List.of(daysAgo(15), "2", "Service charge", "600.00", "400.00"),
                List.of("", "", "", "", "500.00")), table(zoom));
        assertEquals("100.00", text(zoom, R.id.tvUnallocate));
        assertEquals("400.00", text(zoom, R.id.tvNettDue));
        assertEquals("A-01-01 - Alice Wong", text(zoom, R.id.tvFunctionDscp));
        da.finish();
        // The reading shows the 950.00 summary total without decimals.
        assertEquals("950", reading("DebtAgingSummary"));
    }

    @Test
    public void accountsPayableSortsCreditorsAndZoomsIntoTheirOpenItems()
    {
        signIn("SO");
        AccountsPayableSummary ap = open("AccountsPayableSummary", AccountsPayableSummary.class);
        assertEquals(1, pendingRunnables(ap));
        assertEquals(List.of(List.of("Account No.", "Account Name", "Days", "Amount"),
                List.of("4000-01", "Delta Supplies", "51", "1,150.00"), List.of("4000-02", "Echo Hardware", "6", "200.00"),
                List.of("", "", "", "1,350.00")), rows(ap));
        pick(ap, R.id.ddlCompcode, "CSS02");
        assertEquals(List.of("", "", "", "0.00"), rows(ap).get(1));
        pick(ap, R.id.ddlCompcode, "CSS01");
        // Sort option 4 puts Echo Hardware first, so Delta Supplies moves to position 2, which the
        // tap below opens.
        pick(ap, R.id.ddlSortBy, 4);
        assertEquals("4000-02", rows(ap).get(1).get(0));
        pick(ap, R.id.ddlDashboardReading, 1);
        AccountsPayableSummaryZoom zoom = tap(ap, 2, AccountsPayableSummaryZoom.class);
        assertEquals(1, pendingRunnables(zoom));
        // 800.00 + 350.00 = 1,150.00 for Delta Supplies, and 1,150.00 − 120.00 unallocated =
        // 1,030.00 net due.
        assertEquals(List.of(List.of("Transaction Date", "Document No.", "Description", "Balance"),
                List.of(daysAgo(50), "PI0001", "Stationery", "800.00"),
                List.of(daysAgo(20), "PI0002", "Printer toner", "350.00"), List.of("", "", "", "1,150.00")), table(zoom));
        assertEquals("4000-01 - Delta Supplies", text(zoom, R.id.tvFunctionDscp));
        assertEquals("120.00", text(zoom, R.id.tvUnallocate));
        assertEquals("1,030.00", text(zoom, R.id.tvNettDue));
        ap.finish();
        // The payable reading is shown in parentheses: (1,350), the 1,150.00 + 200.00 total
        // without cents.
        assertEquals("(1,350)", reading("AccountsPayableSummary"));
    }

    // Faults mended

    @Test
    public void cashBankFollowsThePickedMonthAndCompanyAndLeavesVoidedReceiptsOut()
    {
        signIn("SO");
        CashBank cb = open("CashBank", CashBank.class);
        // Document OR4 must not be among the month's rows.
        assertTrue(rows(cb).stream().noneMatch(r -> r.get(1).equals("OR4")));
        Spinner month = cb.findViewById(R.id.ddlPeriodMonth);
        // One position back in the month spinner shows last month. Its brought-forward line opens
        // at 5,000.00 and its last balance, 6,500.00, equals this month's opening balance.
        pick(cb, R.id.ddlPeriodMonth, month.getSelectedItemPosition() - 1);
        List<List<String>> rows = rows(cb);
        assertEquals(List.of(firstOfMonth(-1), "Balance B/F", "5,000.00", "0", "5,000.00"), rows.get(1));
        assertEquals("6,500.00", rows.get(rows.size() - 1).get(4));
        // Switching the company to CSS02 reselects the account spinner to CIMB Current. Opening
        // balance 2,000.00 plus receipt OR0101 of 700.00 gives 2,700.00.
        pick(cb, R.id.ddlCompcode, "CSS02");
        assertEquals("CIMB Current", ((Spinner) cb.findViewById(R.id.ddlAcctname)).getSelectedItem());
        rows = rows(cb);
        assertEquals("2,000.00", rows.get(1).get(4));
        assertEquals(List.of(firstOfMonth(0), "OR0101", "700.00", "0.00", "2,700.00"), rows.get(2));
    }

    @Test
    public void cashBankKeepsTheCentsOfABalanceInTheMillions()
    {
        SystemProcedure sp = new SystemProcedure();
        signIn("SO");
        // JV0101 is raised to 12,345,678.91 for this test and put back to 2000.00 in finally,
        // which is the CSS02 opening balance the previous test expects. The check 12,345,678.91 +
        // 700.00 = 12,346,378.91 shows the running balance keeps both decimals at that size.
        sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET amount=12345678.91 WHERE docno='JV0101'");
        try
        {
            CashBank cb = open("CashBank", CashBank.class);
            pick(cb, R.id.ddlCompcode, "CSS02");
            List<List<String>> rows = rows(cb);
            assertEquals("12,345,678.91", rows.get(1).get(4));
            assertEquals(List.of(firstOfMonth(0), "OR0101", "700.00", "0.00", "12,346,378.91"), rows.get(2));
        }
        finally
        {
            sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET amount=2000.00 WHERE docno='JV0101'");
        }
    }

    @Test
    public void cashBankOpenedOfflineStopsAtTheReconnectScreen()
    {
        signIn("SO");
        CashBank cb = startOffline(dashboardRow("CashBank"), CashBank.class);
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The account spinner is left empty, so nothing was loaded before the hand-off to
        // ReconnectActivity.
        assertEquals(0, ((Spinner) cb.findViewById(R.id.ddlAcctname)).getCount());
    }

    @Test
    public void aReceiptWithNothingAllocatedOpensItsZoomAndNotReconnect()
    {
        signIn("REDPM");
        // Row 3 is the 150.00 receipt, document 3. With nothing allocated, its balance equals its
        // amount, and no further activity may be started.
        PaymentCollectionZoom zoom = tap(open("PaymentCollection", PaymentCollection.class), 3, PaymentCollectionZoom.class);
        assertEquals(null, nextStarted());
        assertEquals("150.00", text(zoom, R.id.tvBalance));
        assertEquals("150.00", text(zoom, R.id.tvAmount));
    }

    @Test
    public void paymentCollectionZoomOpensEmptyForAReceiptMovedMeanwhileAndStopsOfflineOrWhenItsQueryFails()
    {
        SystemProcedure sp = new SystemProcedure();
        signIn("REDPM");
        PaymentCollection pc = open("PaymentCollection", PaymentCollection.class);
        // Receipt 3 is moved to CEDARPARK after the list has loaded, so its zoom finds nothing and
        // leaves tvAmount empty; finally moves it back to AMBERPARK.
        sp.subWSSqlDataAdapter(context, "UPDATE redpmtrnxmain SET deptcode=N'CEDARPARK' WHERE glcode='OR01' AND docno=3");
        try
        {
            assertEquals("", text(tap(pc, 3, PaymentCollectionZoom.class), R.id.tvAmount));
        }
        finally
        {
            sp.subWSSqlDataAdapter(context, "UPDATE redpmtrnxmain SET deptcode=N'AMBERPARK' WHERE glcode='OR01' AND docno=3");
        }
        // With the network off, the zoom hands off to NoConnectionActivity and adds no table rows.
        setNetwork(false);
        PaymentCollectionZoom zoom = tap(pc, 2, PaymentCollectionZoom.class);
        assertEquals(NoConnectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, ((TableLayout) zoom.findViewById(R.id.tlTableLayout1)).getChildCount());
        setNetwork(true);
        // With the network back but the service address set to port 1 on loopback, the zoom is
        // expected to go to ReconnectActivity and again build no rows.
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        zoom = tap(pc, 2, PaymentCollectionZoom.class);
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, ((TableLayout) zoom.findViewById(R.id.tlTableLayout1)).getChildCount());
    }

    @Test
    public void debtAgingOfSoOpensTheDebtorsItemsUnderItsAccount()
    {
        signIn("SO");
        DebtAgingSummary da = open("DebtAgingSummary", DebtAgingSummary.class);
        // Under the SO series the first debtor is account 3000-01. Its 1,100.00 less 50.00
        // unallocated gives the 1,050.00 net due checked below.
        assertEquals(List.of("3000-01", "Tan Trading", "61", "1,100.00"), rows(da).get(1));
        DebtAgingSummaryZoom zoom = tap(da, 1, DebtAgingSummaryZoom.class);
        assertEquals("3000-01 - Tan Trading", text(zoom, R.id.tvFunctionDscp));
        assertEquals("50.00", text(zoom, R.id.tvUnallocate));
        assertEquals("1,050.00", text(zoom, R.id.tvNettDue));
        // The debtor settles both items while the zoom is open; its next refresh has no items to show.
        SystemProcedure sp = new SystemProcedure();
        sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=0 WHERE docno IN ('IV0001','IV0002')");
        try
        {
            // Advancing the looper clock 30 seconds runs whatever the zoom has scheduled. Row 1 is
            // then the total line, at 0.00.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(List.of("", "", "", "", "0.00"), table(zoom).get(1));
        }
        finally
        {
            // Restores IV0001 to 500 and IV0002 to 600, which sum to the 1,100.00 the summary row
            // expects.
            sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=CASE docno WHEN 'IV0001' THEN 500 ELSE 600 END"
                    + " WHERE docno IN ('IV0001','IV0002')");
        }
    }

    @Test
    public void accountsPayableZoomNamesTheCreditorWhateverItsItemsHold()
    {
        signIn("SO");
        AccountsPayableSummaryZoom zoom = tap(open("AccountsPayableSummary", AccountsPayableSummary.class), 2,
                AccountsPayableSummaryZoom.class);
        assertEquals("4000-02 - Echo Hardware", text(zoom, R.id.tvFunctionDscp));
        // PI0003's description cell is empty, yet the header still names the creditor.
        assertEquals(List.of(daysAgo(5), "PI0003", "", "200.00"), table(zoom).get(1));
        // The bill is paid while the zoom is open; its next refresh has no items to show.
        SystemProcedure sp = new SystemProcedure();
        sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=0 WHERE docno='PI0003'");
        try
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(List.of("", "", "", "0.00"), table(zoom).get(1));
            // With PI0003's balance zeroed, the net due also drops to 0.00.
            assertEquals("0.00", text(zoom, R.id.tvNettDue));
        }
        finally
        {
            sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=200 WHERE docno='PI0003'");
        }
    }

    @Test
    public void accountsPayableKeepsTheCentsOfBalancesInTheMillions()
    {
        SystemProcedure sp = new SystemProcedure();
        signIn("SO");
        // PI0001 is set to 12,345,678.91 for this test and restored to 800.00 in finally. Delta's
        // net due is then 12,345,678.91 + 350.00 − 120.00 = 12,345,908.91, and all creditors total
        // 12,346,228.91, shown on the menu as (12,346,228).
        sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=12345678.91 WHERE docno='PI0001'");
        try
        {
            AccountsPayableSummary ap = open("AccountsPayableSummary", AccountsPayableSummary.class);
            pick(ap, R.id.ddlDashboardReading, 1);
            assertEquals("12,345,908.91", text(tap(ap, 1, AccountsPayableSummaryZoom.class), R.id.tvNettDue));
            ap.finish();
            assertEquals("(12,346,228)", reading("AccountsPayableSummary"));
        }
        finally
        {
            sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET balance=800.00 WHERE docno='PI0001'");
        }
    }

    @Test
    public void paymentCollectionZoomOfSoListsOnlyTheReceiptsAllocationsWithItsAmountAndUnallocatedBalance()
    {
        signIn("SO");
        PaymentCollection pc = open("PaymentCollection", PaymentCollection.class);
        // The receipt is found by its contents rather than a fixed position. Its 250.00 less the
        // 200.00 allocated to IV0002 leaves 50.00 in tvBalance.
        int intRow = rows(pc).indexOf(List.of(firstOfMonth(0), "OR0002", "Tan Trading", "250.00"));
        PaymentCollectionZoom zoom = tap(pc, intRow, PaymentCollectionZoom.class);
        assertEquals(List.of(List.of(daysAgo(30), "IV0002", "Goods sold", "800.00", "600.00", "200.00"),
                List.of("", "", "", "", "", "200.00")), table(zoom).subList(1, 3));
        assertEquals("250.00", text(zoom, R.id.tvAmount));
        assertEquals("50.00", text(zoom, R.id.tvBalance));
    }

    @Test
    public void debtAgingZoomOpensForADebtorWhoseOpenInvoiceHasNoDescription()
    {
        SystemProcedure sp = new SystemProcedure();
        signIn("SO");
        // IV0003's description is set to NULL and must show as an empty cell without stopping the
        // zoom; finally restores the text.
        sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET itemdscp=NULL WHERE docno='IV0003'");
        try
        {
            DebtAgingSummary da = open("DebtAgingSummary", DebtAgingSummary.class);
            DebtAgingSummaryZoom zoom = tap(da, rows(da).indexOf(List.of("3000-02", "Lim Holdings", "11", "400.00")),
                    DebtAgingSummaryZoom.class);
            assertEquals("3000-02 - Lim Holdings", text(zoom, R.id.tvFunctionDscp));
            assertEquals(List.of(daysAgo(10), "IV0003", "", "400.00", "400.00"), table(zoom).get(1));
        }
        finally
        {
            sp.subWSSqlDataAdapter(context, "UPDATE gltrnxmain SET itemdscp=N'Service fee' WHERE docno='IV0003'");
        }
    }
}
