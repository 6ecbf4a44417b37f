/*
 * Drives each dashboard screen the way the app reaches it: a helper writes the login and
 * product-series preferences and starts SystemManager, then finds the dashboard's row in the
 * reports holder, whose fourth cell carries the menu reading. Clicking that row, a table row or a
 * list item captures the started intent and creates the target activity with it, so each test
 * walks menu, list and zoom in that order. Rendered tables and list adapters are flattened into
 * '|'-joined strings so a whole screen is compared at once. Tests that change shared rows through
 * SystemProcedure restore them in a finally block, because other tests assert on those same rows.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.junit.Test;

/**
 * The sales status, sales invoice, tenancy status, sales document and system journal dashboards, each
 * opened from its main-menu row as ANN (level 2) against the stand-in's sample rows (10-sales-data.sql).
 */
public class SalesDashboardsTest extends AppTestBase
{
    /** ANN logged in as LoginActivity leaves her, the main menu of the product series built. */
    private SystemManager menu(String strSeries)
    {
        // Only the first call configures and writes the level-2 login; later calls keep whoever is
        // already logged in, which lets a test that logged in another user first still use this
        // helper.
        if (prefs.getString("LoginUserCode", "").isEmpty())
        {
            configure();
            prefs.edit().putString("LoginUserCode", "ANN").putString("LoginUserName", "Ann Lee").putString("LoginUserDept", "IT")
                    .putInt("LoginUserLevel", 2).putString("LoginUserEmail", "ann@example.com").commit();
        }
        // The series is written before SystemManager starts; calling this again re-creates the
        // menu, which is how a test sees a reading changed by choices made on a dashboard.
        prefs.edit().putString("strProductSeries", strSeries).commit();
        return start(SystemManager.class);
    }

    /** The main menu's dashboard row of the activity (and its taskdoc). */
    private TableRow row(SystemManager menu, String strActivity, String strTaskdoc)
    {
        return activityRow(menu, strActivity, strTaskdoc, R.id.tlReportsHolder);
    }

    private String reading(SystemManager menu, String strActivity, String strTaskdoc)
    {
        // The reading is the text of the row's fourth cell (index 3), such as a count "3" or,
        // after Amount Sum is picked, an unformatted-cents sum such as "470,000".
        return text(row(menu, strActivity, strTaskdoc).getChildAt(3));
    }

