/*
 * Draws a child's height curve on a grid. The grid has seven horizontal lines labelled in cm, one
 * column per measurement month, and a shaded band for the reference range, with dots joined by a
 * line for the measured heights. initData has to run before drawing: it sizes the cells from the
 * given width and height, builds the seven axis marks from the first reference range, and turns
 * each measured height into a pixel y in value. draw then only reads these arrays and the cell
 * sizes.
 */
package com.ralvivel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivel.R;
import com.ralvivel.server.bean.GrowthInfo;

import java.util.List;

/**
 * 身高成长曲线图
 * 
 * @package com.ralvivel.widget
 * @class DrawGrowthHeight
 */
public class DrawGrowthHeight extends View {
	/**
	 * Default seven axis marks. initData replaces them with marks derived from the first reference
	 * range.
	 */
	int[] heightValue = { 80, 85, 90, 95, 100, 105, 110 };
	/**
	 * Default labels for six columns. initData replaces them with one month per measurement.
	 */
	int[] months = { 1, 2, 3, 4, 5, 6 };
	/**
	 * Pixel y of each measured height, built by initData. draw reads value[i] for every month
	 * column, so both arrays come from the same list.
	 */
	int[] value;
	String[] valueText;
	int[] minvalue;
	int[] maxvalue;

	Canvas canvas;

	int cell_w = 50;
	int cell_h = 50;
	int init_w = 40;
	int init_h = 40;
	int w = 480;
	int h = 600;
	int textw = 60;
	int textsize = 18;
	List<GrowthInfo.MyGrowth> mylist;
	List<GrowthInfo.NormalGrow> normalGrow;
	int heightcha;
	Context context;
	/**
	 * Pixels per cm on the height axis, set by initData.
	 */
	float bit;

	public DrawGrowthHeight(Context context) {
		this(context, null);
	}

