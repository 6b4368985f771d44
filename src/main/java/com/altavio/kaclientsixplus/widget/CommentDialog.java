/*
 * Bottom dialog for writing a comment. onCreate inflates the layout, opens the soft keyboard with
 * the window resizing around it, and wires the cancel and submit buttons. Submitting non-empty
 * text hides the keyboard, runs sendComment, dismisses the dialog, and then reports true to the
 * setBackStates listener passed to the constructor.
 */
package com.altavio.kaclientsixplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altavio.kaclientsixplus.R;
import com.altavio.kaclientsixplus.util.MyEditText;
import com.altavio.kaclientsixplus.util.MyUtils;

/**
 * 底部评论弹窗
 */
public class CommentDialog extends Dialog {

    private String id;
    private Context context;
    private setBackStates listener;
    private String url;
    private int type;

    private TextView cancel;
    private TextView comment;
    private MyEditText content;

    /**
     * 判断是否评论成功
     */
    public interface setBackStates {
        boolean isComment(boolean ispor);
    }

    /**
     * This constructor leaves context and listener null. The submit handler set up in onCreate
     * uses both, so only the five-argument constructor gives a working submit.
     */
    public CommentDialog(Context context) {
        super(context);
    }

    public CommentDialog(Context context, int themeResId, String id, int type,
                         setBackStates listener) {
        super(context, themeResId);
        this.context = context;
        this.id = id;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_comment);

        this.cancel = (TextView) this.findViewById(R.id.popwindow_comment_cancel);
        this.comment = (TextView) this.findViewById(R.id.popwindow_comment_comment);
        this.content = (MyEditText) findViewById(R.id.et_reviewContent);

        // 弹出软键盘并调整布局大小
        Window window = this.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only zero-length input is rejected; text made only of spaces passes.
                if (content.getText().toString().length() == 0) {
                    Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden before dismiss so it does not stay up after the
                    // dialog is gone. The listener is told last, after the dialog has closed, and
                    // its boolean return value is ignored.
                    MyUtils.hidKeyBoard(context);
                    sendComment();
                    dismiss();
                    listener.isComment(true);
                }
            }
        });
    }

    private void sendComment() {
    }
}
