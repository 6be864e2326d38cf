/*
 * Draws a red disc sized to the view's width with a white centred label, and draws nothing when
 * the text is empty. The setters store the text and shrink the text size until it fits. Before the
 * first onDraw, viewSize is 0 and the Paint does not exist, so fitting is left to that first draw.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privavo.cloud.util.StringUtils;

public class NewTextView extends View {
	Paint paint;
	int viewSize;
	float textSize = 30;
	String text = "3";
	
	public NewTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(int num){
		// Zero clears the text, so the badge disappears on the next draw.
		if(num == 0){
			text = null;
			postInvalidate();
		}else{
			text = "" + num;
			if(viewSize > 0){
				// Fitting starts at the full width and steps down by 0.1 until the text is within
				// 0.5 px of two thirds of the width; e.g. a 60 px view aims for about 40 px of
				// text.
				float characterMargin = 2.0f * viewSize / 3;
				textSize = viewSize;
				paint.setTextSize(textSize);
				while(paint.measureText(text) - characterMargin > 0.5){
					textSize -= 0.1f;
					paint.setTextSize(textSize);
				}
			}
			postInvalidate();
		}
	}
	
	public void setText(String t){
		text = t;
		if(viewSize > 0 && text != null){
			float characterMargin = 2.0f * viewSize / 3;
			textSize = viewSize;
			paint.setTextSize(textSize);
			while(paint.measureText(text) - characterMargin > 0.5){
				textSize -= 0.1f;
				paint.setTextSize(textSize);
			}
		}
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(viewSize == 0){
			viewSize = this.getWidth();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			if(!StringUtils.isEmpty(text)){
				float characterMargin = 2.0f * viewSize / 3;
				textSize = viewSize;
				paint.setTextSize(textSize);
				while(paint.measureText(text) - characterMargin > 0.5){
					textSize -= 0.1f;
					paint.setTextSize(textSize);
				}
			}
		}
		if(!StringUtils.isEmpty(text)){
			paint.setColor(0xFFFF0000);
			canvas.drawCircle(viewSize/2, viewSize / 2, viewSize / 2, paint);
			paint.setColor(0xFFFFFFFF);
			// The baseline is moved 3/8 of the text size below the centre so the glyphs sit near
			// the middle of the disc.
			canvas.drawText(text, viewSize/2, viewSize / 2 + 3.0f * textSize / 8.0f, paint);
		}
	}
}