	public DrawGrowthHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawGrowthHeight);
			a.recycle();
		}
		cell_w = 50;
		cell_h = 50;
		init_w = 40;
		cell_h = 40;
		w = 480;
		h = 600;

	}

	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		// mylist must be set through setMylist or initData before the first draw, because size()
		// is called on it here.
		if (mylist.size() > 0) {
			draw(canvas);
		}
	}

	public void draw(Canvas canvas) {
		this.canvas = canvas;
		// 绘制背景色

		Paint paint = new Paint();

		paint.setARGB(255, 228, 253, 250);
		paint.setTextSize(textsize);
		if (months.length < 7) {
			for (int j = 0; j < months.length; j++) {
				if (minvalue == null)
					continue;
				int l = heightValue[6] - maxvalue[0];
				float y = init_h + (Math.abs(l) * bit);
				canvas.drawRect(init_w + textw, y, init_w + textw + cell_w * 6 + 10, cell_h * 5 + init_h, paint);
			}
		} else {
			for (int j = 0; j < months.length; j++) {
				if (minvalue == null)
					continue;
				int l = heightValue[6] - maxvalue[0];
				float y = init_h + (Math.abs(l) * bit);
				canvas.drawRect(init_w + textw, y, init_w + textw + cell_w * months.length + 10, cell_h * 5 + init_h,
						paint);
			}
		}
		paint.setARGB(255, 181, 224, 215);
		paint.setStrokeWidth(2);
		if (months.length < 7) {
			for (int i = 0; i < heightValue.length; i++) {
				canvas.drawLine(init_w + textw, cell_h * i + init_h, cell_w * 6 + 10 + init_w + textw, cell_h * i
						+ init_h, paint);
			}
		} else {
			for (int i = 0; i < heightValue.length; i++) {
				canvas.drawLine(init_w + textw, cell_h * i + init_h, months.length * cell_w + 10 + init_w + textw,
						cell_h * i + init_h, paint);
			}
		}
		paint.setARGB(255, 181, 224, 215);
		if (months.length < 7) {// 绘制纵向分割线
			for (int i = 0; i < 7; i++) {
				canvas.drawLine(init_w + textw + cell_w * i, init_h - 10, init_w + textw + cell_w * i, cell_h
						* (heightValue.length - 1) + init_h, paint);
			}
		} else {
			for (int i = 0; i < months.length + 1; i++) {
				canvas.drawLine(init_w + textw + cell_w * i, init_h - 10, init_w + textw + cell_w * i, cell_h
						* (heightValue.length - 1) + init_h, paint);
			}
		}
		paint.setARGB(255, 82, 82, 82);
		// Labels are drawn top-down in reverse, so row 0 shows heightValue[6], the largest mark.
		for (int i = 0; i < heightValue.length; i++) // 绘制身高刻度
		{
			canvas.drawText(heightValue[heightValue.length - i - 1] + "cm", init_w, cell_h * i + init_h + 2, paint);
		}
		paint.setARGB(255, 82, 82, 82);
		for (int i = 0; i < months.length; i++) {
            canvas.drawText(months[i] + "月", init_w + textw + cell_w * i + cell_w / 3,
                    cell_h * (heightValue.length - 1) + init_h + cell_h / 2, paint);
        }
        paint.setARGB(255, 60, 201, 194);
        for (int i = 0; i < months.length; i++) {
            if (value == null)
                continue;
            canvas.drawCircle(init_w + textw + cell_w * i + cell_w / 2, value[i], 10, paint);
            int a = 0;
            // A label is centred by shifting it left textw / 8 pixels per character, counting one
            // character fewer when the text contains 'c'. Example: "100.4" with textw 60 shifts
            // 5·60/8 = 37 before the +10.
            if (valueText[i].indexOf('c') >= 0)
                a = 1;
            int y;
            // Only points pinned above the top line lie above init_h. Their label goes below the
            // dot, and every other label a third of a cell above it.
            if (value[i] < init_h)
                y = value[i] + cell_h * 2 / 3;
            else
                y = value[i] - cell_h / 3;
            canvas.drawText(valueText[i], init_w + textw + cell_w * i + cell_w / 2 - (valueText[i].length() - a)
                    * textw / 8 + 10, y, paint);
        }
        paint.setARGB(255, 60, 201, 194);
        for (int i = 0; i < months.length - 1; i++) {
            if (value == null)
                continue;
            canvas.drawLine(init_w + textw + cell_w * (i) + cell_w / 2, value[i], init_w + textw + cell_w
                    * (i + 1) + cell_w / 2, value[i + 1], paint);
        }

	}

	public List<GrowthInfo.MyGrowth> getMylist() {
		return mylist;
	}

	public void setMylist(List<GrowthInfo.MyGrowth> mylist) {
		this.mylist = mylist;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getW() {
		return w;
	}

	/**
	 * Only three quarters of h is used. Example: 480 by 800 gives h 600, textw 60, cell_h 66,
	 * cell_w 60 (integer divisions), init_w 30, init_h 40 and textsize 18.
	 */
	public void setW(int w, int h) {
		this.w = w;
		this.h = h * 3 / 4;
		textw = w / 8;
		cell_h = (int) Math.rint(this.h / 9);
		cell_w = (int) Math.rint((this.w - textw) / 7);
		init_w = cell_w / 2;
		init_h = cell_w * 2 / 3;
		textsize = w * 3 / 80;

	}

	public void initData(List<GrowthInfo.MyGrowth> mylist, List<GrowthInfo.NormalGrow> isolist, int w, int h)
	{
		setMylist(mylist);
		setW(w, h);
		this.minvalue = new int[isolist.size()];
		this.maxvalue = new int[isolist.size()];

		for (int a = 0; a < this.minvalue.length; a++)
		{
			this.minvalue[a] = (int) Math.rint(Double.parseDouble(isolist.get(a).getMinheight()));
			this.maxvalue[a] = (int) Math.rint(Double.parseDouble(isolist.get(a).getMaxheight()));
		}
		this.heightValue = new int[7];
		for (int a = 0; a < 7; a++)
		{
			// The first range's span is split into quarter steps, rounded up, and the marks start
			// one step below its min. Example: min 96 and max 110 give step 4 and marks 92 to 116.
			// isolist needs at least one entry. Equal min and max give a step of 0, and then
			// cell_h / heightcha below throws ArithmeticException.
			this.heightcha = (int) Math.ceil((this.maxvalue[0] - this.minvalue[0]) / 4.0);
			if (a < 1)
				this.heightValue[a] = this.minvalue[a] - this.heightcha;
			else
				this.heightValue[a] = this.heightValue[a - 1] + this.heightcha;
		}
		// cell_h / heightcha is integer division, so 66 / 4 gives bit 16.
		bit = (float) Math.rint(cell_h / this.heightcha);
		this.value = new int[mylist.size()];
		this.valueText = new String[mylist.size()];
		for (int a = 0; a < this.value.length; a++) {
			// A height above the top mark is pinned bit / 2 pixels above the top line, and one
			// below the bottom mark is pinned to the bottom line at init_h + 6·cell_h. Otherwise y
			// = (top mark - rounded height)·bit + init_h. For example, 100.4 with top 116, bit 16
			// and init_h 40 gives 296.
			if (Math.rint(Double.parseDouble(mylist.get(a).getHeight())) > heightValue[6]) {
                this.value[a] = (int) (init_h - bit / 2);
            } else if (Math.rint(Double.parseDouble(mylist.get(a).getHeight())) < heightValue[0]) {
                this.value[a] = init_h + cell_h * 6;
            } else {
                this.value[a] = (int) ((int) (heightValue[6] - (Math.rint(Double.parseDouble(mylist.get(a)
                        .getHeight())))) * bit + init_h);
            }
			this.valueText[a] = mylist.get(a).getHeight();
		}
		this.months = new int[mylist.size()];

		// The month is the second number of the date, e.g. 11 in "2014/11/05".
		for (int a = 0; a < this.value.length; a++)
			this.months[a] = Integer.parseInt(mylist.get(a).getIndate().split("\\D+")[1]);
	}

}
