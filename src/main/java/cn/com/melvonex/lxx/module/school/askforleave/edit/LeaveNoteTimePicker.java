/*
 * A year, month, day and hour picker built from four WheelViews that reports the choice to a
 * dataSelectListener. A caller builds it with the one-argument constructor, which inflates the
 * layout and wires the listeners, then calls setDate to seed the fields and the wheels. The
 * wheels' endSelect callbacks update mYear, mMonth, mDay and mHour, and a year or month change
 * posts a message that rebuilds the day wheel for that month's length. Confirm turns the fields
 * into a string and a timestamp, while cancel only asks the listener to dismiss.
 */
package cn.com.melvonex.lxx.module.school.askforleave.edit;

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

/**
 * 请假条时间选择器（年、月、日、时）
 */
public class LeaveNoteTimePicker extends LinearLayout {


    /**
     * Year wheel index i stands for START_YEAR + i, e.g. index 2 is 2018, so the wheel holds 35
     * entries from 2016 to 2050.
     */
    private final int START_YEAR = 2016, END_YEAR = 2050;
    private static final int UPDATE_WHEEL = 0x112;
    private static final int UPDATE_UpdateDay_MSG = 0x113;

    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    private Calendar mCalendar;
    private int mYear;
    /**
     * Zero-based as in Calendar, so 0 is January; it is shown and reported as mMonth + 1.
     */
    private int mMonth;
    /**
     * One-based day of month, always kept at the day wheel index + 1.
     */
    private int mDay;
    private int mHour;

    /**
     * Cast from getContext, so the view must be created with an Activity context or init throws
     * ClassCastException.
     */
    private Activity mContext;

    //Day 选项默认值index
    private int mDefaultDayWhellIndex = 0;
    TextView picker_title;

    /**
     * This constructor does not call init, so a picker inflated from XML has no child views or
     * listeners until init is called explicitly.
     */
    public LeaveNoteTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaveNoteTimePicker(Context context) {
        this(context, null);
        init();
    }

    public void init() {
        mContext = (Activity) getContext();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.school_leave_editleavenote_time_picker, this);

        mWheelYear = (WheelView) findViewById(R.id.year);
        mWheelMonth = (WheelView) findViewById(R.id.month);
        mWheelDay = (WheelView) findViewById(R.id.day);
        mWheelHour = (WheelView) findViewById(R.id.hour);
        mCancelBtn = (TextView) findViewById(R.id.cancel);
        mConfirmBtn = (TextView) findViewById(R.id.confirm);
        //自定义的标题设置
        picker_title = (TextView) findViewById(R.id.picker_title);

        mWheelYear.setOnSelectListener(mYearListener);
        mWheelMonth.setOnSelectListener(mMonthListener);
        mWheelDay.setOnSelectListener(mDayListener);
        mWheelHour.setOnSelectListener(mHourListener);

