package com.jallevo.app.qqk.app

import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R

/**
 * 描述：主界面，承载各个主页面
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
