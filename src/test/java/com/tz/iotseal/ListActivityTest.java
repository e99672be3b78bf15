/*
 * Exercises the record list. It covers paging on scroll, the calendar date filter, the duration
 * badge and carrier search. It also covers how refresh ends on empty input, on empty results and
 * with an unreachable server. open signs in, sets the page size before setup and starts the list
 * in state "0" or "1". Rows are read by binding a fresh adapter view at a position, so rows off
 * screen are readable too. Calendar picks and pull-to-refresh are triggered through private
 * listeners reached by reflection.
 */
package com.tz.iotseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CalendarView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class ListActivityTest extends AppTestBase {

    /** Opens the list as MainActivity ("0") or AbnormalActivity ("1") does, with a page size. */
    static ListActivity open(String state, int pagesize) {
        login("admin", "123456");
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class,
                new Intent(app(), ListActivity.class).putExtra("state", state));
        // Assigned before setup runs the lifecycle, so the request made during setup already uses
        // this page size.
        controller.get().pagesize = pagesize;
        return controller.setup().get();
    }

    static String row(ListActivity list, int position, int id) {
        // getView with a null convertView inflates a new row, so any position can be read whatever
        // is laid out on screen.
        View row = list.listView.getAdapter().getView(position, null, list.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tapBadge(ListActivity list, int position) {
        // Clicks the ysstate badge on a freshly bound row view for that position.
        list.listView.getAdapter().getView(position, null, list.listView).findViewById(R.id.ysstate).performClick();
    }

    static String shown(ListActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheirBadgesAndTheEndFetchesTheNextPage() {
        // With page size 2 the first load shows two rows; reaching the end fetches rows three and
        // four.
        ListActivity list = open("0", 2);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        assertEquals("SF-1006", row(list, 0, R.id.ysxx));
        assertEquals(text(R.string.time_fail), row(list, 0, R.id.ysstate));
        assertEquals(text(R.string.timeout2), row(list, 1, R.id.ysstate));

        ListAdapter shown = list.listView.getAdapter();
        AbsListView.OnScrollListener scroll = shadowOf(list.listView).getOnScrollListener();
        // The listener is called directly with SCROLL_STATE_IDLE, as when a scroll comes to rest.
        scroll.onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.listView.getAdapter().getCount() == 4);
        assertSame(shown, list.listView.getAdapter());   // a new adapter would scroll back to the top
        assertEquals("YT-2002", row(list, 3, R.id.ysxx));
        assertEquals(text(R.string.timeout), row(list, 3, R.id.ysstate));
        assertEquals("上海市浦东新区世纪大道", row(list, 3, R.id.cfaddress));
    }

    @Test
    public void calendarRangeFiltersTheRows() {
        ListActivity list = open("0", 10);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 4);
        list.dateimg.performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.date).getVisibility());
        CalendarView calendar = list.findViewById(R.id.calendarView);
        // The date change listener is held by the CalendarView's internal delegate, so it is read
        // by reflection and called directly.
        CalendarView.OnDateChangeListener pick = field(field(calendar, "mDelegate"), "mOnDateChangeListener");
        // Tapping begintime or endtime chooses which field the next pick fills.
        list.findViewById(R.id.begintime).performClick();
        // Months are zero-based: month 10, day 1 is November 1, and month 10, day 20 is shown
        // below as 2026-11-20.
        pick.onSelectedDayChange(calendar, 2026, 10, 1);
        list.findViewById(R.id.endtime).performClick();
        pick.onSelectedDayChange(calendar, 2026, 10, 20);
        assertEquals("2026-11-20", shown(list, R.id.endtime));
        list.findViewById(R.id.ok).performClick();
        // The range from November 1 to November 20 keeps two of the four records.
        waitFor(() -> list.listView.getAdapter().getCount() == 2);
        assertEquals("SF-1001", row(list, 0, R.id.ysxx));
        assertEquals("YT-2002", row(list, 1, R.id.ysxx));
    }

    @Test
    public void badgeShowsDurationsOrWarnsOfNoPlan() {
        ListActivity list = open("0", 10);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 4);
        // Row 3's badge opens the date1 panel with planned and actual durations. 2h 30min minus 2h
        // 15min gives the 15min difference.
        tapBadge(list, 3);
        assertEquals(View.VISIBLE, list.findViewById(R.id.date1).getVisibility());
        assertEquals("2h 15min", shown(list, R.id.planning_time));
        assertEquals("2h 30min", shown(list, R.id.transportation_time));
        assertEquals("15min", shown(list, R.id.transport_time_difference));
        assertEquals("0min", shown(list, R.id.estimate_time_difference));
        list.findViewById(R.id.ok1).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.date1).getVisibility());

        // Tapping row 0's badge opens the list's dialog instead of the panel.
        tapBadge(list, 0);
        assertTrue(list.dialog.isShowing());
    }

    @Test
    public void searchModeBadgeOpensTheTappedRowsDurations() {
        // In state "1", typing a carrier prefix and tapping search loads only the matching rows,
        // two for "SF".
        ListActivity list = open("1", 10);
        list.transport_carrier_view.setText("SF");
        list.search.performClick();
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        assertEquals(text(R.string.escalation), row(list, 1, R.id.map));
        // The panel must show the durations of the tapped search row.
        tapBadge(list, 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.date1).getVisibility());
        assertEquals("2h 15min", shown(list, R.id.planning_time));
    }

    @Test
    public void enterOrRefreshOnAnEmptyCarrierLeavesNoLoadingDialogOrIndicator() {
        ListActivity list = open("1", 10);
        // IME send on an empty carrier field must show the empty-info toast and leave no loading
        // dialog open.
        list.transport_carrier_view.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> ShadowToast.showedToast(text(R.string.shipping_information_empty)));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // Refresh is started through the layout's private listener. With an empty carrier the
        // indicator must be off right after the call, without waiting on any request.
        this.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refreshThatFindsNoRowsStopsTheIndicator() {
        ListActivity list = open("1", 10);
        // "ZZ" matches no carrier, so refresh ends with the no-data toast, and the indicator must
        // be off.
        list.transport_carrier_view.setText("ZZ");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        this.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
        waitFor(() -> ShadowToast.showedToast(text(R.string.nodate)));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aPageWithoutRowsRepeatsNoRows() throws Exception {
        ListActivity list = open("0", 2);
        waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2);
        // From here on, every request gets a reply that has totalpages but no rows.
        answerAllWith("{\"head\": {\"errcode\": \"0000\"}, \"body\": {\"totalpages\": 2}}");
        shadowOf(list.listView).getOnScrollListener().onScrollStateChanged(list.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The wait ends on any change in count. The loop then fails if a carrier appears twice,
        // which would mean rows were appended again.
        waitFor(() -> list.listView.getAdapter().getCount() != 2);
        Set<String> carriers = new HashSet<>();
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            assertTrue(carriers.add(row(list, i, R.id.ysxx)));
        }
    }

    @Test
    public void unreachableServerClosesTheLoadingDialogAndTheIndicator() {
        login("admin", "123456");
        // Stops the Python server after login, so the token is stored but every list request fails
        // to connect.
        stopServer();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent(app(), ListActivity.class).putExtra("state", "0")).setup().get();
        // The loading dialog shown during setup must close once the request fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        this.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The failed connection is reported with the wifi_fail toast.
        assertEquals(text(R.string.wifi_fail), ShadowToast.getTextOfLatestToast());
    }
}
