package com.cyrero.movebond.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

public class CustomProgressDialog2 extends CustomDialog {

    private Context context= null;
    /**
     * Holds the most recently created dialog. The instance methods below act on this static, not
     * on this.
     */
    private static CustomProgressDialog2 customProgressDialog = null;

    public CustomProgressDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog2(Context context, int theme) {
        // This constructor leaves context null.
        super(context, theme);
    }

    public static CustomProgressDialog2 createDialog(Context context){
        customProgressDialog = new CustomProgressDialog2(context,R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.customprogressdialog2);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        // Returns when createDialog has never run.
        if (customProgressDialog == null){
            return;
        }

        ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.loadingImageView2);
        // The layout's image background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    /**
     * The title is ignored; this only returns the shared dialog.
     */
    public CustomProgressDialog2 setTitile(String strTitle){
        return customProgressDialog;
    }

    public CustomProgressDialog2 setMessage(String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg2);

        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
