/*
 * Shows a dialog-style activity with a title, two content lines and up to two buttons, all passed
 * as intent extras by show, and reports the user's choice through the result code. The first
 * button returns 1, the second returns 2, and a touch outside the dialog area returns 0. Each case
 * finishes the activity and hands back the intent it was started with.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

public class DialogActivity extends Activity implements View.OnClickListener {

    private Intent intent;
    private Button btn_1, btn_2;
    private TextView title, content1,content2;
    private LinearLayout layout;
    private String t0, t1, t2,c1,c2;
    private int b1, b2;

    /**
     * b1 and b2 set each button's look: 0 hides the button, -1 shows it with its layout
     * background, and any other value is used as a background drawable resource id. t1 and t2 are
     * the button texts.
     */
    public static void show(Activity activity, int code, String t0,String c1,String c2, String t1, int b1, String t2, int b2) {
        Intent intent = new Intent();
        intent.putExtra("t0", t0);
        intent.putExtra("c1", c1);
        intent.putExtra("c2", c2);
        intent.putExtra("t1", t1);
        intent.putExtra("b1", b1);
        intent.putExtra("t2", t2);
        intent.putExtra("b2", b2);
        intent.setClass(activity, DialogActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dialog);

        intent = getIntent();
        t0 = intent.getStringExtra("t0");
        c1 = intent.getStringExtra("c1");
        c2 = intent.getStringExtra("c2");
        t1 = intent.getStringExtra("t1");
        b1 = intent.getIntExtra("b1", 0);
        t2 = intent.getStringExtra("t2");
        b2 = intent.getIntExtra("b2", 0);
        btn_1 = (Button) findViewById(R.id.btn_1);
        btn_2 = (Button) findViewById(R.id.btn_2);
        title = (TextView) findViewById(R.id.title);
        content1 = (TextView) findViewById(R.id.text1);
        content2 = (TextView) findViewById(R.id.text2);
        // Example: b1 = -1 keeps the default background and sets the text t1. b1 = 0, which is
        // also the default when the extra is missing, hides btn_1.
        if (b1 != 0) {
            if (b1 != -1) {
                btn_1.setBackgroundResource(b1);
            }
            btn_1.setText(t1);
        } else {
            btn_1.setVisibility(View.GONE);
        }
        if (b2 != 0) {
            if (b2 != -1) {
                btn_2.setBackgroundResource(b2);
            }
            btn_2.setText(t2);
        } else {
            btn_2.setVisibility(View.GONE);
        }
        // t0, c1 and c2 are dereferenced, so callers pass an empty string, not null, to hide the
        // matching view.
        if (t0.equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(t0);
        }

        if (c1.equals("")) {
            content1.setVisibility(View.GONE);
        } else {
            content1.setText(c1);
        }

        if (c2.equals("")) {
            content2.setVisibility(View.GONE);
        } else {
            content2.setText(c2);
        }
        layout = (LinearLayout) findViewById(R.id.pop_layout);

        layout.setOnClickListener(new View.OnClickListener() { //拦截对话框区域内的点击，避免对话框关闭
            @Override
            public void onClick(View v) {
            }
        });


        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { //点击对话框以外区域--对话框消失
        // Activity.onTouchEvent only receives touches that no view consumed. pop_layout's click
        // listener consumes those inside the dialog, so only touches outside it reach here.
        DialogActivity.this.setResult(0, intent);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_1:
                // Result codes are plain numbers. Code 0 equals RESULT_CANCELED, which the caller
                // also gets when the back key closes the activity without a setResult call, so
                // these two cases look the same to the caller.
                DialogActivity.this.setResult(1, intent);
                finish();
                break;

            case R.id.btn_2:
                DialogActivity.this.setResult(2, intent);
                finish();
                break;
            default:
                break;

        }
    }
}
