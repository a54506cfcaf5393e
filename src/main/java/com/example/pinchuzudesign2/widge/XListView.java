package com.example.pinchuzudesign2.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the list down from
 * its top far enough and letting go calls onRefresh; a tap on the footer calls onLoadMore. The
 * owner ends either with stopRefresh / stopLoadMore and stamps the header with setRefreshTime.
 */
public class XListView extends ListView {

	/** What the owner does when the user asks for fresh or more rows. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The pulled distance counts this much less than the finger's. */
	private static final float PULL_RESISTANCE = 1.8f;

	private IXListViewListener listener;

	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	/** Header height at which letting go refreshes; also its height while refreshing. */
	private int refreshHeight;
	private boolean refreshing;

	private TextView footer;
	private boolean pullLoadEnable;
	private boolean loading;

	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = dp(60);

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		header.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, dp(48)));
		footer.setGravity(Gravity.CENTER);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows (true) or hides (false) the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			loading = false;
			footer.setText("查看更多");
		}
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	/** Ends a load-more: the footer can be tapped again. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setText("查看更多");
		}
	}

	/** The time shown in the header as the last refresh. */
	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent
				.getLayoutParams();
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
		if (refreshing) {
			headerHint.setText("正在刷新...");
		} else if (params.height >= refreshHeight) {
			headerHint.setText("松开刷新");
		} else {
			headerHint.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RESISTANCE));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
