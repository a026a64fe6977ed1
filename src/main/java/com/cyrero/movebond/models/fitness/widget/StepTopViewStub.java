/*
 * A compound view that inflates a fixed layout with an icon, a count text and a tag name, and
 * fills the icon and name from XML attributes. Only the two-argument constructor reads those
 * attributes, and it does so before init applies them; the other constructors leave the image id
 * at 0 and the name null.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;

public class StepTopViewStub extends LinearLayout {

    private ImageView mImageView;

    private TextView mCountTextView;

    private TextView mTagNameTextView;

    private int mImageID;

    private String mTagName;

    private String mCount;

    public String getmCount() {
        return mCount;
    }

    /**
     * Stores the count and shows it at once. It relies on mCountTextView, which init finds in
     * every constructor.
     */
    public void setmCount(String mCount) {
        this.mCount = mCount;
        this.mCountTextView.setText(mCount);
    }

    public StepTopViewStub(Context context) {
        super(context);
        init(context);
    }

    public StepTopViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepTopViewStub);
        // Attributes are read by index: 0 is the icon resource, defaulting to ic_km, and 1 is the
        // tag name.
        mImageID = a.getResourceId(0, R.drawable.ic_km);
        mTagName = a.getString(1);
        a.recycle();
        init(context);
    }

    public StepTopViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_fitness_top_sub, this);
        mImageView = (ImageView) findViewById(R.id.stub_iv);
        mCountTextView = (TextView) findViewById(R.id.stub_count_tv);
        mTagNameTextView = (TextView) findViewById(R.id.stub_name_tv);
        mImageView.setImageResource(mImageID);
        mTagNameTextView.setText(mTagName);
    }

}
