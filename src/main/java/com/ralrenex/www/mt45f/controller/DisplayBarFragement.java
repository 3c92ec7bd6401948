/*
 * Draws a line chart of readings stored in the local database and reloads it every minute while
 * the fragment is visible. onCreateView inflates the layout, sets up the shared MyLineChart
 * wrapper and draws once. onResume starts a Timer whose task posts message -3 to the handler,
 * which calls refreshChart, and onPause cancels that timer. The day and week buttons flip
 * showState and the chart's scale. refreshData sets the title from the C/F mode and reapplies the
 * Y axis before redrawing.
 */
package com.ralrenex.www.mt45f.controller;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.ralrenex.www.mt45f.R;
import com.ralrenex.www.mt45f.model.ChartModel;
import com.ralrenex.www.mt45f.model.WKStateModel;
import com.ralrenex.www.mt45f.tools.DatabaseUtil;
import com.ralrenex.www.mt45f.tools.MyLineChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DisplayBarFragement extends Fragment implements View.OnClickListener{

    private LineChart mLineChart;
    private TextView tv_chartUnit;
    private TextView tv_chartTitle;
    private Button btn_day;
    private Button btn_week;
    private ArrayList<Entry> pointValues;
    /**
     * False is the hourly (day) view and true the daily (week) view; onClick acts only when the
     * pressed button changes this value.
     */
    private Boolean showState;
    private Timer showDataTimer;
    private Context context;
    private ArrayList<ChartModel> chartDataArray;

    /**
     * The handler is bound to the looper of the thread that creates the fragment, so the Timer's
     * -3 message runs refreshChart there rather than on the Timer's background thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -3:
                    refreshChart();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds chartDataArray from every database row, reading column 1 as the int value and
     * column 2 as the timestamp text. A new DatabaseUtil is opened for each call and closed at the
     * end.
     */
    private void refreshChart() {
        DatabaseUtil dbUtil = new DatabaseUtil(context);
        dbUtil.open();

        Date chartNow = new Date(System.currentTimeMillis());

        chartDataArray = new ArrayList<ChartModel>();

        Cursor c = dbUtil.fetchAll();

        if (c != null) {

            while (c.moveToNext()) {

                String timeLine = c.getString(2);
                // Timestamps are read as GMT+08 text in yyyy-MM-dd HH:mm:ss form. If a row fails
                // to parse, recordTime keeps the current time, so the row is still plotted, at
                // now.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                Date recordTime = new Date();
                try {
                    recordTime = formatter.parse(timeLine);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ChartModel cModel = new ChartModel(c.getInt(1), recordTime);

                chartDataArray.add(cModel);

            }
            c.close();

        }

        if (chartDataArray.size() > 0) {

            MyLineChart.getInstance(mLineChart).SetLine(chartDataArray);
            mLineChart.invalidate();

        } else {

            // With no rows, one point of value 0 at the current time is plotted, so SetLine is
            // never given an empty list.
            ChartModel cModel1 = new ChartModel(0, chartNow);

            chartDataArray.add(cModel1);

            MyLineChart.getInstance(mLineChart).SetLine(chartDataArray);
            mLineChart.invalidate();
        }
        Log.e("data refresh","northwind");
        dbUtil.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_display_bar_fragement, container, false);
        mLineChart = view.findViewById(R.id.lineChart);

        btn_day = view.findViewById(R.id.btn_day);
        btn_week = view.findViewById(R.id.btn_week);

        tv_chartUnit = view.findViewById(R.id.tv_chartUnit);
        tv_chartTitle = view.findViewById(R.id.tv_chartTitle);

        btn_day.setOnClickListener(this);
        btn_week.setOnClickListener(this);

        // The hosting activity is stored here, and refreshChart, refreshData and onClick all read
        // it, so they depend on this method having run.
        context = getActivity();

        // The chart is set up once here; later calls on MyLineChart.getInstance reuse the same
        // mLineChart. ClearChart drops the chart of an earlier page.
        MyLineChart.ClearChart();
        MyLineChart.getInstance(mLineChart).SetX();
        MyLineChart.getInstance(mLineChart).setChart();
        MyLineChart.getInstance(mLineChart).SetY();

        showState = false;

        tv_chartUnit.setText(context.getString(R.string.ChartHourUnit));
        // The active button gets the unselect shape and the other gets the select shape; onClick
        // swaps them the same way.
        btn_day.setBackground(context.getResources().getDrawable(R.drawable.chart_button_unselect_shape));
        btn_week.setBackground(context.getResources().getDrawable(R.drawable.chart_button_select_shape));

        // Draws the first chart at once, and onResume's timer then redraws immediately and every
        // minute after that.
        refreshChart();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("DisplayBar onPause","northwind");
        // Stops the minute timer so that no refresh runs while the fragment is paused.
        cancelShowData();
    }

    @Override
    public void onResume() {
        super.onResume();
        continueShowData();
    }

    /**
     * This method is public and uses context and views set in onCreateView. The title follows
     * WKStateModel's mt_cfmode flag, and SetY is reapplied before the points are reloaded.
     */
    public void refreshData(){

        if (WKStateModel.getsInstance().mt_cfmode) {

            tv_chartTitle.setText(context.getString(R.string.ChartTitleC));

        }else {

            tv_chartTitle.setText(context.getString(R.string.ChartTitleF));

        }

        MyLineChart.getInstance(mLineChart).SetY();
        refreshChart();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_day:

                // Pressing the button of the view already shown does nothing.
                if (showState == true) {

                    showState = false;

                    tv_chartUnit.setText(context.getString(R.string.ChartHourUnit));

                    // The chart wrapper receives the new state before refreshChart reloads the
                    // points.
                    MyLineChart.getInstance(mLineChart).refreshChartWithState(false);

                    btn_week.setBackground(context.getResources().getDrawable(R.drawable.chart_button_select_shape));
                    btn_day.setBackground(context.getResources().getDrawable(R.drawable.chart_button_unselect_shape));

                    refreshChart();

                }

                break;

            case R.id.btn_week:

                if (showState == false) {

                    showState = true;

                    tv_chartUnit.setText(context.getString(R.string.ChartDayUnit));

                    MyLineChart.getInstance(mLineChart).refreshChartWithState(true);

                    btn_week.setBackground(context.getResources().getDrawable(R.drawable.chart_button_unselect_shape));
                    btn_day.setBackground(context.getResources().getDrawable(R.drawable.chart_button_select_shape));

                    refreshChart();

                }

                break;

            default:
                break;
        }

    }

    /**
     * The task first fires with no delay and then every 60000 ms, posting -3 so that the handler
     * calls refreshChart.
     */
    public void continueShowData() {

        if (showDataTimer == null) {

            showDataTimer = new Timer();

        }

        showDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(-3);
            }
        }, 0, 60000);//60s update

    }

    public void cancelShowData() {

        if (showDataTimer != null) {

            showDataTimer.cancel();
            // A cancelled Timer can't schedule new tasks, so clearing the field lets the next
            // continueShowData create a new one.
            showDataTimer = null;

        }

    }

}
