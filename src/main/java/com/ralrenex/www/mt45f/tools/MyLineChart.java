/*
 * Plots saved temperature readings against time measured back from now, on a single MPAndroidChart
 * LineChart. The first getInstance call binds the chart and caches its axes in static fields.
 * Later calls reuse that chart, whatever they pass, until ClearChart resets the instance. Callers
 * style the chart with setChart, SetX and SetY, then SetLine builds one green data set. showState
 * picks between a 24-hour window in hours and a 7-day window in days. The WKStateModel mode flag
 * picks between raw values and values converted by ×1.8+32.
 */
package com.ralrenex.www.mt45f.tools;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralrenex.www.mt45f.model.ChartModel;
import com.ralrenex.www.mt45f.model.WKStateModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLineChart {
    private static MyLineChart mInstance = null;
    static LineChart mLineChart;
    static YAxis axisRight;
    static YAxis axisLeft;
    static XAxis xAxis;
    private boolean showState;

    /**
     * Only the first call after creation or after ClearChart uses the argument. That call also
     * enables the right axis and starts in hourly mode.
     */
    public static MyLineChart getInstance(LineChart mLineChart){
        if (mInstance == null){
            mInstance = new MyLineChart();
            MyLineChart.mLineChart = mLineChart;
            xAxis = MyLineChart.mLineChart.getXAxis();
            axisLeft=MyLineChart.mLineChart.getAxisLeft();
            axisRight=MyLineChart.mLineChart.getAxisRight();
            axisRight.setEnabled(true);
            mInstance.showState = false;
        }
        return mInstance;
    }
    /**
     * Only the instance reference is dropped. The static chart and axis fields keep their values
     * until the next getInstance overwrites them.
     */
    public static void ClearChart(){
        mInstance = null;
    }

    /**
     * 设置Chart的样式
     */
    public void setChart() {
        mLineChart.setDrawGridBackground(false);//不绘制网格背景
        mLineChart.setDescription(null);//不显示描述
        mLineChart.setTouchEnabled(true); //设置是否可以触摸
        mLineChart.setDragEnabled(true);//是否可以拖拽
        mLineChart.setScaleYEnabled(false);//禁止y轴缩放
        mLineChart.setScaleXEnabled(true);//设置x轴是否可放大
        mLineChart.setPinchZoom(true);//if disabled, scaling can be done on x- and y-axis separately
        mLineChart.animateX(300);//绘制时渐变图标
        mLineChart.getLegend().setEnabled(false);//隐藏标签
        mLineChart.setExtraBottomOffset(10f);
    }

    public void SetX(){
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);//是否绘制轴线
        xAxis.setDrawGridLines(true);//设置x轴上每个点对应的线
        xAxis.setDrawLabels(true);//绘制轴标签
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴上的度量值展示在bottom（上下左右）方向
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setDrawGridLinesBehindData(false);
        xAxis.setTextSize(18.0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGridColor(Color.GRAY);
        xAxis.setGranularityEnabled(true);
        xAxis.setSpaceMin(1.0f);
        // This matches refreshChartWithState. When showState is true, x runs from -7 to 0 days
        // with 7 labels; otherwise it runs from -24 to 0 hours with 6 labels.
        if(showState){
            xAxis.setAxisMaximum(0);
            xAxis.setAxisMinimum(-7);
            xAxis.setLabelCount(7);
        }else{
            xAxis.setAxisMaximum(0);
            xAxis.setAxisMinimum(-24);
            xAxis.setLabelCount(6);
        }
    }

    public void refreshChartWithState(Boolean checked) {
        // Only the mode and the x range change here. Entries already set keep their old x scale,
        // so SetLine has to run again to rescale them between hours and days.
        showState=checked;
        if(showState){
            xAxis.setAxisMaximum(0);
            xAxis.setAxisMinimum(-7);
            xAxis.setLabelCount(7);
        }else{
            xAxis.setAxisMaximum(0);
            xAxis.setAxisMinimum(-24);
            xAxis.setLabelCount(6);
        }
    }
    public void checkdata(){}
    public void SetY() {
        // With cfmode true the axis spans -20 to 40, the raw range. With it false the axis spans
        // -4 to 104, which is the same range after ×1.8+32 (-20 gives -4, 40 gives 104).
        boolean cfmode = WKStateModel.getsInstance().mt_cfmode;
        axisLeft.setEnabled(true);
        if(cfmode){
            axisLeft.setAxisMaximum(40);
            axisLeft.setAxisMinimum(-20f);
        }else{
            axisLeft.setAxisMaximum(104);
            axisLeft.setAxisMinimum(-4f);
        }
        // Forcing 7 labels over 60 units gives steps of 10 (-20, -10 … 40). Over 108 units the
        // steps are 18 (-4, 14 … 104).
        axisLeft.setLabelCount(7, true);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setInverted(false);
        axisLeft.setGridColor(Color.GRAY);
        axisLeft.setDrawTopYLabelEntry(true);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(true);
        axisLeft.setDrawGridLinesBehindData(false);
        // The right axis stays enabled, but its labels are transparent and it draws no grid, so
        // only the left scale shows.
        axisRight.setTextColor(Color.TRANSPARENT);
        axisRight.setDrawGridLines(false);
        axisLeft.setTextSize(18);
        axisRight.setTextSize(18);
    }

    public void SetLine(ArrayList<ChartModel> beanArrayList) {
        boolean cfmode = WKStateModel.getsInstance().mt_cfmode;
        ArrayList<Entry> entries = new ArrayList<>();
        Date date = new Date(System.currentTimeMillis());
        for (int j = 0; j < beanArrayList.size(); j++) {
            ChartModel chartModel = beanArrayList.get(j); //每个点的数据
            Date savedate = chartModel.getSaveDate();
            int savetemp = chartModel.getSaveTemp();
            //相对当前时间的小时数（负值为过去）
            float times = (float) ((savedate.getTime() - date.getTime()) * 1.0 / 1000 / 3600);
            Entry entry;
            if(showState){
                //按天显示时换算为天数
                if(cfmode){
                    entry =new Entry(times/24, savetemp);
                }else{
                    // This converts the raw value for the non-cf scale, so 25 plots as 77.0.
                    entry =new Entry(times/24, (float) (savetemp*1.8+32));
                }
            }else{
                if(cfmode){
                    entry =new Entry(times, savetemp);
                }else{
                    entry =new Entry(times, (float) (savetemp*1.8+32));
                }
            }
            // The filter checks the raw saved value, not the plotted y, in both modes. Readings of
            // exactly -20 or 40 and beyond are dropped.
            if(savetemp<40 && savetemp>-20){
                entries.add(entry);
            }
        }
        // Entries keep the list's order. The label is null because setChart hides the legend.
        LineDataSet lineDataSet = new LineDataSet(entries, null);
        lineDataSet.setDrawCircleHole(false); //点不绘制空心
        lineDataSet.setColor(Color.parseColor("#1AAE68"));//线的颜色
        lineDataSet.setCircleColor(Color.parseColor("#1AAE68"));//点的颜色
        lineDataSet.setLineWidth(2);//设置线宽
        lineDataSet.setDrawCircles(true);//改参数为false表示不显示点
        lineDataSet.setFillColor(Color.parseColor("#1AAE68"));//设置颜色填充
        lineDataSet.setDrawValues(false);//是否在点上绘制Value
        List<ILineDataSet> iLineDataSets = new ArrayList<>(); //保存要画的所有的折线
        iLineDataSets.add(lineDataSet);//添加一条折线
        LineData lineData = new LineData(iLineDataSets); //保存了要画的所有的折线群
        // This replaces any earlier chart data with this single line.
        mLineChart.setData(lineData);
    }
}
