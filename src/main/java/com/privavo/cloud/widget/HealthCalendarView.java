/*
 * Draws a swipeable month calendar whose days carry green, yellow or red marks, and lets the user
 * pick a day or change month. setViewMode chooses a MonthlyProvider; it supplies the Monthly shown
 * and, in mode 0, pushes loaded months back through a listener. Touch events set scrollOffset,
 * which onDraw uses to shift the current month and draw the neighbouring month beside it. On
 * release, scrollRunnable animates the offset back to rest or past a full width, and in the second
 * case steps the provider index and fetches the new month. Each change of month or selected day is
 * reported to the ResultCallback with the value for the selected key.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.HealthValue;
import com.privavo.cloud.models.Monthly;
import com.privavo.cloud.util.AppUtils;
import com.privavo.cloud.util.LogUtil;

import org.joda.time.DateTime;

/**
 * setViewMode must run before the first draw or touch, because onDraw, onTouchEvent and
 * drawCalendar all use dataSource directly.
 */
public class HealthCalendarView extends View {

    public static String TAG = HealthCalendarView.class.getSimpleName();
    /**
     * Height is derived from width at first draw, so an 800 px wide view becomes 700 px tall. The
     * top quarter holds the title and weekday rows; the other three quarters hold the day grid.
     */
    float heightRatio = 7.0f / 8.0f;

    /**
     * Sizes are in dp and are converted with AppUtils.dpToPx each time drawCalendar sets a text
     * size.
     */
    private int titleTextSize = 18;
    private int weekTextSize = 18;
    private int dayTextSize = 17;

    /**
     * Colours are ARGB with full alpha. Day marks test the month's greens, yellows and reds sets
     * in that order, so green wins when a day is in several.
     */
    int colorRed = 0xffff0000;
    int colorYellow = 0xffffb400;
    int colorGreen = 0xff62ad01;
    int colorSelected = 0xff159af3;
    int colorWhite = 0xffffffff;
    int colorBackground = 0xfff2f2f2;
    int colorGrid = 0xffdedede;
    int colorTitle = 0xff454545;
    int colorWeekday = 0xff999999;
    int colorDay = 0xff666666;
    int colorUnused = 0xffdddddd;


    Paint paint;
    /**
     * Both stay zero until the first onDraw, which uses the zero width as its cue to measure and
     * create paint and matrix.
     */
    int viewWidth, viewHeight;

    Matrix matrix;
    /**
     * Scale for the arrow bitmap. Its scaled height also sizes the day circles and shifts the text
     * rows, so it affects the whole layout.
     */
    float bitmapScale;

    /**
     * Touch-down position and time, used to tell a tap from a drag or a fling.
     */
    float downX, downY;
    long downTime = 0;
    /**
     * Horizontal shift of the current month in px. A positive value means it was dragged right
     * toward the previous month; a negative value means toward the next.
     */
    float scrollOffset;
    /**
     * While true, drawCalendar leaves out the arrows.
     */
    boolean scrolling = false;

    Handler handler = new Handler();
    ResultCallback dataChangedListener;
    /**
     * Each animation frame moves 0.3 of the width every 50 ms, so a full page takes about four
     * frames.
     */
    float scrollStepRatio = 0.3f;
    int scrollDelay = 50;

    //滑动方向, 0 不变, 1 左, 2 右
    int scrollDirection = 0;

    String[] weekNames = {"一", "二", "三", "四", "五", "六", "日"};


    /**
     * Set only by a tap on a selectable day.
     */
    public String selectedKey = null;
    public Monthly<HealthValue> monthlyData;
    public MonthlyProvider dataSource;

