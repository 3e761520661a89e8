package com.ixroto.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 应用中 AppCompat 界面的基类。
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