    /** A click on the view starts the activity; it is then created with the intent it was given. */
    private <T extends Activity> T open(View v, Class<T> cls)
    {
        v.performClick();
        Intent intent = nextStarted();
        // Fails here if the click started some other screen, before the intent is reused to create
        // the activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private static String text(View v)
    {
        // Throws ClassCastException for a cell that is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** The rows of a table, each as its cells' texts joined by '|'. */
    private static List<String> table(Activity activity)
    {
        TableLayout tl = activity.findViewById(R.id.tlTableLayout1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < tl.getChildCount(); i++)
        {
            // Each child of the table is read in order, so an index in the returned list is also
            // the child index to click in the TableLayout.
            TableRow tr = (TableRow) tl.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < tr.getChildCount(); c++)
                sb.append(c == 0 ? "" : "|").append(text(tr.getChildAt(c)));
            // Trailing separators and spaces are stripped, so a row whose later cells are empty,
            // such as an unsold lot, reduces to its first cell, e.g. "A-01" rather than "A-01|||".
            rows.add(sb.toString().replaceAll("[| ]+$", ""));
        }
        return rows;
    }

    /** The rows of the screen's list (header first), each as its columns joined by '|'. */
    @SuppressWarnings("unchecked")
    private static List<String> list(Activity activity)
    {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvListView1)).getAdapter();
        // The column count comes from item 0, the header, so an empty adapter fails here; every
        // row is read with keys Column0 up to that count, and a key a row lacks reads as empty.
        int intColumns = ((HashMap<String, String>) adapter.getItem(0)).size();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            HashMap<String, String> hm = (HashMap<String, String>) adapter.getItem(i);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < intColumns; c++)
                sb.append(c == 0 ? "" : "|").append(hm.getOrDefault("Column" + c, ""));
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void pick(Activity activity, int intSpinner, String strItem)
    {
        Spinner spinner = activity.findViewById(intSpinner);
        // Selects the last item whose text matches; the assertion below fails when none matches.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(strItem))
                spinner.setSelection(i);
        assertEquals(strItem, spinner.getSelectedItem().toString());
        // Runs whatever the selection queued on the main looper, so the screen has reloaded before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date so many days from today, as the screens show it. */
    private static String day(int intDays)
    {
        // Uses the clock at run time, so day(-5) is five days before today in dd/MM/yyyy, matching
        // the screens' date format.
        return LocalDate.now().plusDays(intDays).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static Object field(Object o, String strName) throws Exception
    {
        // getDeclaredField looks only in the object's own class, not its superclasses; it is used
        // to read the chart view's private series and renderer.
        Field f = o.getClass().getDeclaredField(strName);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void salesStatusCountsThePhasesLotsByStatusChartsThemAndOpensTheLotsOfAStatus() throws Exception
    {
        // The phase is set before the menu is built, so the reading counts the lots of that phase.
        prefs.edit().putString("strDeptcode", "GREENVALE1").commit();
        SystemManager menu = menu("REDSA");
        assertEquals("3", reading(menu, "SalesStatus", ""));

        SalesStatus status = open(row(menu, "SalesStatus", ""), SalesStatus.class);
        assertEquals(1, pendingRunnables(status));
        assertEquals("Sales Status", status.getTitle().toString());
        List<String> rows = table(status);
        assertEquals("Status|Units|Percentage|Sold Price", rows.get(0));
        // Row order is not fixed, so the status rows are compared as a set; each percentage is
        // units over the total of 6, e.g. 2/6 = 33.33.
        assertEquals(new HashSet<>(Arrays.asList("Available|3|50.00|0.00", "Booking|2|33.33|930,000.00", "SPA|1|16.67|520,000.00")),
                new HashSet<>(rows.subList(1, 4)));
        // The total row has an empty first cell, 6 units and 930,000.00 + 520,000.00 =
        // 1,450,000.00; its percentage is left unchecked.
        assertTrue(rows.get(4), rows.get(4).matches("\\|6\\|[^|]*\\|1,450,000.00"));

        // The chart view is the first child of the pie chart layout; each slice is collected as
        // category, unit count as a double, and colour.
        View chart = ((LinearLayout) status.findViewById(R.id.piechart)).getChildAt(0);
        CategorySeries series = (CategorySeries) field(chart, "series");
        DefaultRenderer renderer = (DefaultRenderer) field(chart, "renderer");
        HashSet<String> slices = new HashSet<>();
        for (int i = 0; i < series.getItemCount(); i++)
            slices.add(series.getCategory(i) + " " + series.getValue(i) + " " + renderer.getSeriesRendererAt(i).getColor());
        assertEquals(new HashSet<>(Arrays.asList("Available 3.0 " + Color.LTGRAY, "Booking 2.0 " + Color.RED, "SPA 1.0 " + Color.BLUE)), slices);

        TableLayout tl = status.findViewById(R.id.tlTableLayout1);
        // The Booking row's index in rows is also its child index, since the header is child 0 in
        // both.
        SalesStatusZoom zoom = open(tl.getChildAt(rows.indexOf("Booking|2|33.33|930,000.00")), SalesStatusZoom.class);
        assertEquals("GREENVALE1 - Booking", text(zoom.findViewById(R.id.tvFunctionDscp)));
        // The zoom lists the two booking lots and their sum, 450,000.00 + 480,000.00 = 930,000.00.
        assertEquals(Arrays.asList("Lot No.|Name|Booking Date|Sold Price", "A-03|Siti Aminah|10/03/2025|450,000.00",
                "A-04|Wong Mei Ling|18/03/2025|480,000.00", "|||930,000.00"), table(zoom));

        // Amount Sum is chosen before the phase changes, so the reading read from the rebuilt menu
        // afterwards is the second phase's sold amount.
        pick(status, R.id.ddlDashboardReading, "Amount Sum");
        pick(status, R.id.ddlDeptcode, "GREENVALE2");
        // The second phase has two lots, so each status is 1/2 = 50.00.
        assertEquals(new HashSet<>(Arrays.asList("Available|1|50.00|0.00", "SPA|1|50.00|470,000.00")),
                new HashSet<>(table(status).subList(1, 3)));
        // The menu reading shows the sum 470,000 without cents.
        assertEquals("470,000", reading(menu("REDSA"), "SalesStatus", ""));
    }

    @Test
    public void salesStatusAllLotsShowTheBookingDateOfABookingAndTheSpaDateOfAnSpa()
    {
        prefs.edit().putString("strDeptcode", "GREENVALE1").commit();
        SalesStatus status = open(row(menu("REDSA"), "SalesStatus", ""), SalesStatus.class);
        TableLayout tl = status.findViewById(R.id.tlTableLayout1);
        // The last child is the total row; clicking it opens the zoom for all statuses.
        SalesStatusZoom zoom = open(tl.getChildAt(tl.getChildCount() - 1), SalesStatusZoom.class);
        assertEquals("GREENVALE1 - All", text(zoom.findViewById(R.id.tvFunctionDscp)));
        // Unsold lots reduce to their lot number because table() strips trailing empty cells; the
        // date column shows the booking or SPA date per the test name.
        assertEquals(Arrays.asList("Lot No.|Name|Date|Sold Price", "A-01", "A-02", "A-03|Siti Aminah|10/03/2025|450,000.00",
                "A-04|Wong Mei Ling|18/03/2025|480,000.00", "A-05|Raj Kumar|02/04/2025|520,000.00", "A-06",
                "|||1,450,000.00"), table(zoom));
    }

    @Test
    public void salesStatusOpensWithAnEmptyStatusForAUserWithNoPhase()
    {
        // A level-1 user with no phase is written before menu() is called, so menu() skips its own
        // login.
        configure();
        prefs.edit().putString("LoginUserCode", "BEN").putString("LoginUserName", "Ben Tan").putString("LoginUserDept", "ACC")
                .putInt("LoginUserLevel", 1).putString("strDeptcode", "").commit();
        SalesStatus status = open(row(menu("REDSA"), "SalesStatus", ""), SalesStatus.class);
        // With no phase the spinner has nothing selected, and the table holds only the header and
        // a zero total row.
        assertEquals(null, ((Spinner) status.findViewById(R.id.ddlDeptcode)).getSelectedItem());
        assertEquals(Arrays.asList("Status|Units|Percentage|Sold Price", "|0|0.00|0.00"), table(status));
        // Advancing the clock 30 seconds checks that no delayed task changes the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("Status|Units|Percentage|Sold Price", "|0|0.00|0.00"), table(status));
    }

    @Test
    public void salesStatusListsThePhasesOfAUserWhoseCodeHasAQuote()
    {
        SystemProcedure sp = new SystemProcedure();
        configure();
        prefs.edit().putString("LoginUserCode", "O'NEIL").putString("LoginUserName", "Pat O'Neil").putString("LoginUserDept", "ACC")
                .putInt("LoginUserLevel", 1).putString("strDeptcode", "GREENVALE2").commit();
        // The quote in the user code is doubled inside the SQL literals, as SQL string syntax
        // requires.
        sp.subWSSqlDataAdapter(context, "INSERT INTO userdept (usercode, deptcode) VALUES (N'O''NEIL', N'GREENVALE2')");
        sp.subWSSqlDataAdapter(context, "INSERT INTO usergroup (usercode, groupcode) VALUES (N'O''NEIL', N'STAFF')");
        try
        {
            SalesStatus status = open(row(menu("REDSA"), "SalesStatus", ""), SalesStatus.class);
            // The phase inserted for this user is selected, so the lookup by a code containing a
            // quote found it.
            assertEquals("GREENVALE2", ((Spinner) status.findViewById(R.id.ddlDeptcode)).getSelectedItem());
        }
        finally
        {
            // These rows are removed even when the assertion fails, so later tests do not see the
            // extra user.
            sp.subWSSqlDataAdapter(context, "DELETE FROM userdept WHERE usercode=N'O''NEIL'");
            sp.subWSSqlDataAdapter(context, "DELETE FROM usergroup WHERE usercode=N'O''NEIL'");
        }
    }

    @Test
    public void salesStatusOpensEmptyWhenTheWebServiceFailsAndOnlyReconnectWhenOffline()
    {
        prefs.edit().putString("strDeptcode", "GREENVALE1").commit();
        row(menu("REDSA"), "SalesStatus", "").performClick();
        // The intent is taken while the service still works, then the service address is changed
        // to one that refuses connections before the activity is created, so creation reads the
        // failing address.
        Intent intent = nextStarted();
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        SalesStatus status = start(SalesStatus.class, intent);
        // A failing service leaves nothing selected and no table rows.
        assertEquals(null, ((Spinner) status.findViewById(R.id.ddlDeptcode)).getSelectedItem());
        assertEquals(0, ((TableLayout) status.findViewById(R.id.tlTableLayout1)).getChildCount());
        // Offline, the same intent starts the reconnect screen and nothing after it.
        setNetwork(false);
        start(SalesStatus.class, intent);
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(null, nextStarted());
    }

    @Test
    public void salesStatusAndItsZoomShowAmountsToTheCent()
    {
        SystemProcedure sp = new SystemProcedure();
        prefs.edit().putString("strDeptcode", "GREENVALE2").commit();
        SystemManager menu = menu("REDSA");
        // Two SPA lots with cents are made: 2,412,500.10 + 2,398,765.45 = 4,811,265.55, both on
        // the status row and in the zoom total.
        sp.subWSSqlDataAdapter(context, "UPDATE redsabillagrm SET pricesold=2412500.10 WHERE deptcode=N'GREENVALE2'");
        sp.subWSSqlDataAdapter(context, "INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, pricesold, datebook, datespa) "
                + "SELECT deptcode, itemid, lotno, N'Tan Ah Kow', 2, 2398765.45, '2025-05-02', '2025-05-30' FROM redlotinfo "
                + "WHERE deptcode=N'GREENVALE2' AND lotno=N'B-01'");
        try
        {
            SalesStatus status = open(row(menu, "SalesStatus", ""), SalesStatus.class);
            List<String> rows = table(status);
            assertEquals(Arrays.asList("SPA|2|100.00|4,811,265.55", "|2|100.00|4,811,265.55"), rows.subList(1, 3));
            SalesStatusZoom zoom = open(((TableLayout) status.findViewById(R.id.tlTableLayout1)).getChildAt(1), SalesStatusZoom.class);
            assertEquals(Arrays.asList("B-01|Tan Ah Kow|30/05/2025|2,398,765.45", "B-02|Lee Chong Wei|25/02/2025|2,412,500.10",
                    "|||4,811,265.55"), table(zoom).subList(1, 4));
        }
        finally
        {
            // The inserted lot is deleted and the price set back to 470000, the amount the first
            // test's reading expects.
            sp.subWSSqlDataAdapter(context, "DELETE FROM redsabillagrm WHERE name=N'Tan Ah Kow'");
            sp.subWSSqlDataAdapter(context, "UPDATE redsabillagrm SET pricesold=470000 WHERE deptcode=N'GREENVALE2'");
        }
    }

    @Test
    public void salesInvoicesOfThePhaseOpenTheirLinesAndAFullResultGivesTheLimitToast()
    {
        prefs.edit().putString("strDeptcode", "PARKTOWER").putString("strSalesInvoiceFilter", "All invoices").commit();
        SystemManager menu = menu("REDPM");
        SalesInvoice invoices = open(row(menu, "SalesInvoice", ""), SalesInvoice.class);
        assertEquals(1, pendingRunnables(invoices));
        List<String> rows = list(invoices);
        assertEquals("Document No.|Lot No.|Name|Amount", rows.get(0));
        // Invoice rows are compared as a set; the total row below is 3,450 + 2,800 + 1,500 =
        // 7,750.00.
        assertEquals(new HashSet<>(Arrays.asList("5001|P-101|Lim Trading|3,450.00", "5002|P-104|Kumar Clinic|2,800.00",
                "5003|P-102|Sunrise Cafe|1,500.00")), new HashSet<>(rows.subList(1, 4)));
        assertEquals("|||7,750.00", rows.get(4));
        assertEquals("3", reading(menu("REDPM"), "SalesInvoice", ""));

        ListView lv = invoices.findViewById(R.id.lvListView1);
        int intRow = rows.indexOf("5001|P-101|Lim Trading|3,450.00");
        // Position 0 of the adapter is the header, so the index in rows is the adapter position
        // passed to the click.
        lv.performItemClick(lv.getAdapter().getView(intRow, null, lv), intRow, 0);
        Intent intent = nextStarted();
        assertEquals(SalesInvoiceZoom.class.getName(), intent.getComponent().getClassName());
        SalesInvoiceZoom lines = start(SalesInvoiceZoom.class, intent);
        assertEquals("Document No. 5001", text(lines.findViewById(R.id.tvFunctionDscp)));
        // The invoice's two lines sum to 3,000.00 + 450.00 = 3,450.00, the invoice amount.
        assertEquals(Arrays.asList("Transaction Date|Lot No.|Name|Description|Amount", day(-5) + "|P-101|Lim Trading|Rental|3,000.00",
                day(-5) + "|P-101|Lim Trading|Service charge|450.00", "||||3,450.00"), table(lines));

        // With a limit of 2, reloading through the filter raises the limit toast and keeps only
        // two invoices, 3,450 + 2,800 = 6,250.00.
        prefs.edit().putInt("intQueryResultLimit", 2).commit();
        invoices = open(row(menu("REDPM"), "SalesInvoice", ""), SalesInvoice.class);
        pick(invoices, R.id.ddlFilter, "Last 30 days");
        assertEquals("The result reached the query limit of 2", lastToast());
        assertEquals(Arrays.asList("Document No.|Lot No.|Name|Amount", "5001|P-101|Lim Trading|3,450.00",
                "5002|P-104|Kumar Clinic|2,800.00", "|||6,250.00"), list(invoices));
        pick(invoices, R.id.ddlDashboardReading, "Amount Sum");
        // After Amount Sum is picked, the rebuilt menu shows that sum, 6,250.
        assertEquals("6,250", reading(menu("REDPM"), "SalesInvoice", ""));
    }

    @Test
    public void salesInvoicesOpenedOfflineStopAtTheNoConnectionScreen()
    {
        prefs.edit().putString("strDeptcode", "PARKTOWER").putString("strSalesInvoiceFilter", "All invoices").commit();
        SalesInvoice invoices = startOffline(row(menu("REDPM"), "SalesInvoice", ""), SalesInvoice.class);
        // Offline, the list screen starts the no-connection screen, leaves its filter empty and
        // shows only a zero total after the header.
        assertEquals(NoConnectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, ((Spinner) invoices.findViewById(R.id.ddlFilter)).getCount());
        assertEquals("|||0.00", list(invoices).get(1));
    }

    @Test
    public void tenancyStatusListsThePhasesLotsWithTheirTenantsFilteredAndSorted()
    {
        prefs.edit().putString("strDeptcode", "PARKTOWER").putString("strTenancyStatusFilter", "All lots").commit();
        SystemManager menu = menu("REDPM");
        assertEquals("3", reading(menu, "TenancyStatus", ""));
        TenancyStatus tenancy = open(row(menu, "TenancyStatus", ""), TenancyStatus.class);
        assertEquals(1, pendingRunnables(tenancy));
        // All lots are listed, the vacant P-103 with empty cells; built-up totals 1,200 + 800 +
        // 950 = 2,950.00.
        assertEquals(Arrays.asList("Lot No.|Tenant Name|Lease Begin|Lease End|Built-up",
                "P-101|Lim Trading|" + day(-200) + "|" + day(165) + "|1,200.00",
                "P-102|Sunrise Cafe|" + day(-400) + "|" + day(-35) + "|800.00", "P-103||||",
                "P-104|Kumar Clinic|" + day(-30) + "|" + day(700) + "|950.00", "||||2,950.00"), list(tenancy));

        // Current tenancies drop the lease that ended 35 days ago and the vacant lot; sorting by
        // tenant name ascending gives a total of 950 + 1,200 = 2,150.00.
        pick(tenancy, R.id.ddlFilter, "Current tenancies");
        pick(tenancy, R.id.ddlSortBy, "Tenant Name");
        assertEquals(Arrays.asList("Lot No.|Tenant Name|Lease Begin|Lease End|Built-up",
                "P-104|Kumar Clinic|" + day(-30) + "|" + day(700) + "|950.00",
                "P-101|Lim Trading|" + day(-200) + "|" + day(165) + "|1,200.00", "||||2,150.00"), list(tenancy));
        pick(tenancy, R.id.ddlAscendDescend, "Descending");
        // Descending reverses the order, so the first data row becomes P-101.
        assertEquals("P-101", list(tenancy).get(1).split("\\|")[0]);
        // The menu reading now counts 2, the lots left by the filter chosen on the screen.
        assertEquals("2", reading(menu("REDPM"), "TenancyStatus", ""));
    }

    @Test
    public void salesQuotationsOfTheCompanyOpenTheirLines()
    {
        prefs.edit().putString("strCompcode", "CSS01").putString("strCrmInstructFilter", "All quotations").commit();
        SystemManager menu = menu("SO");
        // The taskdoc "SQ" picks the quotation row; the reading counts the company's two
        // quotations.
        assertEquals("2", reading(menu, "CrmInstruct", "SQ"));
        CrmInstruct quotations = open(row(menu, "CrmInstruct", "SQ"), CrmInstruct.class);
        assertEquals(1, pendingRunnables(quotations));
        assertEquals("Sales Quotation", quotations.getTitle().toString());
        List<String> rows = table(quotations);
        assertEquals("Document Date|Document No.|Party Name|Amount", rows.get(0));
        assertEquals(new HashSet<>(Arrays.asList(day(-3) + "|1001|Lim Trading|1,300.00", day(-45) + "|1002|Kumar Clinic|2,400.00")),
                new HashSet<>(rows.subList(1, 3)));
        // The total row is 1,300 + 2,400 = 3,700.00.
        assertEquals("|||3,700.00", rows.get(3));

        TableLayout tl = quotations.findViewById(R.id.tlTableLayout1);
        CrmInstructZoom lines = open(tl.getChildAt(rows.indexOf(day(-3) + "|1001|Lim Trading|1,300.00")), CrmInstructZoom.class);
        assertEquals("Document No. 1001", text(lines.findViewById(R.id.tvFunctionDscp)));
        // The quotation's lines sum to 500 + 800 = 1,300.00.
        assertEquals(Arrays.asList("Document Date|Party Name|Description|Amount", day(-3) + "|Lim Trading|Office chair|500.00",
                day(-3) + "|Lim Trading|Writing desk|800.00", "|||1,300.00"), table(lines));

        // Last 30 days drops the quotation dated 45 days ago, leaving 1,300.00.
        pick(quotations, R.id.ddlFilter, "Last 30 days");
        pick(quotations, R.id.ddlDashboardReading, "Amount Sum");
        assertEquals(Arrays.asList("Document Date|Document No.|Party Name|Amount", day(-3) + "|1001|Lim Trading|1,300.00",
                "|||1,300.00"), table(quotations));
        // The other company has no quotations, so only the header and a zero total remain; the
        // first company is then picked back so the menu reading shows its sum, 1,300.
        pick(quotations, R.id.ddlCompcode, "CSS02");
        assertEquals(Arrays.asList("Document Date|Document No.|Party Name|Amount", "|||0.00"), table(quotations));
        pick(quotations, R.id.ddlCompcode, "CSS01");
        assertEquals("1,300", reading(menu("SO"), "CrmInstruct", "SQ"));
    }

    @Test
    public void salesQuotationsOpenedOfflineStopAtTheConnectionScreens()
    {
        prefs.edit().putString("strCompcode", "CSS01").putString("strCrmInstructFilter", "All quotations").commit();
        CrmInstruct quotations = startOffline(row(menu("SO"), "CrmInstruct", "SQ"), CrmInstruct.class);
        // Offline, the reconnect screen starts and the filter and table stay empty.
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, ((Spinner) quotations.findViewById(R.id.ddlFilter)).getCount());
        assertEquals(0, ((TableLayout) quotations.findViewById(R.id.tlTableLayout1)).getChildCount());
    }

    @Test
    public void aSalesOrderShowsOnlyItsOwnLinesBesideAQuotationOfTheSameNumber()
    {
        prefs.edit().putString("strCompcode", "CSS01").putString("strCrmInstructFilter", "Last 30 days").commit();
        CrmInstruct orders = open(row(menu("SO"), "CrmInstruct", "SO"), CrmInstruct.class);
        assertEquals("Sales Order", orders.getTitle().toString());
        List<String> rows = table(orders);
        assertEquals(Arrays.asList("Document Date|Document No.|Party Name|Amount", day(-1) + "|1001|Sunrise Cafe|3,200.00",
                "|||3,200.00"), rows);
        TableLayout tl = orders.findViewById(R.id.tlTableLayout1);
        // The order is numbered like a quotation of the same company, yet its zoom shows only its
        // own line.
        CrmInstructZoom lines = open(tl.getChildAt(1), CrmInstructZoom.class);
        assertEquals(Arrays.asList("Document Date|Party Name|Description|Amount", day(-1) + "|Sunrise Cafe|Coffee machine|3,200.00",
                "|||3,200.00"), table(lines));
        // Opening the same row offline starts the reconnect screen and leaves the zoom table with
        // no rows.
        setNetwork(false);
        lines = open(tl.getChildAt(1), CrmInstructZoom.class);
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, table(lines).size());
    }

    @Test
    public void systemJournalOpenedOfflineStopsAtTheConnectionScreens()
    {
        prefs.edit().putString("strSystemJournalFilter", "Yesterday").commit();
        SystemJournal journal = startOffline(row(menu("REDPM"), "SystemJournal", ""), SystemJournal.class);
        // Offline, the filter is empty and the list holds only its header.
        assertEquals(0, ((Spinner) journal.findViewById(R.id.ddlFilter)).getCount());
        assertEquals(1, list(journal).size());
    }

    @Test
    public void systemJournalListsTheFilteredRequestsWithItsReadingAndLimitToast()
    {
        prefs.edit().putString("strSystemJournalFilter", "Yesterday").commit();
        SystemJournal journal = open(row(menu("REDPM"), "SystemJournal", ""), SystemJournal.class);
        assertEquals("System Journal", journal.getTitle().toString());
        // The journal has no total row; the entry whose Complete cell is empty is still not
        // complete.
        assertEquals(Arrays.asList("Register|Complete|User Code|Module", day(-1) + "|" + day(-1) + "|ANN|Leave Submission",
                day(-1) + "|" + day(-1) + "|BEN|Leave Submission", day(-1) + "||ANN|Work Order"), list(journal));
        assertEquals("3", reading(menu("REDPM"), "SystemJournal", ""));

        prefs.edit().putInt("intQueryResultLimit", 2).commit();
        journal = open(row(menu("REDPM"), "SystemJournal", ""), SystemJournal.class);
        assertEquals("The result reached the query limit of 2", lastToast());
        // With a limit of 2 the list is the header plus two entries, and the toast reports the
        // limit.
        assertEquals(3, list(journal).size());
        pick(journal, R.id.ddlFilter, "Not complete");
        // The Not complete filter keeps the entry with an empty complete date.
        assertTrue(list(journal).contains(day(-1) + "||ANN|Work Order"));
    }
}