    /**
     * Settles a released drag. A directionless offset within half a width slides back to 0, while
     * a fling direction or a larger offset slides off the edge and changes month. With width 1000,
     * offset 400 goes to 100, then -200, which is clamped to 0. Offset 600 goes to 900, then 1200
     * > 1000, so the index drops by one.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any pending frame so only one chain of posts runs at a time.
            handler.removeCallbacks(scrollRunnable);

            if (scrollDirection == 0 && scrollOffset > 0 && scrollOffset <= viewWidth / 2) {
                scrollOffset -= viewWidth * scrollStepRatio;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    scrolling = false;
                } else
                    handler.postDelayed(scrollRunnable, scrollDelay);
            } else if (scrollDirection == 0 && scrollOffset < 0 && scrollOffset >= -viewWidth / 2) {
                scrollOffset += viewWidth * scrollStepRatio;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                    scrolling = false;
                } else
                    handler.postDelayed(scrollRunnable, scrollDelay);
            } else if ((scrollDirection == 2 || scrollOffset > viewWidth / 2) && scrollOffset <= viewWidth) {
                scrollOffset += viewWidth * scrollStepRatio;
                if (scrollOffset > viewWidth) {
                    scrollOffset = 0;
                    scrolling = false;

                    // A right swipe shows the previous month by lowering the index; the new month
                    // is fetched and reported.
                    dataSource.setIndex(dataSource.getIndex() - 1);
                    monthlyData = dataSource.getCurrent();
                    notifySelection();
                    scrollDirection = 0;

                } else
                    handler.postDelayed(scrollRunnable, scrollDelay);
            } else if ((scrollDirection == 1 || scrollOffset < -viewWidth / 2) && scrollOffset > -viewWidth) {
                scrollOffset -= viewWidth * scrollStepRatio;
                if (scrollOffset < -viewWidth) {
                    scrollOffset = 0;
                    scrolling = false;

                    // A left swipe raises the index toward 0, the current month.
                    dataSource.setIndex(dataSource.getIndex() + 1);
                    monthlyData = dataSource.getCurrent();
                    notifySelection();
                    scrollDirection = 0;

                } else
                    handler.postDelayed(scrollRunnable, scrollDelay);
            }
            // Redraws after every step, including the final reset to 0.
            postInvalidate();
        }
    };

    Bitmap decorBitmap, arrowBitmap;
    private final Context context;

    public HealthCalendarView(Context context) {
        super(context);
        this.context = context;
        // Both constructors decode these bitmaps. The arrow's size feeds layout, drawing and
        // hit-testing.
        decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.health_glucose_bottom);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.health_calendar_arrow);
    }

    public HealthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        decorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.health_glucose_bottom);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.health_calendar_arrow);
    }

    private int viewMode;

    /**
     * Mode 0 uses the glucose provider with a load listener; any other value uses the blood
     * pressure provider. The current month is then shown and reported at once.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        if (mode == 0) {
            dataSource = new GlucoseMonthlyProvider(context);
            dataSource.setListener(new MonthlyListener() {
                @Override
                public void onMonthlyLoaded(Monthly monthly) {
                    // Runs when the provider finishes loading a month: it replaces the shown data,
                    // reports the selection and redraws.
                    LogUtil.log(TAG, "loadDataComplete" + monthly.getYear() + monthly.getMonth());
                    monthlyData = monthly;
                    updateView();
                }
            });
        } else {
            // No load listener is set in this mode, so reloadData is the way to pull the
            // provider's current month again.
            dataSource = new BloodPressureMonthProvider(context);
        }

        dataSource.setCalendarView(this);
        monthlyData = dataSource.getCurrent();
        notifySelection();
    }

    /**
     * Fetches the provider's current month, then reports and redraws it.
     */
    public void reloadData() {
        monthlyData = dataSource.getCurrent();
        updateView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtil.log(TAG, "begin draw" + DateTime.now().toString("HH:mm:ss:SSS"));


        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = (int) (viewWidth * heightRatio);
            matrix = new Matrix();
            // An arrow wider than an eighth of the width is scaled so its width becomes an eighth
            // of the height. With width 800, height 700 and a 120 px arrow, the scale is 87.5 /
            // 120 ≈ 0.73.
            if (arrowBitmap.getWidth() > viewWidth / 8)
                bitmapScale = viewHeight / 8.0f / arrowBitmap.getWidth();
            else bitmapScale = 1;

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Writes the derived height into the layout params, which requests a new layout pass.
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = viewHeight;
            this.setLayoutParams(layoutParams);
        }

        canvas.drawColor(colorWhite);
        // Shifts the whole canvas so the current month follows the finger.
        canvas.translate(scrollOffset, 0);
        drawCalendar(canvas, monthlyData);
        // The loading overlay covers only the current month, and only while its values are null.
        drawLoading(canvas, monthlyData);

