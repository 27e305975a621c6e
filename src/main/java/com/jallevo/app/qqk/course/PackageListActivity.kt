/*
 * Shows the packages tied to a purchased product. onCreate reads the title, product id and pay
 * time from the launching Intent, then initView sets up the toolbar and a vertical list with an
 * empty view. Each onStart reloads the list from PackageRepository. Tapping a row opens
 * PackageDetailActivity with that row's id.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_package_list.*

/**
 * 套餐列表
 */
class PackageListActivity : BaseActivity() {

    // Intent extra keys shared with callers; PID is also reused to pass a row id to the detail
    // screen.
    companion object {
        const val TITLE = "title"
        const val PID = "product_id"
        const val PAYTIME = "pay_updatetime"
    }

    private var title: String? = ""//标题
    private var productId: String? = ""//我买过的课id
    private var payTime: String? = ""//我买课时间
    private lateinit var packageAdapter : PackageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_list)

        // getStringExtra returns null for an absent key, and productId and payTime are later
        // unwrapped with !!, so callers must supply PID and PAYTIME.
        title = intent.getStringExtra(TITLE)
        productId = intent.getStringExtra(PID)
        payTime = intent.getStringExtra(PAYTIME)

        initView()
    }

    private fun initView(){
        toolbar_back.setOnClickListener {
            finish()
        }

        toolbar_title.text = title

        recy_list.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false)
        packageAdapter = PackageAdapter()
        recy_list.adapter = packageAdapter
        packageAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))

        packageAdapter.setOnItemClickListener { _, _, position ->
            val detailIntent = Intent(this, PackageDetailActivity::class.java)
            detailIntent.putExtra(PID, packageAdapter.data[position].id)
            startActivity(detailIntent)
        }
    }

    // Fetching here rather than in onCreate reloads the list whenever the screen becomes visible
    // again, such as after returning from the detail screen.
    override fun onStart() {
        super.onStart()
        getPackageList()
    }

    private fun getPackageList(){
        PackageRepository.getPackages(productId!!, payTime!!){p ->
            packageAdapter.setNewData(p)
        }
    }

    class PackageAdapter : BaseQuickAdapter<PackageListResponse, BaseViewHolder>(R.layout.item_package_list){
        override fun convert(helper: BaseViewHolder, item: PackageListResponse) {
            item.apply {
                helper.setText(R.id.tv_package_title, title.trim())

                // Builds one line: the label, the start and end dates joined by "-", then the
                // lesson count in parentheses.
                var strData = "授课周期："
                strData += "${AppToastUtil.formatDate(startWeek.toInt())}-"
                strData += "${AppToastUtil.formatDate(endWeek.toInt())}"
                strData += "共($lessonCount)课时"
                helper.setText(R.id.tv_date, strData)

                helper.setText(R.id.tv_time, "有效期剩余：${AppToastUtil.formatDaysLeft(validDays.toInt())}")
            }
        }
    }
}
