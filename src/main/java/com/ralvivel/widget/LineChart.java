/*
 * Draws a line chart of heights from TermReportInfo.Myheightlist entries: one column per entry
 * labelled with its month, cm tick labels down the left and a green dot per height joined by
 * lines. The origin, column width and row height must be set through the setters before drawing;
 * onDraw overwrites size and shuju with the list length each time. The scale comes from the last
 * entry's minimum and maximum heights.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivel.R;
import com.ralvivel.server.bean.TermReportInfo;

import java.util.ArrayList;

public class LineChart extends View {
	private int size;// 几个数据
	private int width;// 一格的宽度
	private int height;// 高度
	private int shuju;// 几条数据
	private Context context;// 上下文信息
	private Canvas canvas;
	private Float pixelScale;

	private int x;// 起始坐标
	private int y;// 起始坐标

	private ArrayList<TermReportInfo.Myheightlist> ylist = new ArrayList<TermReportInfo.Myheightlist>();

	public LineChart(Context context,AttributeSet attrs) {
		
		super(context, attrs);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
	                R.styleable.BarChart);
			typedArray.recycle();
		}	
	}

	public ArrayList<TermReportInfo.Myheightlist> getYlist() {
		return ylist;
	}

	public void setYlist(ArrayList<TermReportInfo.Myheightlist> ylist) {
		this.ylist = ylist;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		if (ylist.size() > 0) {
			size = ylist.size();// 数据的长度
			shuju = ylist.size();// 展示数据

			pixelScale = this.height
					/ ((Float.parseFloat(ylist.get(this.size - 1)
							.getMaxheight()) - Float.parseFloat(ylist.get(
							this.size - 1).getMaxheight())) / (shuju - 1));// 获取像素比例
			drawline(canvas);
		}
	}

	private void drawline(Canvas canvas) {
		if (ylist.size() > 0) {

			Paint p = new Paint();
			p.setARGB(255, 242, 249, 234);// 画背景色浅绿色
			// The background covers shuju-1 rows; the last row, above the month labels, stays
			// unshaded.
			canvas.drawRect(x, y + height * (shuju - 1), x + width * size, y, p);
			// 画纵方向的细线
			for (int i = 0; i <= size; i++) {
				p.setARGB(255, 223, 226, 217);// 画线色
				canvas.drawLine(x + width * i, y, x + width * i, y + height
						* shuju, p);
				if (i != size) {
					p.setARGB(255, 82, 82, 82);// 黑字
					p.setTextSize(18);
					// The month label is the second '/'-separated part, so the string needs at
					// least one '/'.
					String[] month = ylist.get(i).getMonth().split("/");
					canvas.drawText(month[1] + "月", x + width / 4 + width * i, y
							+ height * shuju + height / 2, p);
				}
			}
			// 画横方向的细线
			for (int i = 0; i <= shuju; i++) {
				if (i != shuju) {
					p.setARGB(255, 82, 82, 82);// 黑字
					p.setTextSize(18);
					float a = Float.parseFloat(ylist.get(this.size - 1).getMinheight());
					// Row i gets min + i*(max-min)/(shuju-1), placed on line shuju-1-i, so the
					// minimum sits one row above the bottom line and the maximum on the top line.
					// A minimum of 100, maximum of 130 and four entries give 100, 110, 120 and
					// 130.
					canvas.drawText(
							a + ((Float.parseFloat(ylist.get(this.size - 1).getMaxheight()) - Float
									.parseFloat(ylist.get(this.size - 1).getMinheight()))
									/ (shuju - 1) * i)+"cm", x / 16,
							height * shuju - height * (i + 1) + y, p);

				}
				p.setARGB(255, 223, 226, 217);// 画线色灰线色
				canvas.drawLine(x / 2, y + height * i, x + width * size + 10,
						y + height * i, p);
			}
			// 添加点和线
			for (int i = 0; i < size; i++) {
				p.setStyle(Paint.Style.FILL);
				p.setARGB(255, 157, 213, 85);// 画绿点
				// The dot sits 6 pixels per cm above the minimum tick line whatever the row
				// height: height 40, four entries, y 20 and a reading 5 cm over the minimum give
				// 20+120-30=110.
				canvas.drawCircle(
						x + width / 2 + width * i,
						(height * shuju
								- (Float.parseFloat(ylist.get(i).getHeight()) - Float.parseFloat(ylist.get(this.size - 1)
										.getMinheight())) * 6 - height + y), 5, p);
				if (i + 1 != size)
					canvas.drawLine(x + width / 2 + width * i,
							height
									* shuju
									- (Float.parseFloat(ylist.get(i).getHeight()) - Float
											.parseFloat(ylist.get(this.size - 1)
													.getMinheight())) * 6
									- height + y, x + width / 2 + width
									* (i + 1), height * shuju
									- (Float.parseFloat(ylist.get(i + 1).getHeight()) - Float
											.parseFloat(ylist.get(this.size - 1)
													.getMinheight())) * 6
									- height + y, p);

			}
		}
	}

	/**
	 * Overrides View.getX, so it returns the chart origin rather than the view position; setX(int)
	 * likewise overloads View.setX(float).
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

	public int getwidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getheight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getShuju() {
		return shuju;
	}

	public void setShuju(int shuju) {
		this.shuju = shuju;
	}
}
