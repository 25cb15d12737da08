/*
 * Draws a fixed price chart inside a fragment. onCreateView inflates the layout and passes its
 * graph container to buildGraph. buildGraph builds one series of thirty hard-coded points, adds a
 * label formatter that sorts x positions into four week bands and prints y values as whole
 * numbers, and appends the finished LineGraphView to the container. Nothing is loaded from
 * elsewhere, and the pull-to-refresh callback does nothing.
 */
package com.garlavia.mrsmart.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.jjoe64.graphview.ValueDependentColor;
import com.garlavia.mrsmart.R;
import com.garlavia.mrsmart.base.BaseFragment;
import com.localytics.android.LogHelper;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PriceFragment extends BaseFragment implements OnRefreshListener {

	private Activity mActivity;
	private static PriceFragment instance;
	
	/**
	 * Each call creates a new fragment.
	 */
	public static PriceFragment newInstance(){
		instance = new PriceFragment();
		return instance;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_price_info, container, false);

		// buildGraph adds the chart to this container, so the layout must hold a LinearLayout with
		// this id, or the cast or the later addView fails.
		LinearLayout graphViewWrapper = (LinearLayout) v.findViewById(R.id.graph_container);
		buildGraph(graphViewWrapper);
		return v;
	}

	@Override
	public String tagScreen() {
		return LogHelper.Screen.TAB_PRICE_INFO;
	}

	@Override
	public void onRefreshStarted(View view) {
		
	}

	/**
	 * Builds the chart on the calling thread and appends it to layout. A second call adds a second
	 * graph instead of replacing the first.
	 */
	public void buildGraph(ViewGroup layout) {
		GraphViewSeries.GraphViewSeriesStyle seriesStyle = new GraphViewSeries.GraphViewSeriesStyle();
		// The callback ignores the data point it is given, so every point of the series is drawn
		// in the same red.
		seriesStyle.setValueDependentColor(new ValueDependentColor() {
			@Override
			public int get(GraphViewDataInterface data) {
				return Color.rgb(255, 0, 0);
			}
		});
		// 그래프 데이터를 삽입합니다.(중요)
		GraphViewSeries priceSeries = new GraphViewSeries("aaa", seriesStyle
				, new GraphView.GraphViewData[] {
				new GraphView.GraphViewData(1, 40)
				,new GraphView.GraphViewData(2, 40)
				, new GraphView.GraphViewData(3, 45)
				, new GraphView.GraphViewData(4, 45)
				, new GraphView.GraphViewData(5, 42)
				, new GraphView.GraphViewData(6, 41)
				, new GraphView.GraphViewData(7, 38)
				, new GraphView.GraphViewData(8, 37)
				, new GraphView.GraphViewData(9, 35)
				, new GraphView.GraphViewData(10, 34)
				, new GraphView.GraphViewData(11, 34)
				, new GraphView.GraphViewData(12, 30)
				, new GraphView.GraphViewData(13, 31)
				, new GraphView.GraphViewData(14, 30)
				, new GraphView.GraphViewData(15, 29)
				, new GraphView.GraphViewData(16, 20)
				, new GraphView.GraphViewData(17, 25)
				, new GraphView.GraphViewData(18, 25)
				, new GraphView.GraphViewData(19, 24)
				, new GraphView.GraphViewData(20, 22)
				, new GraphView.GraphViewData(21, 23)
				, new GraphView.GraphViewData(22, 21)
				, new GraphView.GraphViewData(23, 21)
				, new GraphView.GraphViewData(24, 19)
				, new GraphView.GraphViewData(25, 18)
				, new GraphView.GraphViewData(26, 17)
				, new GraphView.GraphViewData(27, 19)
				, new GraphView.GraphViewData(28, 18)
				, new GraphView.GraphViewData(29, 15)
				, new GraphView.GraphViewData(30, 16)
		});

		// 그래프 뷰를 선언합니다.
		LineGraphView graphView = new LineGraphView(getActivity() , "그래프 테스트");
		// X labels are chosen by threshold: 1 to 6 get the first band, 7 to 13 the second, 14 to
		// 22 the third and 23 to 29 the fourth. An x of 30 or more matches no branch and gets an
		// empty label.
		graphView.setCustomLabelFormatter(new CustomLabelFormatter() {//label formatting
			@Override
			public String formatLabel(double value, boolean isValueX) {
				String result = "";
				if(isValueX){
					Log.e("test", "log:"+ value);
					if( value < 7){
						result = "4주전";
					}else if(value < 14){
						result = "3주전";
					}else if(value < 23){
						result = "2주전";
					}else if(value < 30){
						result = "1주전";
					}
				}else{
					// The cast truncates, so a y value of 40.7 is labelled 40.
					result = (int)value + "";
				}
				
				return result;
			}
		});
		graphView.addSeries(priceSeries); // graphview에 data를 넣습니다.
		graphView.setViewPort(1, 30); // x축 1~30 범위를 보여줍니다.
		// With scaling on, the formatter can receive fractional x values; for example 13.5 fails
		// the < 7 and < 14 tests and lands in the third band.
		graphView.setScalable(true);
		graphView.setShowLegend(true);
		graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
		layout.addView(graphView);
	}

}
