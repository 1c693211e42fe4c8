/*
 * Dialog with an edit field, a close button and an add button, built through its nested Builder.
 * The Builder stores click callbacks, and create inflates the layout, binds those callbacks to the
 * buttons and returns a new dialog. On add, the typed text is saved into the dialog's public text
 * field and the soft keyboard is hidden before the done callback runs, so the callback can read
 * text from the dialog it receives.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import net.fenrezo.wisdom.xuelewisdom.R;

//自定义Dialog并加入自定义view
public class UpLogDialog extends Dialog {
    public UpLogDialog(Context context) {
        super(context);
    }

    /**
     * Stays null until the add button is clicked; it is set just before doneListener runs.
     */
    public String text;//点击确定时保存AppCompatEditText中输入的值

    //构建器
    public static class Builder {
        //初始化Dialog中控件变量
        private Context context;
        private TextView btnClose;
        private TextView btnAdd;
        private AppCompatEditText mAppCompatEditText;

        //按钮回调
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener doneListener;


        public Builder(Context context) {
            this.context = context;

        }

        public UpLogDialog.Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public UpLogDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        //确定按钮回调
        public UpLogDialog.Builder setDone(DialogInterface.OnClickListener listener) {
            this.doneListener = listener;
            return this;
        }

        public UpLogDialog create() {
            // Each create builds a new dialog and rebinds the Builder's view fields to that
            // dialog's views.
            final UpLogDialog dialog = new UpLogDialog(context);
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_up_log, null);
            // Window features must be requested before content is set, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            btnClose = layout.findViewById(R.id.btn_close);
            btnAdd = layout.findViewById(R.id.btn_add);
            mAppCompatEditText = layout.findViewById(R.id.spinner_class_name);

            // The transparent window background lets the inflated layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//将此Dialog背景设置成透明的

            btnClose.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));

            btnAdd.setOnClickListener(v -> {
                // An empty field gives an empty string. Saving text before the callback means
                // doneListener sees the value typed at the moment of the click.
                dialog.text = mAppCompatEditText.getEditableText().toString();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                imm.hideSoftInputFromWindow(mAppCompatEditText.getWindowToken(), 0);
                doneListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            });
            return dialog;
        }
    }
}
