/*
 * Plots weight readings as dots over a kg scale derived from reference minimum and maximum
 * weights. initData stores the readings, sizes the grid through setW, builds seven ticks in
 * heightValue and turns each reading into a pixel y in value, with its text in valueText and its
 * month in months. draw then paints the shaded band, gridlines, labels, dots and joining lines
 * from those fields. Until initData runs, value and minvalue stay null, so no band or dots appear.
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
 * Draws a weight chart with seven kg gridlines, one column per month, and a dot per reading joined
 * by lines. initData must run before the first draw, because onDraw reads mylist and the arrays it
 * builds.
 */
public class DrawGrowthWeight extends View {
	Context context;// 上下文信息
	Canvas canvas;
	List<GrowthInfo.MyGrowth> mylist;
	List<GrowthInfo.NormalGrow> normalGrow;
	int[] value;
	String[] valueText;
	int[] minvalue;//最小数值
	int[] maxvalue;//最大数值
	int[] heightValue = { 80, 85, 90, 95, 100, 105, 110 };// 纵轴刻度
	int heightcha;// 相邻刻度之差
	int[] months = { 1, 2, 3, 4, 5, 6 };// 横轴月份
	int cell_w = 50;// 步数长度
	int cell_h = 50;// 步数高度
	int init_w = 40;// 起始宽度
	int init_h = 40;// 起始高度
	int w = 480;
	int h =600;
	int textw=60;//文本长度
	float bit; // 一个刻度单位对应的像素
	int textsize=18;
	public DrawGrowthWeight(Context context) {
		this(context, null);
	}
	public DrawGrowthWeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
		
	}

	public void initView(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
	                R.styleable.DrawGrowthHeight);
			typedArray.recycle();
		}
		cell_w = 50;
		init_w = 40;
		w = 480;
		h = 600;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		if(mylist.size()>0){
		draw(canvas);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		this.canvas = canvas;
		Paint p = new Paint();
		p.setARGB(255, 228, 253, 250);// 画浅色背景
		p.setTextSize(textsize);
		if(months.length<7){
			for(int i=0;i<months.length;i++){
				if(minvalue!=null){
					// Shades from the first reference maximum down to heightValue[1], which is the
					// first reference minimum and lies on row 5. With minimum 3, maximum 9, cell_h
					// 66 and init_h 40, bit is 33, so the top is 40+(13-9)*33=172 and the bottom
					// 370.
					canvas.drawRect(init_w+textw, init_h+(Math.abs(heightValue[6]-maxvalue[0]))*bit, (init_w+textw+cell_w*6)+10, cell_h*5+init_h, p);
				}
			}

		}else{
			for(int i=0;i<months.length;i++){
				if(minvalue!=null){
					canvas.drawRect(init_w+textw, init_h+(Math.abs(heightValue[6]-maxvalue[0]))*bit, (init_w+textw+cell_w*months.length)+10, cell_h*5+init_h, p);
				}

			}
		}
		// 画界线
		p.setARGB(255, 181, 224, 215);// 画蓝色
		p.setStrokeWidth(2);
		if(months.length<7){
			for (int i = 0; i < heightValue.length; i++) { // 画横线
				canvas.drawLine(init_w+textw, cell_h * i + init_h, (cell_w*6)+10 +init_w+textw, cell_h * i
						+ init_h, p);
		}
		}else{
			for (int i = 0; i < heightValue.length; i++) { // 画横线
				canvas.drawLine(init_w+textw, cell_h * i + init_h, months.length*cell_w+10 +init_w+textw, cell_h * i
						+ init_h, p);
			}
		}

		p.setARGB(255, 181, 224, 215);// 画蓝色
		if(months.length<7){
			for (int i = 0; i < 7; i++) { // 画竖线
				canvas.drawLine(init_w+textw + i * cell_w, init_h-10, init_w+textw + i
						* cell_w, cell_h * (heightValue.length - 1) + init_h, p);
			}
		}else {
			for (int i = 0; i < months.length+1; i++) { // 画竖线
				canvas.drawLine(init_w+textw + i * cell_w, init_h-10, init_w+textw + i
						* cell_w, cell_h * (heightValue.length - 1) + init_h, p);
			}
		}
		
		p.setARGB(255, 82, 82, 82);// 画灰色
		 for(int i=0;i<heightValue.length;i++){// 画纵轴刻度
			 // Rows go down while ticks go up, so row i shows heightValue[6-i] and the top line
			 // carries the largest tick.
			 canvas.drawText(heightValue[heightValue.length-i-1]+"kg", init_w, cell_h*i+init_h+2, p);
		 }
		p.setARGB(255, 60, 201, 194); // 画蓝色
		for (int i = 0; i < months.length; i++) {// 画圆点
			if (value != null) {
				canvas.drawCircle(init_w+textw + i * cell_w + cell_w / 2, value[i],
						10, p);
				int p1 = 1;
				// p1 is 1 when the weight text contains 'c', dropping one character from the
				// count; each counted character moves the label left by textw/8 pixels.
				if (valueText[i].indexOf('c') < 0) {
					p1 = 0;
				}
				int w;
				// Only a pinned over-range reading lies above init_h, so its label goes two-thirds
				// of a cell below the dot instead of a third above.
				if(value[i]<init_h){
					w=value[i]+cell_h*2/3;
				}
				else{
					w=value[i]-cell_h/3;
				}
				canvas.drawText(valueText[i], init_w+textw + i * cell_w + cell_w / 2 -(valueText[i].length()-p1)*textw/8+10, w, p);
			}
		}
		p.setARGB(255, 82, 82, 82);
		for(int i=0;i<months.length;i++){
			canvas.drawText(months[i]+"月", init_w + textw + i * cell_w + cell_w / 3, cell_h
					* (heightValue.length - 1) + init_h + cell_h / 2, p);
		}
		p.setARGB(255, 60, 201, 194); // 画蓝色
		// value and months come from the same list in initData, so their lengths match.
		for (int i = 0; i < months.length-1; i++) {
			if (value != null) {
				canvas.drawLine(init_w+textw + i * cell_w + cell_w / 2, value[i], init_w+textw + (i + 1)
						* cell_w + cell_w / 2, value[i + 1], p);
			}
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
	 * Keeps three quarters of h for the plot. With 480 and 800, this.h is 600, textw 60, cell_h
	 * 66, cell_w 60, init_w 30, init_h 40 and textsize 18; both divisions before Math.rint are
	 * integer.
	 */
	public void setW(int w,int h) {
		this.w = w;
		this.h = h*3/4;
		this.textw= w/8;//文本长度
		this.cell_h = (int)Math.rint(this.h/9);
		this.cell_w = (int)Math.rint((this.w-textw)/7);
		this.init_w = cell_w/2;
		this.init_h = cell_w*2/3;
		this.textsize = w*3/80;
	}
	public void initData(List<GrowthInfo.MyGrowth> mylist,List<GrowthInfo.NormalGrow> isolist, int w, int h) {
		this.setMylist(mylist);
		this.setW(w,h);
		minvalue = new int[isolist.size()];
		maxvalue = new int[isolist.size()];
		for(int i=0;i<minvalue.length;i++){
			minvalue[i]=(int)Math.rint(Double.parseDouble(isolist.get(i).getMinweight()));
			maxvalue[i]=(int)Math.rint(Double.parseDouble(isolist.get(i).getMaxweight()));
		}
		 // Ticks start one step below the first reference minimum, the step being a quarter of
		 // that range rounded up, so the maximum stays at or under tick 5. Minimum 3 and maximum 9
		 // give step 2 and ticks 1, 3, 5 up to 13.
		 heightValue = new int[7] ;// 纵轴刻度
			for (int i = 0; i < 7; i++) {
				heightcha = (int) Math.ceil((maxvalue[0] - minvalue[0])/4.0);		
					if(i<1){
						heightValue[i] = minvalue[i] - heightcha;
					}else{
						heightValue[i] = heightValue[i - 1] + heightcha;
					}
				
			}
			// Pixels per kg; cell_h/heightcha is integer division, so 66/2 gives 33.
			bit = (float)Math.rint(cell_h/heightcha);
		value = new int[mylist.size()];
		 valueText = new String[mylist.size()];
		for(int i=0;i<value.length;i++){
			
			// Readings above the top tick are pinned one kg above the top line; readings below the
			// bottom tick sit on the bottom line.
			if(Math.rint(Double.parseDouble(mylist.get(i).getWeight()))>heightValue[6])
			{
				value[i] =(int) (init_h-bit);
			}
			else if(Math.rint(Double.parseDouble(mylist.get(i).getWeight()))<heightValue[0])
			{
				value[i] = init_h + cell_h*6;
			}
			else
			{
				// In range, y is the kg below the top tick times bit plus init_h: weight 7 on the
				// 1 to 13 scale gives (13-7)*33+40=238, the row of the 7kg tick.
				value[i] =(int) ((int)(heightValue[6]-Math.rint(Double.parseDouble(mylist.get(i).getWeight())))*bit + init_h);
			}
			valueText[i] = mylist.get(i).getWeight();	
		}
	    months = new int[mylist.size()];
		for(int i=0;i<value.length;i++){
			// The month is the second number of the date, e.g. 11 in "2014/11/05".
			months[i]=Integer.parseInt(mylist.get(i).getIndate().split("\\D+")[1]);
		
		}
	}
}