        //点击确定按钮
        mConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // mCalendar is created in setDate, so setDate must run before confirm is tapped.
                // The time picked is the whole hour, as the label shows it.
                mCalendar.set(Calendar.YEAR, mYear);
                mCalendar.set(Calendar.MONTH, mMonth);
                mCalendar.set(Calendar.DAY_OF_MONTH, mDay);
                mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);

                // Example: mYear 2024, mMonth 2, mDay 5 and mHour 9 give "2024-3-5 9:00", without
                // zero padding, plus the matching millis in the default time zone.
                if (dataSelectListener != null)
                    dataSelectListener.getSelectDate(mYear + "-" + (mMonth + 1)
                            + "-" + (mDay) + " " + mHour + ":00", mCalendar.getTimeInMillis());
            }
        });

        //点击取消按钮
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataSelectListener != null)
                    dataSelectListener.dismiss();
            }
        });

    }

    //根据当前年月修改日的数目
    private void updateDay(int Month) {
        // A fresh local Calendar is used, so the mCalendar that confirm writes into is left
        // untouched.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, mYear);
        //先设为1日，避免月底切换月份时日期溢出到下个月
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.MONTH, Month);
        //获取该年该月的最大天数
        int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        mWheelDay.resetData(getDayData(maxDay));

        if (mDay > maxDay) {
            //如果原日期大于最大天数，将选项设置为默认的第一项
            mWheelDay.setDefault(mDefaultDayWhellIndex);
            mDay = mDefaultDayWhellIndex + 1;

        } else {
            //否则设置成当前日期
            mWheelDay.setDefault(mDay - 1);
        }
    }

    public void setTitle(String title) {
        picker_title.setText(title);
    }

    /**
     * 设置选择的日期
     *
     * @param date 时间戳
     */
    public void setDate(long date) {
        mCalendar = Calendar.getInstance(Locale.CHINA);
        mCalendar.setTimeInMillis(date);

        // The fields are read before the wheels are filled, and the day wheel is sized from this
        // date's own month.
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);

        // The data is set first, and the selected positions are applied later through mHandler, on
        // a later pass of the thread's message loop after the new data is in place.
        mWheelYear.setData(getYearData());
        mWheelMonth.setData(getMonthData());
        mWheelDay.setData(getDayData(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mWheelHour.setData(getHourData());

        //通过Handler更新wheel选中项
        mHandler.sendEmptyMessage(UPDATE_WHEEL);

    }

    //将各wheel设置为当前选中的日期
    private void updateWheel() {
        // Maps the fields to indexes: year minus START_YEAR, month as is, day minus one and hour
        // as is; e.g. 2024-03-05 at 9 o'clock gives 8, 2, 4 and 9.
        mWheelYear.setDefault(mYear - START_YEAR);
        mWheelMonth.setDefault(mMonth);
        mWheelDay.setDefault(mDay - 1);
        mWheelHour.setDefault(mHour);
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the view, normally the UI thread, and wheel updates run as messages posted there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_WHEEL:
                    updateWheel();
                    break;

                case UPDATE_UpdateDay_MSG:
                    //修改天数选择
                    updateDay(mMonth);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One label per year, suffixed with 年, in the same order as the index mapping used by
     * updateWheel and mYearListener.
     */
    private ArrayList<String> getYearData() {
        ArrayList<String> mYearData = new ArrayList<String>();
        for (int cnt = START_YEAR; cnt <= END_YEAR; cnt++) {
            mYearData.add(cnt + "年");
        }
        return mYearData;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> mMonthData = new ArrayList<String>();
        for (int cnt = 1; cnt <= 12; cnt++) {
            mMonthData.add(cnt + "月");
        }
        return mMonthData;
    }

    private ArrayList<String> getDayData(int endDay) {
        ArrayList<String> mDayData = new ArrayList<String>();
        for (int cnt = 1; cnt <= endDay; cnt++) {
            mDayData.add(cnt + "日");
        }
        return mDayData;
    }

    /**
     * 小时选择
     *
     * @return 0-23时的选项
     */
    private ArrayList<String> getHourData() {
        // The 24 labels start at 0, so the wheel index equals the hour of day.
        ArrayList<String> mHourData = new ArrayList<String>();
        for (int cnt = 0; cnt < 24; cnt++) {
            mHourData.add(cnt + "时");
        }
        return mHourData;
    }

    private WheelView.OnSelectListener mYearListener = new WheelView.OnSelectListener() {

        @Override
        public void selecting(int id, String text) {
        }

        @Override
        public void endSelect(int id, String text) {
            // Only endSelect updates state; selecting is ignored, so values change when the wheel
            // stops rather than while it scrolls.
            mYear = START_YEAR + id;
            mHandler.sendEmptyMessage(UPDATE_UpdateDay_MSG);
        }
    };

    private WheelView.OnSelectListener mMonthListener = new WheelView.OnSelectListener() {


        @Override
        public void selecting(int id, String text) {

        }

        @Override
        public void endSelect(int id, String text) {

            mMonth = id;

            //修改天数选择
            mHandler.sendEmptyMessage(UPDATE_UpdateDay_MSG);

        }
    };

    private WheelView.OnSelectListener mDayListener = new WheelView.OnSelectListener() {

        @Override
        public void selecting(int id, String text) {
        }

        @Override
        public void endSelect(int id, String text) {
            // The day wheel index is zero-based, so index 0 is day 1.
            mDay = id + 1;
        }
    };


    private WheelView.OnSelectListener mHourListener = new WheelView.OnSelectListener() {
        @Override
        public void selecting(int day, String text) {

        }

        @Override
        public void endSelect(int id, String text) {
            mHour = id;
        }
    };


    /**
     * Null until setDataSelectListener is called; both buttons check for null, so a tap before
     * then only updates mCalendar on confirm and does nothing on cancel.
     */
    private dataSelectListener dataSelectListener;

    public void setDataSelectListener(cn.com.melvonex.lxx.module.school.askforleave.edit.LeaveNoteTimePicker.dataSelectListener dataSelectListener) {
        this.dataSelectListener = dataSelectListener;
    }


    /**
     * 给外部提供的Listener
     *
     */
    public interface dataSelectListener {
        /**
         * 当选择完毕调用该接口
         *
         * @param data 选择的时间（字符串）
         * @param date 选择的时间（时间戳）
         */
        void getSelectDate(String data, long date);

        /**
         * 当点击取消调用该接口
         */
        void dismiss();
    }
}
