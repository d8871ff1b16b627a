/*
 * Base activity whose onCreate sets the subclass's layout, binds its ButterKnife views and then
 * calls initViews, so bound fields are ready inside initViews.
 */
package com.sydetor.instadownload.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        initViews();
    }

    public abstract int getLayoutResId();

    public abstract void initViews();
}
