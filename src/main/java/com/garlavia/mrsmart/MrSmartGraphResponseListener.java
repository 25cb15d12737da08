/*
 * Parses a daily-price JSON reply with Gson and hands it to MrSmartGraph. On error 0 it builds a
 * series for each operator list, then builds the graph; with no series it hides price_container,
 * otherwise it shows prices for the latest date and adds the graph once. Replies with other error
 * codes change nothing.
 */
package com.garlavia.mrsmart;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.garlavia.mrsmart.bean.ApiPriceInfoList;
import com.garlavia.mrsmart.bean.PriceInfo;

import java.util.ArrayList;
import java.util.Calendar;

class MrSmartGraphResponseListener implements Response.Listener<String> {
	final MrSmartGraph graph;

	MrSmartGraphResponseListener(MrSmartGraph graph) {
		this.graph = graph;
	}

	@Override
	public void onResponse(String str) {
		Gson gson = new Gson();
		ApiPriceInfoList apiPriceInfoList = gson.fromJson(str, ApiPriceInfoList.class);
		if (apiPriceInfoList.error == 0) {
			// 정상적인 응답
			ArrayList<PriceInfo> priceInfoListArray = apiPriceInfoList.priceinfo_list;
			ArrayList<GraphViewSeries> graphViewSeries = new ArrayList<GraphViewSeries>();
			for (PriceInfo priceInfo : priceInfoListArray) {
				GraphViewSeries buildSeries = graph.buildSeries(priceInfo);
				if (buildSeries != null) {
					graphViewSeries.add(buildSeries);
				}
			}
			GraphView buildGraph = graph.buildGraph(graphViewSeries, graph.headerView);
			ViewGroup layout = (ViewGroup) graph.headerView.findViewById(R.id.price_container);
			if (buildGraph == null) {
				layout.setVisibility(View.GONE);
			} else {
				// Hour, minute and second are zeroed so the date matches the start-of-day keys
				// that buildSeries stored.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(graph.maxTime);
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				graph.setOpPrice(cal.getTime());
				ViewGroup layoutGraph = (ViewGroup) graph.headerView.findViewById(R.id.graph_container);
				// The same graph view is reused across replies, so it is added only the first
				// time.
				if (layoutGraph.getChildCount() == 0) {
					layoutGraph.addView(buildGraph);
				}
			}
		}
	}
}
