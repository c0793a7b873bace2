/*
 * Compound view that inflates a comment bar and, when its hint area is tapped, opens a
 * CommentDialog. The dialog is created once, on the first tap, from the activity, id and tag
 * passed to setData. setData must therefore be called before that tap, and later calls do not
 * change an already built dialog. getCommentDialog lets the host reach that dialog, for example to
 * pass image results back to it. It returns null until the first tap.
 */
package com.zendeza.app.customer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.ui.forum.MessageDetailActivity;

public class CommentView extends RelativeLayout implements View.OnClickListener {
    private View hintAction;
    private View btnAction;
    public int dataId;
    public int tag;
    public Activity context;
    public MessageDetailActivity parent;
    private CommentDialog commentDialog;

    public CommentView(Context context) {
        super(context);
        this.init(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view as parent, so the returned view is this layout itself.
        View view = inflater.inflate(R.layout.parenting_layout_comment, this);
        hintAction = view.findViewById(R.id.hint_action);
        btnAction = view.findViewById(R.id.btn_action);
        hintAction.setOnClickListener(this);
        // Both views report to onClick, which acts only on the hint area's id.
        btnAction.setOnClickListener(this);
    }

    public void setData(Activity context, int id, int tag) {
        this.context = context;
        this.dataId  = id;
        this.tag     = tag;
    }

    public CommentDialog getCommentDialog() {
        return commentDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hint_action) {
            if (commentDialog == null) {
                // Lazy creation uses the values from setData. If setData has not run, the dialog
                // gets a null activity, id 0 and tag 0.
                commentDialog = new CommentDialog(context, dataId, tag);
            }
            commentDialog.show(null, null, null);
        }
    }
}
