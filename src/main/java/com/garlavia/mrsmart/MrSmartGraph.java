/*
 * Builds and refreshes a daily price line graph with one line per operator inside a header view,
 * and shows each operator's price for a chosen date. The constructor wires the header widgets.
 * requestGraph sends a request whose response listener calls buildSeries for each operator's price
 * list and then buildGraph with the results. buildSeries fills totalData keyed by operator id and
 * widens minTime and maxTime, which the date picker and setOpPrice later read. The spinner and the
 * duration dialog both call requestGraph again, and the spinner does so only once a graph exists.
 */
package com.garlavia.mrsmart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.jjoe64.graphview.ValueDependentColor;
import com.garlavia.mrsmart.adapter.SpinnerAdapter;
import com.garlavia.mrsmart.bean.Price;
import com.garlavia.mrsmart.bean.PriceInfo;
import com.garlavia.mrsmart.util.ApiConst;
import com.garlavia.mrsmart.util.ApiHelper;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MrSmartGraph {
	View headerView;
	private final Context context;
	/**
	 * Prices per operator id (0, 1 or 2 in setOpPrice), each map going from a date's start-of-day
	 * millis to its price in response order; a later series for the same operator replaces the
	 * earlier map.
	 */
	private HashMap<Integer, LinkedHashMap<Long, Integer>> totalData;

	private CalendarPickerView dialogView;
	private AlertDialog theDialog;

	private LineGraphView graphView;

	private String priceSKT;
	private String priceKT;
	private String priceLGT;
	/**
	 * Earliest and latest parsed price dates across every response; only the constructor resets
	 * them, so a later request with a shorter range does not narrow the date picker.
	 */
	private long minTime = Long.MAX_VALUE;
	/**
	 * Package-private so the response listener can pick the latest date to display.
	 */
	long maxTime = 0;
	private Spinner sortSpinner;
	private TextView tvPriceSKT;
	private TextView tvPriceKT;
	private TextView tvPriceLGT;
	private TextView tvDate;
	private int phoneId;
	private String phoneName;
	private boolean hasPriceInfo = false;

	/**
	 * headerView must already contain the price widgets, because setupView looks them up and uses
	 * them at once.
	 */
	public MrSmartGraph(Context context, View headerView, int phoneId, String phoneName) {
		super();
		this.context = context;
		this.headerView = headerView;
		this.phoneId = phoneId;
		this.minTime = Long.MAX_VALUE;
		this.maxTime = 0;
		this.phoneName = phoneName;
		this.totalData = new HashMap<Integer, LinkedHashMap<Long, Integer>>();
		setupView();
	}

	/**
	 * op is the spinner position; from and to are yyyy-MM-dd strings or null, passed as they are
	 * to buildDailyPriceParams, and the reply goes to MrSmartGraphResponseListener, which rebuilds
	 * series and graph on this object.
	 */
	public void requestGraph(int op, String from, String to) {
		ApiHelper.getRequestBase(ApiConst.replaceId(ApiConst.API_GET_DAILY_PRICE, phoneId),
				ApiHelper.buildDailyPriceParams(from, to, op), new MrSmartGraphResponseListener(this), null);
	}

	private void setupView() {
		sortSpinner = (Spinner) headerView.findViewById(R.id.price_sort_spinner);
		sortSpinner.setPrompt("정책을 선택해주세요");
		String[] itemArray = context.getResources().getStringArray(R.array.op_array);
		SpinnerAdapter adapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, itemArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(adapter);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Until buildGraph has created graphView, selections send no request; each of the
				// three positions reloads with that position as op and no date range.
				if (graphView != null) {
					switch (position) {
					case 0:
						requestGraph(position, null, null);
						break;
					case 1:
						requestGraph(position, null, null);
						break;
					case 2:
						requestGraph(position, null, null);
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		TextView phoneName = (TextView) headerView.findViewById(R.id.phone_name);
		phoneName.setText(this.phoneName);
		tvPriceSKT = (TextView) headerView.findViewById(R.id.skt_price);
		tvPriceKT = (TextView) headerView.findViewById(R.id.kt_price);
		tvPriceLGT = (TextView) headerView.findViewById(R.id.lgt_price);
		tvDate = (TextView) headerView.findViewById(R.id.price_date);
		tvDate.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No date has been seen yet, so there is nothing to pick.
				if (minTime > maxTime)
					return;
				LayoutInflater inflater = LayoutInflater.from(context);
				dialogView = (CalendarPickerView) inflater.inflate(R.layout.calendar_layout, null, false);
				// The picker range covers every date seen so far, from minTime to maxTime; its end
				// is exclusive, so it ends the day after maxTime.
				dialogView.init(new Date(minTime), new Date(maxTime + 24 * 60 * 60 * 1000L));
				// The dialog and picker are rebuilt on each tap, so their range reflects the
				// current minTime and maxTime.
				theDialog = new AlertDialog.Builder(context).setTitle("날자를 선택하세요").setView(dialogView).setNeutralButton("닫기", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				theDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						dialogView.fixDialogDimens();
					}
				});
				dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

					@Override
					public void onDateUnselected(Date date) {
					}

					@Override
					public void onDateSelected(Date date) {
						// Picking a date updates the three price labels and then closes the
						// dialog.
						setOpPrice(date);
						theDialog.dismiss();
					}
				});
				theDialog.show();
			}
		});
	}

	/**
	 * Shows or hides price_container; does nothing if headerView is null.
	 */
	public void setVisibility(int visibility) {
		if (headerView != null) {
			ViewGroup layout = (ViewGroup) headerView.findViewById(R.id.price_container);
			layout.setVisibility(visibility);
		}
	}

	/**
	 * Looks up date.getTime() in totalData, so the key must equal the start-of-day millis stored
	 * by buildSeries; a time with nonzero minutes matches nothing and every label is hidden. A
	 * label is hidden when its operator has no map or no price that day, and shown labels fade in
	 * with one shared animation.
	 */
	final void setOpPrice(Date date) {
		priceSKT = null;
		priceKT = null;
		priceLGT = null;
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
		String selectedDate = transFormat.format(date);
		tvDate.setText(selectedDate);
		Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		// Operator id 0; ids 1 and 2 below follow the same steps with their own label.
		if (totalData.get(0) != null) {
			LinkedHashMap<Long, Integer> linkedHashMap = totalData.get(0);
			Integer price = linkedHashMap.get(date.getTime());
			if (price != null) {
				priceSKT = "SKT " + ApiHelper.getCurrency(price);
				tvPriceSKT.setVisibility(View.VISIBLE);
				tvPriceSKT.setText(priceSKT);
				tvPriceSKT.startAnimation(fadeIn);
			} else {
				tvPriceSKT.setVisibility(View.GONE);
			}
		} else {
			tvPriceSKT.setVisibility(View.GONE);
		}
		if (totalData.get(1) != null) {
			LinkedHashMap<Long, Integer> linkedHashMap = totalData.get(1);
			Integer price = linkedHashMap.get(date.getTime());
			tvPriceKT.setText(priceKT);
			if (price != null) {
				priceKT = "KT " + ApiHelper.getCurrency(price);
				tvPriceKT.setVisibility(View.VISIBLE);
				tvPriceKT.setText(priceKT);
				tvPriceKT.startAnimation(fadeIn);
			} else {
				tvPriceKT.setVisibility(View.GONE);
			}
		} else {
			tvPriceKT.setVisibility(View.GONE);
		}
		if (totalData.get(2) != null) {
			LinkedHashMap<Long, Integer> linkedHashMap = totalData.get(2);
			Integer price = linkedHashMap.get(date.getTime());
			tvPriceLGT.setText(priceLGT);
			if (price != null) {
				priceLGT = "LGT " + ApiHelper.getCurrency(price);
				tvPriceLGT.setVisibility(View.VISIBLE);
				tvPriceLGT.setText(priceLGT);
				tvPriceLGT.startAnimation(fadeIn);
			} else {
				tvPriceLGT.setVisibility(View.GONE);
			}
		} else {
			tvPriceLGT.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns one operator's price list into a series and records it in totalData and the time
	 * bounds. Entries with price -1 are skipped, and dates that fail yyyy-MM-dd parsing are logged
	 * and skipped; e.g. prices 500000, -1, 480000 give dataCount 2 and two points. Returns null
	 * when no entry has a price other than -1, but still stores the empty map, so setOpPrice hides
	 * that operator.
	 */
	public GraphViewSeries buildSeries(PriceInfo priceInfo) {
		// Only error 0 sets hasPriceInfo; the series is built for any error code.
		switch (priceInfo.error) {
		case 0: // 정상
			hasPriceInfo = true;
			break;
		default:
			break;
		}
		// 그래프를 표시
		GraphViewSeries.GraphViewSeriesStyle viewStyle = new GraphViewSeries.GraphViewSeriesStyle();
		viewStyle.setValueDependentColor(new ValueDependentColor() {

			@Override
			public int get(GraphViewDataInterface data) {
				return Color.rgb(255, 0, 0);
			}
		});

		// LinkedHashMap keeps points in response order, which becomes the x order of the series; a
		// repeated date overwrites its price but keeps its first position.
		LinkedHashMap<Long, Integer> data = new LinkedHashMap<Long, Integer>();
		int dataCount = 0;
		for (int j = 0; j < priceInfo.pricelist.size(); j++) {
			Price price = priceInfo.pricelist.get(j);
			int iPrice = price.price;
			String date = price.date;
			if (iPrice != -1) {
				dataCount++;
				try {
					SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date fDate = transFormat.parse(date);

					long timeInMillis = fDate.getTime();
					minTime = Math.min(minTime, timeInMillis);
					maxTime = Math.max(maxTime, timeInMillis);
					data.put(timeInMillis, iPrice);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		totalData.put(priceInfo.operator_id, data);
		if (dataCount > 0) {
			// Sized by data.size() rather than dataCount, because unparsable dates count toward
			// dataCount but add no point.
			GraphView.GraphViewData[] gvData = new GraphView.GraphViewData[data.size()];
			Iterator<Map.Entry<Long, Integer>> iterator = data.entrySet().iterator();
			int k = 0;
			while (iterator.hasNext()) {
				Map.Entry<Long, Integer> mapEntry = iterator.next();
				Long key = mapEntry.getKey();
				Integer value = mapEntry.getValue();
				gvData[k++] = new GraphView.GraphViewData(key, value);
			}
			// Ids other than 0, 1 and 2 keep red and the name set for id 0.
			int color = Color.RED;
			String operatorName = "SKT";
			if (priceInfo.operator_id == 0) {
				color = context.getResources().getColor(R.color.sk_price);
				operatorName = "SKT";
			} else if (priceInfo.operator_id == 1) {
				color = context.getResources().getColor(R.color.kt_price);
				operatorName = "KT";
			} else if (priceInfo.operator_id == 2) {
				color = context.getResources().getColor(R.color.lgt_price);
				operatorName = "LGT";
			}
			// Each line is drawn 4 wide in its operator's colour.
			return new GraphViewSeries(operatorName, new GraphViewSeries.GraphViewSeriesStyle(color, 4), gvData);
		}
		return null;
	}

	/**
	 * An empty list returns null and, if a graph exists, blanks its labels and removes its series.
	 * Otherwise this wires the duration button, reuses or creates the single graphView, replaces
	 * all its series and returns it. headerView here is the caller's argument, not the field.
	 */
	public GraphView buildGraph(ArrayList<GraphViewSeries> graphViewSeriesArray, View headerView) {
		if (graphViewSeriesArray.size() == 0) {
			Log.e("test", "no graph to show");
			if (graphView != null) {
				graphView.setCustomLabelFormatter(new CustomLabelFormatter() {

					@Override
					public String formatLabel(double value, boolean isValueX) {
						return "";
					}
				});
				graphView.removeAllSeries();
			} 
		} else {
			// The listener is set again on each build. Choice 0 reloads without a range, and
			// choices 1 and 2 request from two or three months before today up to today, each with
			// the spinner's current position as op.
			View btnSettingPrice = headerView.findViewById(R.id.price_setting);
			btnSettingPrice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] durations = context.getResources().getStringArray(R.array.price_duration);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, durations);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("그래프 표시 기간");
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								requestGraph(sortSpinner.getSelectedItemPosition(), null, null);
								break;
							case 1: {
								Calendar now = Calendar.getInstance();
								Calendar twoMonthAgo = Calendar.getInstance();
								twoMonthAgo.add(Calendar.MONTH, -2);
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								requestGraph(sortSpinner.getSelectedItemPosition(), formatter.format(twoMonthAgo.getTime()), formatter.format(now.getTime()));
								break;
							}
							case 2: {
								Calendar now = Calendar.getInstance();
								Calendar threeMonthAgo = Calendar.getInstance();
								threeMonthAgo.add(Calendar.MONTH, -3);
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								requestGraph(sortSpinner.getSelectedItemPosition(), formatter.format(threeMonthAgo.getTime()), formatter.format(now.getTime()));
								break;
							}
							}
						}
					});
					builder.show();
				}
			});

			// One graph instance is kept so the container keeps showing it; the response listener
			// adds it only when graph_container is empty.
			if (graphView == null) {
				graphView = new LineGraphView(context, "");
			}
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
			graphView.setCustomLabelFormatter(new CustomLabelFormatter() {

				@Override
				public String formatLabel(double value, boolean isValueX) {
					if (isValueX) {
						// X values are the epoch millis from buildSeries, shown as month.day.
						return simpleDateFormat.format(new Date((long) value));
					} else {
						// Y labels are rounded down to whole thousands, e.g. 12345 becomes 12000
						// before formatting.
						return ApiHelper.getCurrency(((int) (value / 1000)) * 1000);
					}
				}
			});
			// Clears the series from the previous response so that repeated requests do not stack
			// lines.
			graphView.removeAllSeries();
			for (GraphViewSeries series : graphViewSeriesArray) {
				Log.e("test", "add series");
				graphView.addSeries(series);
			}
			graphView.setScalable(true);
			graphView.setShowLegend(true);
			graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
			return graphView;
		}
		return null;
	}
}
