/*
 * A centered loading dialog. createDialog applies the progress-dialog style and layout. Each
 * window-focus change starts the frame animation set as the image view's background. setMessage
 * updates the message view in that layout.
 */
package com.cyrero.movebond.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.R;

public class CustomProgressDialog2 extends CustomDialog {

    private Context context= null;

    public CustomProgressDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog2(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog2 createDialog(Context context){
        // Goes through the two-argument constructor, which leaves the context field null.
        CustomProgressDialog2 dialog = new CustomProgressDialog2(context,R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog2);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        // Runs on focus loss as well as gain, so the animation is started again each time.
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView2);
        // Returns when the layout has not been set.
        if (imageView == null){
            return;
        }
        // The image view's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    /**
     * The title is ignored; this only returns this dialog.
     */
    public CustomProgressDialog2 setTitile(String strTitle){
        return this;
    }

    public CustomProgressDialog2 setMessage(String strMessage){
        // Before setContentView the view is not found and the message is silently dropped.
        TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg2);

        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }

        return this;
    }
}
