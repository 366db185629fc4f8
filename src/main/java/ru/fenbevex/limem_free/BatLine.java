/*
 * Custom View that draws a thin battery bar inside a 10-pixel strip. update sets the level and
 * charger state, and each setter calls invalidate so onDraw repaints. The fill is split into ten
 * segments, each colored by getColor from its index, with a marker drawn at the fill edge.
 */
package ru.fenbevex.limem_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatLine extends View{

	Paint paint = new Paint();
	private int value = -1, charger = 0;
	private float sector = 0;
	private int delimiter = 0, number = 0, height = 2, end = 0, width = 100, posit;
	private boolean separator = true, pos = false, black = false;

	public BatLine(Context context) {
		super(context);
	}

	public BatLine(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Takes the offered width but fixes the height at 10 pixels; the bar, height pixels thick,
	 * sits at the top or the bottom of that strip.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, 10);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(pos){posit = 10 - height;} else {posit = 0;}
		// Values above 100, and -1, draw as a full bar.
		if (value > 100 || value==-1) value = 100;
		// The fill is (width-2)/100 pixels per percent. Example: width 482 and value 57 give
		// 273.6, delimiter 48 and number 5, so five full segments reach 240 and a sixth color
		// fills 240 to 273.6.
		sector = (float) ((canvas.getWidth()-2) / 100.);
		sector = sector * value;
		width = canvas.getWidth();
		delimiter = canvas.getWidth()/10;
		number = (int) (sector / delimiter);

		// Charger states 1 and 2 paint a grey track across the whole width under the fill.
		switch(charger) {
			case 1:
				paint.setAlpha(66);
				paint.setColor(0xAAC0C0C0);
				canvas.drawRect(0, posit, width, height+posit, paint);
				break;
			case 2:
				paint.setAlpha(66);
				paint.setColor(0xAAC0C0C0);
				canvas.drawRect(0, posit, width, height+posit, paint);
				break;
		}

		paint.setColor(0xFFFF47CA);
		canvas.drawRect(sector, posit, sector+2, height+posit, paint);

		// Levels up to 3 paint the whole width red; levels 4 to 10 use the first segment color for
		// one plain fill.
		if (value <= 3) {
			paint.setColor(Color.RED);
			sector = canvas.getWidth();
			canvas.drawRect(0, posit, sector, height+posit, paint);
		}
		if (value > 3 && value < 11) {
			paint.setColor(getColor(0));
			canvas.drawRect(0, posit, sector, height+posit, paint);
		}
		if (value > 10) {
			for (int i=0; i < number; i++) {
				paint.setColor(getColor(i));
				canvas.drawRect(delimiter*i, posit, delimiter*i+delimiter, height+posit, paint);
				end = delimiter*i + delimiter;
			}
			paint.setColor(getColor(number));
			canvas.drawRect(end, posit, sector, height+posit, paint);
			// With separator off, a tick mark is drawn at each tenth up to the fill, and the fifth
			// uses a different color.
			if(!separator) {
				for (int i=1; i <= 9; i++) {
					if(sector < delimiter*i) break;
					if (i!= 5) {
						paint.setColor(Color.BLACK);
					} else {
						paint.setColor(0xFF3333CC);
					}
					canvas.drawRect(delimiter*i, posit, delimiter*i+2, height+posit, paint);
				}
			}
			if(black){
				paint.setColor(0x99000000);
				if(pos){
					canvas.drawRect(0, 10-height, width, 10, paint);
				} else {
					canvas.drawRect(0, 0, width, height, paint);
				}
			}
		}
	}

	private int getColor(int number){
		switch(number) {
			case 0:
				number = 0xFFCC0E00;
				break;
			case 1:
				number = 0xFFCC4200;
				break;
			case 2:
				number = 0xFFCC7500;
				break;
			case 3:
				number = 0xFFCC9E00;
				break;
			case 4:
				number = 0xFFCCC200;
				break;
			case 5:
				number = 0xFFC4CC00;
				break;
			case 6:
				number = 0xFFA5CC00;
				break;
			case 7:
				number = 0xFF86CC00;
				break;
			case 8:
				number = 0xFF65CC00;
				break;
			case 9:
				number = 0xFF1ACC00;
				break;
		}
		return number;
	}

	public void setSeparator(boolean state) {
		separator = state;
		invalidate();
	}

	public void setBlack(boolean state) {
		black = state;
		invalidate();
	}

	public void setPos(boolean state) {
		pos = state;
		invalidate();
	}

	public void update(int newValue, int newCharger) {
		value = newValue;
		charger = newCharger;
		invalidate();
	}
	
	public void setHeight(int height) {
		this.height = height;
		invalidate();
	}

}
