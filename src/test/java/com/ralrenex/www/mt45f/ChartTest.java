/*
 * Checks the temperature chart on the tabs screen. The test opens the tabs, pins the default time
 * zone to UTC and stores four readings whose timestamps are written as GMT+08 text. It then checks
 * the points in the 24-hour and 7-day views, the Fahrenheit switch and an empty database. The zone
 * is restored in finally.
 */
package com.ralrenex.www.mt45f;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralrenex.www.mt45f.controller.TabbarActivity;
import com.ralrenex.www.mt45f.tools.DatabaseUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChartTest extends AppCase {

    /** The stored temperatures over 24 hours or 7 days, titled in C or F. */
    @Test
    public void chartsTheStoredTemperatures() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pinning the zone keeps the result independent of the machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            CoolerStandIn cooler = new CoolerStandIn("00:11:22:33:44:55", "MT45F");
            TabbarActivity tabs = openTabs(cooler);
            DatabaseUtil db = new DatabaseUtil(tabs).open();
            SimpleDateFormat saved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            saved.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // One hour in milliseconds; the readings are placed 1, 5, 2 and 72 hours back.
            long hour = 3600 * 1000L;
            long now = System.currentTimeMillis();
            db.insert(5, saved.format(new Date(now - hour)));
            db.insert(-3, saved.format(new Date(now - 5 * hour)));
            db.insert(45, saved.format(new Date(now - 2 * hour)));
            db.insert(2, saved.format(new Date(now - 72 * hour)));
            db.close();

            view(tabs, R.id.displayButton).performClick();
            idle();
            LineChart chart = view(tabs, R.id.lineChart);
            assertEquals(-24, chart.getXAxis().getAxisMinimum(), 0);
            // The 45 reading at -2 h is not charted, while the 72-hour-old one still appears at x
            // = -72 even though the axis starts at -24. The rest keep insertion order.
            assertPoints(chart, -1, 5, -5, -3, -72, 2);

            view(tabs, R.id.btn_week).performClick();
            idle();
            assertEquals(tabs.getString(R.string.ChartDayUnit), text(tabs, R.id.tv_chartUnit));
            assertEquals(-7, chart.getXAxis().getAxisMinimum(), 0);
            // In the week view x is in days: -1 h is -1/24 ≈ -0.042, and -72 h is -3.
            assertPoints(chart, -1 / 24f, 5, -5 / 24f, -3, -3, 2);

            cooler.celsius = false;
            cooler.sendStatus();
            idle();
            assertEquals(tabs.getString(R.string.ChartTitleF), text(tabs, R.id.tv_chartTitle));
            // The axis bounds are -20 °C and 40 °C converted: -20 × 9/5 + 32 = -4, and 40 × 9/5 +
            // 32 = 104.
            assertEquals(-4, chart.getAxisLeft().getAxisMinimum(), 0);
            assertEquals(104, chart.getAxisLeft().getAxisMaximum(), 0);
            // Each value is C × 9/5 + 32: 5 gives 41, -3 gives 26.6 and 2 gives 35.6.
            assertPoints(chart, -1 / 24f, 41, -5 / 24f, 26.6f, -3, 35.6f);

            db.open().deleteAll();
            db.close();
            cooler.celsius = true;
            cooler.sendStatus();
            idle();
            assertEquals(tabs.getString(R.string.ChartTitleC), text(tabs, R.id.tv_chartTitle));
            assertEquals(40, chart.getAxisLeft().getAxisMaximum(), 0);
            // With no stored readings the chart holds a single point at (0, 0).
            assertPoints(chart, 0, 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** x then y of each point, in order. */
    private static void assertPoints(LineChart chart, float... xy) {
        // Only the first data set is checked.
        ILineDataSet set = chart.getData().getDataSets().get(0);
        assertEquals(xy.length / 2, set.getEntryCount());
        for (int i = 0; i < xy.length; i += 2) {
            // The 0.01 tolerance absorbs float results such as 1/24.
            assertEquals(xy[i], set.getEntryForIndex(i / 2).getX(), 0.01);
            assertEquals(xy[i + 1], set.getEntryForIndex(i / 2).getY(), 0.01);
        }
    }
}
