/*
 * Draws a weight bar chart with one column per entry of heightlist, each column width pixels wide
 * over n rows of height pixels, placed at offset (x, y). onDraw first derives pixelScale from the
 * last entry's min and max weights. drawline then draws the vertical grid with month labels, the
 * horizontal grid with kg labels, and each bar with its value. Nothing is drawn while the list is
 * empty, and width, height, x and y come only from the setters, defaulting to 0.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivel.R;
import com.ralvivel.server.bean.TermReportInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 柱状图
 * 
 * @package com.ralvivel.widget
 * @class BarChart
 */
public class BarChart extends View {
	private Float pixelScale;
	private int x;
	private int y;
	private Canvas canvas;
	private Context context;
	private int width; // 宽
	private int height; // 高;

	public int getwidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getheight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int size;
	private int shuju;
	/**
	 * Each entry gives a month label and a weight. The last entry's min and max weights set the
	 * scale for all bars.
	 */
	private ArrayList<TermReportInfo.Myweightlist> heightlist = new ArrayList<TermReportInfo.Myweightlist>();

	public ArrayList<TermReportInfo.Myweightlist> getHeightlist() {
		return heightlist;
	}

	public void setHeightlist(ArrayList<TermReportInfo.Myweightlist> heightlist) {
		this.heightlist = heightlist;
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		if (heightlist.size() > 0) {
			size = heightlist.size();
			shuju = heightlist.size();
			// Pixels per weight unit, using the last entry's min and max: one row height spans
			// (max - min) / (n - 1), or max - min for a single entry. For example, height 40, min
			// 10, max 20 and 3 entries give 40 / 5 = 8. This needs max different from min to stay
			// finite.
			pixelScale = (float) getheight()
					/ ((Float.parseFloat(heightlist.get(size - 1).getMaxweight()) - Float
							.parseFloat(heightlist.get(size - 1).getMinweight())) / Math.max(shuju - 1, 1));
			drawline(canvas);
		}
	}

	/**
	 * The styled attributes are obtained and recycled without reading any value.
	 */
	public void initView(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarChart);
			a.recycle();
		}

	}

	/**
	 * These override View.getX and View.getY, so they return the chart offset set through
	 * setX(int) and setY(int), not the view's position.
	 */
	public float getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	private void drawline(Canvas canvas) {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		// size + 1 vertical lines, width apart, bound size columns. The month text must contain a
		// '/', because the part after the first '/' is shown with 月, and without one index [1]
		// throws.
		for (int i = 0; i <= size; i++) {
			p.setARGB(255, 223, 226, 217);
			canvas.drawLine(x + getwidth() * i, y, x + getwidth() * i, y + getheight() * shuju, p);
			if (i != size) {
				p.setARGB(255, 82, 82, 82);
				p.setTextSize(18);
				String s = heightlist.get(i).getMonth();
				s = s.split("/")[1] + "月";
				canvas.drawText(s, x + getwidth() / 4 + getwidth() * i, y + getheight() * shuju + getheight() / 2, p);
			}
		}
		for (int i = 0; i <= shuju; i++) {
			if (i != shuju) {
				p.setARGB(255, 82, 82, 82);
				p.setTextSize(18);
				float f = Float.parseFloat(heightlist.get(size - 1).getMinweight());
				canvas.drawText(f
						+ (Float.parseFloat(heightlist.get(size - 1).getMaxweight()) - Float.parseFloat(heightlist
								.get(size - 1).getMinweight())) / Math.max(shuju - 1, 1) * i + "kg", x / 16, getheight() * shuju
						- getheight() * (i + 1) + y, p);
			}
			p.setARGB(255, 223, 226, 217);
			if (i == 0)
				p.setARGB(255, 157, 213, 85);
			else if (i == size - 1)
				p.setARGB(255, 255, 193, 193);
			canvas.drawLine(x / 2, y + getheight() * i, x + getwidth() * size + 10, y + getheight() * i, p);
		}
		for (int i = 0; i < size; i++) {
			p.setColor(Color.BLACK);
			if (i == size - 1)
				p.setColor(Color.RED);
			DecimalFormat df = new DecimalFormat("#.##");
			// The value is printed at the bar's top with at most two decimals, e.g. 15.0 as "15".
			// The last bar's value is red.
			canvas.drawText(df.format(Float.parseFloat(heightlist.get(i).getWeight())), x + getwidth() * 3 / 8
					+ getwidth() * i, getheight()
					* shuju
					- (Float.parseFloat(heightlist.get(i).getWeight()) - Float.parseFloat(heightlist.get(size - 1)
							.getMinweight())) * pixelScale - getheight() + y, p);
			p.setARGB(255, 167, 229, 254);
			if (i == 0)
				p.setARGB(255, 157, 213, 85);
			else if (i == size - 1)
				p.setARGB(255, 255, 193, 193);

			// A bar fills the middle half of its column, from y + height·n up to y + height·(n -
			// 1) - (weight - min)·pixelScale. With height 40, scale 8 and n 3, weight 15 tops out
			// at y + 40, the 15.0kg line, and a weight equal to min reaches line n - 1.
			canvas.drawRect(
					x + getwidth() / 4 + getwidth() * i,
					getheight()
							* shuju
							- (Float.parseFloat(heightlist.get(i).getWeight()) - Float.parseFloat(heightlist.get(
									size - 1).getMinweight())) * pixelScale - getheight() + y,
					x + getwidth() / 4 * 3 + getwidth() * i, getheight() * shuju + y, p);
		}

	}

}
