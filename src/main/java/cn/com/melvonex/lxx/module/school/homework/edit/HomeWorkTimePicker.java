/*
 * A wheel-based date-time picker with year, month, day, hour and minute wheels. It reports the
 * chosen moment as a zero-padded "yyyy-MM-dd HH:mm" string plus epoch milliseconds. Wheel
 * listeners copy each settled index into mYear, mMonth, mDay, mHour and mMin, and a year or month
 * change posts a message so updateDay resizes the day wheel. setDate must run before confirm is
 * pressed: it creates mCalendar, fills all five wheels and posts a message that moves them to the
 * given time. The owning screen gets confirm and cancel through dataSelectListener.
 */
package cn.com.melvonex.lxx.module.school.homework.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.ui.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HomeWorkTimePicker extends LinearLayout {
    /**
     * Message codes handled by mHandler; its switch uses the same numbers as literals.
     */
    private static final int UPDATE_UpdateDay_MSG = 275;
    private static final int UPDATE_WHEEL = 274;
    private dataSelectListener dataSelectListener;
    private Calendar mCalendar;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private Activity mContext;
    private int mDay;
    private int mDefaultDayWhellIndex = 0;
    private int mHour;
    /**
     * Runs wheel updates on the looper of the thread that built the view, after the posting
     * callback has returned rather than inside it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 274:
                    HomeWorkTimePicker.this.updateWheel();
                    return;
                case 275:
                    HomeWorkTimePicker.this.updateDay(HomeWorkTimePicker.this.mMonth);
                    return;
                default:
                    return;
            }
        }
    };
    private int mMin;
    private int mMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private WheelView mWheelMin;
    private WheelView mWheelMonth;
    private WheelView mWheelYear;
    private int mYear;
    /**
     * The year wheel lists START_YEAR through END_YEAR inclusive, so a year's wheel index is that
     * year minus START_YEAR.
     */
    private final int END_YEAR = 2050;
    private final int START_YEAR = 2016;
    private WheelView.OnSelectListener mDayListener = new WheelView.OnSelectListener() {
        public void endSelect(int day, String text) {
            // Day indexes start at 0 and days at 1, so index 0 is the 1st.
            HomeWorkTimePicker.this.mDay = day + 1;
        }

        public void selecting(int day, String text) {
        }
    };
    /**
     * The hour and minute wheels start at 0, so the index is the value itself.
     */
    private WheelView.OnSelectListener mHourListener = new WheelView.OnSelectListener() {
        public void endSelect(int hour, String text) {
            HomeWorkTimePicker.this.mHour = hour;
        }

        public void selecting(int day, String text) {
        }
    };
    private WheelView.OnSelectListener mMinListener = new WheelView.OnSelectListener() {
        public void endSelect(int min, String text) {
            HomeWorkTimePicker.this.mMin = min;
        }

        public void selecting(int id, String text) {
        }
    };
    /**
     * The month index 0-11 is kept as it is, matching Calendar's 0-based MONTH field, while the
     * label shows index plus one. A new month can change the day count, so the day wheel is
     * rebuilt.
     */
    private WheelView.OnSelectListener mMonthListener = new WheelView.OnSelectListener() {
        public void endSelect(int month, String text) {
            HomeWorkTimePicker.this.mMonth = month;
            HomeWorkTimePicker.this.mHandler.sendEmptyMessage(HomeWorkTimePicker.UPDATE_UpdateDay_MSG);
        }

        public void selecting(int id, String text) {
        }
    };
    private WheelView.OnSelectListener mYearListener = new WheelView.OnSelectListener() {
        public void endSelect(int year, String text) {
            // Example: index 3 gives START_YEAR + 3. The year decides February's length, hence the
            // day update.
            HomeWorkTimePicker.this.mYear = year + HomeWorkTimePicker.this.START_YEAR;
            HomeWorkTimePicker.this.mHandler.sendEmptyMessage(HomeWorkTimePicker.UPDATE_UpdateDay_MSG);
        }

        public void selecting(int id, String text) {
        }
    };
    private TextView picker_title;

    /**
     * dismiss is called from the cancel button, and getSelectDate from confirm with the formatted
     * text and epoch milliseconds.
     */
    public interface dataSelectListener {
        void dismiss();

        void getSelectDate(String date, long timeInMillis);
    }

    /**
     * This constructor does not call init, so a picker inflated from XML needs init called before
     * use; the one-argument constructor calls it itself.
     */
    public HomeWorkTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeWorkTimePicker(Context context) {
        this(context, null);
        init();
    }

    public void init() {
        // The context must be an Activity, or this cast throws.
        this.mContext = (Activity) getContext();
        LayoutInflater.from(this.mContext).inflate(R.layout.school_homework_edithomework_time_picker, this);
        this.mWheelYear = (WheelView) findViewById(R.id.year);
        this.mWheelMin = (WheelView) findViewById(R.id.min);
        this.mWheelMonth = (WheelView) findViewById(R.id.month);
        this.mWheelDay = (WheelView) findViewById(R.id.day);
        this.mWheelHour = (WheelView) findViewById(R.id.hour);
        this.mCancelBtn = (TextView) findViewById(R.id.cancel);
        this.mConfirmBtn = (TextView) findViewById(R.id.confirm);
        this.picker_title = (TextView) findViewById(R.id.picker_title);
        this.mWheelYear.setOnSelectListener(this.mYearListener);
        this.mWheelMin.setOnSelectListener(this.mMinListener);
        this.mWheelMonth.setOnSelectListener(this.mMonthListener);
        this.mWheelDay.setOnSelectListener(this.mDayListener);
        this.mWheelHour.setOnSelectListener(this.mHourListener);
        this.mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fields 1, 2, 5, 11 and 12 are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY
                // and MINUTE. Seconds and milliseconds keep whatever setDate loaded.
                HomeWorkTimePicker.this.mCalendar.set(1, HomeWorkTimePicker.this.mYear);
                HomeWorkTimePicker.this.mCalendar.set(2, HomeWorkTimePicker.this.mMonth);
                HomeWorkTimePicker.this.mCalendar.set(5, HomeWorkTimePicker.this.mDay);
                HomeWorkTimePicker.this.mCalendar.set(11, HomeWorkTimePicker.this.mHour);
                HomeWorkTimePicker.this.mCalendar.set(12, HomeWorkTimePicker.this.mMin);
                if (HomeWorkTimePicker.this.dataSelectListener != null) {
                    // Each part is padded to two digits: month index 2 becomes "03", day 5 "05",
                    // hour 9 "09", minute 7 "07".
                    String str_month = (HomeWorkTimePicker.this.mMonth + 1) + "";
                    if (HomeWorkTimePicker.this.mMonth + 1 < 10) {
                        str_month = "0" + str_month;
                    }
                    String str_day = HomeWorkTimePicker.this.mDay + "";
                    if (HomeWorkTimePicker.this.mDay < 10) {
                        str_day = "0" + str_day;
                    }
                    String str_hour = HomeWorkTimePicker.this.mHour + "";
                    if (HomeWorkTimePicker.this.mHour < 10) {
                        str_hour = "0" + str_hour;
                    }
                    String str_min = HomeWorkTimePicker.this.mMin + "";
                    if (HomeWorkTimePicker.this.mMin < 10) {
                        str_min = "0" + str_min;
                    }
                    HomeWorkTimePicker.this.dataSelectListener.getSelectDate(HomeWorkTimePicker.this.mYear + "-" + str_month + "-" + str_day + " " + str_hour + ":" + str_min, HomeWorkTimePicker.this.mCalendar.getTimeInMillis());
                }
            }
        });
        this.mCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Called without a null check, so setDataSelectListener must have been called
                // before cancel is tapped.
                HomeWorkTimePicker.this.dataSelectListener.dismiss();
            }
        });
    }

    /**
     * Rebuilds the day wheel for mYear and the given 0-based month, keeping mDay when it still
     * fits and otherwise falling back to the first day. Example: with day 31 chosen, month index 3
     * (April) gives a maximum of 30, so the wheel resets to index 0 and mDay becomes 1.
     */
    private void updateDay(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, this.mYear);
        // start from the 1st so that switching the month cannot roll over into the next one
        calendar.set(5, 1);
        calendar.set(2, month);
        // Field 5 is DAY_OF_MONTH, and its actual maximum is the month's length, for example 29
        // for February in a leap year.
        int maxDay = calendar.getActualMaximum(5);
        this.mWheelDay.resetData(getDayData(maxDay));
        if (this.mDay > maxDay) {
            this.mWheelDay.setDefault(this.mDefaultDayWhellIndex);
            this.mDay = this.mDefaultDayWhellIndex + 1;
            return;
        }
        this.mWheelDay.setDefault(this.mDay - 1);
    }

    public void setTitle(String title) {
        this.picker_title.setText(title);
    }

    /**
     * Expects a year between START_YEAR and END_YEAR, since updateWheel uses mYear minus
     * START_YEAR as the year wheel index. The calendar kept here is the one confirm later writes
     * into.
     */
    public void setDate(long date) {
        this.mCalendar = Calendar.getInstance(Locale.CHINA);
        this.mCalendar.setTimeInMillis(date);
        this.mYear = this.mCalendar.get(1);
        this.mMonth = this.mCalendar.get(2);
        this.mDay = this.mCalendar.get(5);
        this.mHour = this.mCalendar.get(11);
        this.mMin = this.mCalendar.get(12);
        this.mWheelYear.setData(getYearData());
        this.mWheelMonth.setData(getMonthData());
        // The day wheel is sized to the loaded month's real length rather than a fixed 31.
        this.mWheelDay.setData(getDayData(this.mCalendar.getActualMaximum(5)));
        this.mWheelHour.setData(getHourData());
        this.mWheelMin.setData(getMinData());
        // Positioning is posted instead of done here; the handler then calls updateWheel.
        this.mHandler.sendEmptyMessage(UPDATE_WHEEL);
    }

    /**
     * Maps fields back to wheel indexes: the year is offset by START_YEAR and the day shifted down
     * by one, while month, hour and minute are used directly.
     */
    private void updateWheel() {
        this.mWheelYear.setDefault(this.mYear - this.START_YEAR);
        this.mWheelMonth.setDefault(this.mMonth);
        this.mWheelDay.setDefault(this.mDay - 1);
        this.mWheelHour.setDefault(this.mHour);
        this.mWheelMin.setDefault(this.mMin);
    }

    /**
     * Gives 35 labels, one per year from START_YEAR to END_YEAR.
     */
    private ArrayList<String> getYearData() {
        ArrayList<String> date = new ArrayList<>();
        for (int i = this.START_YEAR; i <= this.END_YEAR; i++) {
            date.add(i + "年");
        }
        return date;
    }

    /**
     * Labels run from 1 to 12 while wheel indexes run from 0 to 11.
     */
    private ArrayList<String> getMonthData() {
        ArrayList<String> date = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            date.add(i + "月");
        }
        return date;
    }

    private ArrayList<String> getDayData(int total) {
        ArrayList<String> date = new ArrayList<>();
        for (int i = 1; i <= total; i++) {
            date.add(i + "日");
        }
        return date;
    }

    /**
     * Hour labels 0-23 and minute labels 0-59 start at 0, so each label equals its index.
     */
    private ArrayList<String> getHourData() {
        ArrayList<String> date = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            date.add(i + "时");
        }
        return date;
    }

    private ArrayList<String> getMinData() {
        ArrayList<String> date = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            date.add(i + "分");
        }
        return date;
    }

    public void setDataSelectListener(dataSelectListener dataSelectListener) {
        this.dataSelectListener = dataSelectListener;
    }
}
