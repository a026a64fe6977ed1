/*
 * Shows the password reset screen. initView inflates fragment_resetpwd and keeps its title view,
 * and initListener then makes a tap on that title pop the activity's fragment back stack,
 * returning to the previous fragment.
 */
package com.cyrero.movebond.models.fragment;

import android.view.View;

import com.cyrero.movebond.R;

public class PasswordResetFragment extends BaseFragments {
    private static final String TAG = "PasswordResetFragment";
    private View backTitle;

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Popping the back stack removes the top entry, so the user returns to whatever was
            // shown before this fragment was added.
            PasswordResetFragment.this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(this.mContext, R.layout.fragment_resetpwd, null);
        this.backTitle = view.findViewById(R.id.title);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        // Depends on initView having run first, because backTitle is only assigned there.
        this.backTitle.setOnClickListener(new BackClickListener());
    }
}
