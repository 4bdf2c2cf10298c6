package com.example.elecarsandroid;

import android.support.v4.app.FragmentActivity;

/** *聊天页面的基类：子类可在super.onCreate之前setContentView，此处不设置窗口和布局** */
public class ChatBaseActivity extends FragmentActivity {
}
