/*
 * Two flags drive the button: ready, set by the caller through isButtonReady, and counting, which
 * is true from a click until the 60 s timer ends or stopCountDown runs. The button is enabled and
 * blue only when ready is true and counting is false. A ready change that arrives during a
 * countdown is stored and applied when the countdown stops.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The "get code" button: usable once the phone number is valid; a click starts a 60 s countdown
 * and asks the listener for a code.
 */
public class CountDownButton extends Button {

    private static final long COUNT_DOWN_MS = 60 * 1000;
    private static final String DEFAULT_TEXT = "获取验证码";

    private ButtonClickLister buttonClickLister;
    private CountDownTimer timer;
    private boolean ready;
    private boolean counting;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(DEFAULT_TEXT);
        isButtonReady(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are checked here too, so a click can never start a second timer over a
                // running one.
                if (ready && !counting) {
                    startCountDown();
                    if (buttonClickLister != null) {
                        buttonClickLister.getConfirm();
                    }
                }
            }
        });
    }

    public void setButtonClickLister(ButtonClickLister buttonClickLister) {
        this.buttonClickLister = buttonClickLister;
    }

    /**
     * Marks whether the phone number is valid; while a countdown runs the button stays disabled.
     */
    public void isButtonReady(boolean ready) {
        this.ready = ready;
        if (!counting) {
            setEnabled(ready);
            setTextColor(ready ? Color.parseColor("#37aeff") : Color.parseColor("#999999"));
        }
    }

    private void startCountDown() {
        counting = true;
        setEnabled(false);
        setTextColor(Color.parseColor("#999999"));
        timer = new CountDownTimer(COUNT_DOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds, truncated: 59,400 ms left shows "59s".
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        };
        timer.start();
    }

    /**
     * Clears counting before isButtonReady(ready), so the stored ready value takes effect now.
     * Callers can also use this method to end a countdown early.
     */
    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        counting = false;
        setText(DEFAULT_TEXT);
        isButtonReady(ready);
    }

    public interface ButtonClickLister {
        void getConfirm();
    }
}
