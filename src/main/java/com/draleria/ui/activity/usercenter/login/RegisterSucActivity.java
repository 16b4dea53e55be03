/*
 * Shows a registration-success screen that counts down and then closes itself with RESULT_OK.
 * onCreate queues a first tick with what 0 right away. handleMessage lowers secondsLeft, shows it,
 * and queues itself again every second until the count reaches zero. At zero it leaves through
 * onBackPressed, the same exit the back key and the close button use. onDestroy drops any queued
 * tick, so none runs once the screen is gone.
 */
package com.draleria.ui.activity.usercenter.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;

public class RegisterSucActivity extends BaseActivity implements Handler.Callback {

    private Handler handler = null;

    /**
     * Lowered before it is shown, so the first tick, which runs without delay, already displays
     * 2秒.
     */
    private int secondsLeft = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_suc);
        handler = new Handler(this);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued tick, so a delayed message cannot reach handleMessage and call
        // onBackPressed after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The back key, the close button and the end of the countdown all hand RESULT_OK to the
        // caller.
        setResult(RESULT_OK);
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                secondsLeft--;
                findTextView(R.id.txt_second).setText(secondsLeft + "秒");
                // Trace: 3→2 shows 2秒 and waits 1000 ms, 2→1 shows 1秒 and waits again, then 1→0
                // shows 0秒 and closes, so the screen stays about two seconds.
                if (secondsLeft > 0) {
                    handler.sendEmptyMessageDelayed(0, 1000L);
                } else {
                    handler.removeCallbacksAndMessages(null);
                    onBackPressed();
                }
                break;
        }
        return false;
    }
}