        // The neighbour is drawn one width beyond the current month: with offset -300 and width
        // 1000, the next month starts at x 700.
        if (scrollOffset < 0) {
            // preview next
            canvas.translate(viewWidth, 0);
            drawCalendar(canvas, dataSource.getNextEmpty());
        } else if (scrollOffset > 0) {
            // preview prev
            canvas.translate(-viewWidth, 0);
            drawCalendar(canvas, dataSource.getPrevEmpty());
        }

        LogUtil.log(TAG, "end draw" + DateTime.now().toString("HH:mm:ss:SSS"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch cancels any running settle animation and resets the drag state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(scrollRunnable);
            downTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
            scrolling = false;
            scrollDirection = 0;

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // A tap is shorter than 500 ms and moves under 20 px on each axis. The offset is
            // cleared before handleTap because the day hit boxes add scrollOffset.
            if (((System.currentTimeMillis() - downTime) < 500) && Math.abs(downX - event.getX()) < 20 && Math.abs(downY - event.getY()) < 20) {
                scrollOffset = 0;
                scrolling = false;
                postInvalidate();
                handleTap(event);
            } else if (scrollOffset != 0) {
                scrolling = true;
                // A quick release short of half a width counts as a fling: doubling the offset and
                // fixing the direction sends scrollRunnable off the edge. With width 1000, offset
                // -250 becomes -500, then -800, then -1100, and the index rises.
                if (System.currentTimeMillis() - downTime < 500 && Math.abs(scrollOffset) < viewWidth / 2) {
                    scrollOffset *= 2;
                    if (scrollOffset < 0) scrollDirection = 1;
                    else scrollDirection = 2;
                }
                handler.postDelayed(scrollRunnable, scrollDelay);
            } else {
                // A release with no offset only clears the scrolling state.
                scrolling = false;
                postInvalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Horizontal moves of 10 px or less are ignored, so a tap does not shift the view.
            if (Math.abs(downX - event.getX()) > 10) {
                scrollOffset = event.getX() - downX;

                // the current month cannot be swiped on to the next one
                if (dataSource.getIndex() == 0 && scrollOffset < 0)
                    scrollOffset = 0;
                else {
                    scrolling = true;
                    postInvalidate();
                }
            }
        }
        return true;
    }

    /**
     * Taps in the top eighth hit the arrows; all others hit days. An arrow tap sets an offset just
     * over half a width so scrollRunnable takes a month-change branch. With width 1000, 501 goes
     * to 801, then 1101, and the index drops.
     */
    public void handleTap(MotionEvent event) {
        if (event.getY() > 0 && event.getY() < viewHeight / 8) {
            //点击上一月
            if (event.getX() > 20 && event.getX() < arrowBitmap.getWidth() * bitmapScale + 60) {
                scrollOffset = viewWidth / 2 + 1;
                handler.post(scrollRunnable);
            }
            //点击下一月
            else if (dataSource.getIndex() < 0 &&
                    event.getX() > viewWidth - arrowBitmap.getWidth() * bitmapScale - 60 && event.getX() < viewWidth - 20) {
                // Reached only while the index is below 0. The negative offset drives the
                // next-month branch.
                scrollOffset = -viewWidth / 2 - 1;
                handler.post(scrollRunnable);
            }
        } else {
            //点击选择日期
            int targetDay = 0;
            // Repeats drawCalendar's row and column geometry but counts only up to getToday(), so
            // later days are never hit.
            for (int line = 0; line < monthlyData.getLines(); line++) {
                float centerY = viewHeight * 3 / 4 * (line + 0.5f) / monthlyData.getLines() + viewHeight / 4 + arrowBitmap.getHeight() * bitmapScale * 0.5f;
                int beginCol = (line == 0) ? monthlyData.getStart() - 1 : 0;
                for (int col = beginCol; col < 7 && targetDay < monthlyData.getToday(); col++, targetDay++) {
                    // Each hit box extends (viewWidth - 30) / 14 either side of the day's center.
                    // Vertically it runs from just above the circle to 5 px below the row center.
                    float day_centerX = 15.0f + (viewWidth - 30) * (col + 0.5f) / 7.0f;
                    if (event.getX() > day_centerX + scrollOffset - (viewWidth - 30) / 14 &&
                            event.getX() < day_centerX + scrollOffset + (viewWidth - 30) / 14 &&
                            event.getY() > centerY - arrowBitmap.getHeight() * bitmapScale - 8 &&
                            event.getY() < centerY + 5) {
                        // Tapping the already selected day, or a day that isCanSelect rejects,
                        // changes nothing.
                        if (monthlyData.getSelect() != targetDay + 1 && monthlyData.isCanSelect(targetDay + 1)) {
                            monthlyData.setSelect(targetDay + 1);
                            if (dataChangedListener != null && monthlyData.getValues() != null) {
                                String key = monthlyData.getCurSelectKey();
                                selectedKey = key;
                                dataChangedListener.onResult(monthlyData.getValues().get(key), key);
                            }
                            postInvalidate();
                        }
                        // Stops scanning this row once the tapped day is found.
                        break;
                    }
                }
            }
        }

    }

    public void updateView() {
        notifySelection();
        postInvalidate();
    }

    /**
     * Reports the value under the current selected key. It is skipped while there is no listener,
     * no month, or the values are still loading.
     */
    final void notifySelection() {
        if (dataChangedListener != null && monthlyData != null && monthlyData.getValues() != null) {
            String key = monthlyData.getCurSelectKey();
            dataChangedListener.onResult(monthlyData.getValues().get(key), key);
        }
    }

    /**
     * Draws one month at the canvas origin, so the caller's translate decides where it lands. The
     * colour and text size left in paint afterwards are reused by drawLoading.
     */
    public void drawCalendar(Canvas canvas, Monthly monthly) {
        paint.setColor(colorBackground);
        canvas.drawRect(0, 0, viewWidth, viewHeight / 4, paint);

        //draw arrows
        if (!scrolling) {
            matrix.setScale(bitmapScale, bitmapScale);
            matrix.postTranslate(40, (viewHeight / 8 - arrowBitmap.getHeight() * bitmapScale) / 2.0f);
            canvas.drawBitmap(arrowBitmap, matrix, paint);

            if (dataSource.getIndex() != 0) {
                // A negative x-scale mirrors the left arrow. Translating it to viewWidth - 40 puts
                // its right edge at that x.
                matrix.setScale(-bitmapScale, bitmapScale);
                matrix.postTranslate(viewWidth - 40, (viewHeight / 8 - arrowBitmap.getHeight() * bitmapScale) / 2.0f);
                canvas.drawBitmap(arrowBitmap, matrix, paint);
            }
        }

        //draw title
        paint.setColor(colorTitle);
        paint.setTextSize(AppUtils.dpToPx(titleTextSize));
        canvas.drawText(monthly.getYear() + "年" + monthly.getMonth() + "月", viewWidth / 2, (viewHeight / 8 + arrowBitmap.getHeight() * bitmapScale * 0.9f) / 2.0f, paint);

        //draw week
        paint.setColor(colorWeekday);
        paint.setTextSize(AppUtils.dpToPx(weekTextSize));
        // Seven labels, Monday first, one per column.
        for (int i = 0; i < weekNames.length; i++)
            canvas.drawText(weekNames[i], (viewWidth - 30) * (i + 0.6f) / 7.0f, (viewHeight * 3 / 8 + arrowBitmap.getHeight() * bitmapScale * 0.8f) / 2.0f, paint);

        //draw grids
        paint.setColor(colorGrid);

        // Lines go only between rows, so getLines() rows get getLines() - 1 lines. Integer
        // arithmetic rounds each y down.
        for (int i = 1; i < monthly.getLines(); i++) {
            int y = viewHeight * 3 / 4 * i / monthly.getLines() + viewHeight / 4;
            canvas.drawLine(0, y, viewWidth, y, paint);
        }


        //draw value
        paint.setTextSize(AppUtils.dpToPx(dayTextSize));

        // The day counter runs across rows. The first row starts at column getStart() - 1, so
        // getStart() is 1-based: with start 3 and width 730, day 1 sits at column 2, x = 15 + 700
        // * 2.5 / 7 = 265.
        for (int line = 0, day = 0; line < monthly.getLines(); line++) {
            float centerY = viewHeight * 3 / 4 * (line + 0.5f) / monthly.getLines() + viewHeight / 4 + arrowBitmap.getHeight() * bitmapScale * 0.5f;
            int beginCol = (line == 0) ? monthly.getStart() - 1 : 0;
            for (int col = beginCol; col < 7 && day < monthly.getDays(); col++, day++) {
                float day_centerX = 15.0f + (viewWidth - 30) * (col + 0.5f) / 7.0f;

                //draw selection
                if (monthly.getSelect() == day + 1) {
                    // The selected day gets a ring. The outer circle is 1.1 times the scaled arrow
                    // height, in the mark colour or blue if the day is unmarked. A white circle of
                    // 1.0 times follows, then the 0.9 times mark dot, which leaves a thin coloured
                    // ring with a white gap.
                    paint.setColor(colorSelected);
                    if (monthly.getGreens().contains(day + 1))
                        paint.setColor(colorGreen);
                    else if (monthly.getYellows().contains(day + 1)) {
                        paint.setColor(colorYellow);
                    } else if (monthly.getReds().contains(day + 1)) {
                        paint.setColor(colorRed);
                    }
                    canvas.drawCircle(day_centerX, centerY - arrowBitmap.getHeight() * bitmapScale / 2.0f - 2, getMaxRadius(), paint);
                    paint.setColor(colorWhite);
                    canvas.drawCircle(day_centerX, centerY - arrowBitmap.getHeight() * bitmapScale / 2.0f - 2, getMiddleRadius(), paint);
                }

                // Marked days get a filled dot with white numerals. Unmarked days use blue text
                // when selected and grey otherwise.
                if (monthly.getGreens().contains(day + 1)) {
                    paint.setColor(colorGreen);
                    canvas.drawCircle(day_centerX, centerY - arrowBitmap.getHeight() * bitmapScale / 2.0f - 2, getMinRadius(), paint);
                    paint.setColor(colorWhite);
                } else if (monthly.getYellows().contains(day + 1)) {
                    paint.setColor(colorYellow);
                    canvas.drawCircle(day_centerX, centerY - arrowBitmap.getHeight() * bitmapScale / 2.0f - 2, getMinRadius(), paint);
                    paint.setColor(colorWhite);
                } else if (monthly.getReds().contains(day + 1)) {
                    paint.setColor(colorRed);
                    canvas.drawCircle(day_centerX, centerY - arrowBitmap.getHeight() * bitmapScale / 2.0f - 2, getMinRadius(), paint);
                    paint.setColor(colorWhite);
                } else {
                    if (day == monthly.getSelect() - 1)
                        paint.setColor(colorSelected);
                    else
                        paint.setColor(colorDay);
                }
                // The number is drawn 2 dp above the row center.
                canvas.drawText("" + (day + 1), day_centerX, centerY - AppUtils.dpToPx(2), paint);
            }
        }

    }

    /**
     * The box is the measured message width plus 40 px wide and the paint's current text size plus
     * 20 px tall, centered on the view.
     */
    private void drawLoading(Canvas canvas, Monthly monthly) {
        if ((monthly.getValues()) == null) {
            int textWidth = (int) (paint.measureText("正在加载数据，请稍等……") + 40);
            int height = (int) (paint.getTextSize() + 20);

            paint.setColor(colorBackground);
            canvas.drawRoundRect(new RectF((viewWidth - textWidth) / 2, (viewHeight - height) / 2,
                            (textWidth + viewWidth) / 2, (viewHeight + height) / 2),
                    5, 5, paint);

            paint.setColor(colorGreen);
            canvas.drawText("正在加载数据，请稍等……", viewWidth / 2, (height + viewHeight) / 2 - 15, paint);
        }
    }

    /**
     * All three radii scale with the arrow's height, so a narrower view shrinks the day marks
     * along with the arrows.
     */
    private float getMaxRadius() {
        return arrowBitmap.getHeight() * bitmapScale * 1.1f;
    }

    private float getMiddleRadius() {
        return arrowBitmap.getHeight() * bitmapScale;
    }

    private float getMinRadius() {
        return arrowBitmap.getHeight() * bitmapScale * 0.9f;
    }

    /**
     * Forwards the key to the provider's markChanged; the view itself is not redrawn here.
     */
    public void setDataChanged(String key) {
        dataSource.markChanged(key);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnDataChangedListener(ResultCallback listener) {
        this.dataChangedListener = listener;
    }
}
