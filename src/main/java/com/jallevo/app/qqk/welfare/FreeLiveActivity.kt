/*
 * Shows the public live courses in a paged vertical list backed by a BaseQuickAdapter. onStart
 * resets the shared `page` field to 1 and requests that page. The load-more listener increments
 * `page` and requests the next one. The repository callback either replaces the rows when the
 * request was for page 1, or appends them and settles the load-more state for later pages. Tapping
 * a row opens CourseDetailActivity with that row's id as "courseId". The nested adapter binds each
 * PackageResult to a row: title, date range, a two-styled follower count, a free label and an
 * image.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PackageResult
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R

class FreeLiveActivity : BaseActivity() {
     private lateinit var freeAdapter: FreeAdapter

     override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          setContentView(R.layout.activity_free_live)
          initView()
     }

     private fun initView() {
          findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
               finish()
          }
          findViewById<TextView>(R.id.toolbar_title).text = "免费直播课"
          findViewById<RecyclerView>(R.id.free_recy).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
          freeAdapter = FreeAdapter()
          findViewById<RecyclerView>(R.id.free_recy).adapter = freeAdapter
          // Shown in place of rows while the adapter's data list is empty.
          freeAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)
          freeAdapter.setOnItemClickListener { _, _, position ->
               startActivity(Intent(this, CourseDetailActivity::class.java).apply {

                    // The click position indexes the adapter's data list directly.
                    putExtra("courseId", freeAdapter.data[position].id)
               })
          }
          // `page` is incremented before the request, so after page 1 the next call asks for 2.
          // onStart later sets it back to 1.
          freeAdapter.setOnLoadMoreListener({
              page++
               getLiveList(page)
          }, findViewById<RecyclerView>(R.id.free_recy))
     }

     /**
      * Initialised when the object is constructed, so it is already 1 before onCreate attaches the
      * load-more listener.
      */
     private var page = 1

     /**
      * The list is requested again each time the screen becomes visible, using the current page
      * number, which starts over at 1.
      */
     override fun onStart() {
          super.onStart()
          page = 1
          getLiveList(page)
     }

     private fun getLiveList(pageNumber: Int) {
          // The server sends ten per page; the first-page check below depends on it.
          ExerciseRepository.PackageRepository.getPublicLiveCourses("$pageNumber") {
               // Page 1 replaces the whole list, so onStart running again does not duplicate rows.
               if (pageNumber == 1) {
                    freeAdapter.setNewData(it.data)
                    // Load-more stays disabled when the first page's rows do not fill the visible
                    // list, so a short list never triggers the listener.
                    freeAdapter.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.free_recy))
               } else {
                    // An empty later page ends paging. A non-empty one is appended, and
                    // loadMoreComplete lets the next scroll request more.
                    if (it.data.size == 0) {
                         freeAdapter.loadMoreEnd()

                    } else {
                         freeAdapter.addData(it.data)
                         freeAdapter.loadMoreComplete()
                    }
               }

          }

     }

     /**
      * Each PackageResult is bound into an item_welfare_layout row, and the outer activity
      * supplies the click and load-more handling.
      */
     class FreeAdapter() : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout) {
          override fun convert(helper: BaseViewHolder, item: PackageResult) {
               helper.setText(R.id.tv_welfare_title, item.title)
               helper.setText(R.id.tv_time, "开课：" + AppToastUtil.formatDate(item.startTime.toInt()) + "-" + AppToastUtil.formatDate(item.endTime.toInt()))
               val content = item.buyNum + "人关注"
               // The split point is the first "人". For a buyNum of "25" the text is "25人关注",
               // indexOf gives 2, and characters 0 to 2 ("25") are orange at size 40. The rest,
               // from "人" to the end, is dark gray.
               val spanString = SpannableString(content)
               //文字变橙色
               spanString.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 0, content.indexOf("人"), 0)

               //文字大小
               spanString.setSpan(AbsoluteSizeSpan(40), 0, content.indexOf("人"), 0)

               //文字颜色
               spanString.setSpan(ForegroundColorSpan(Color.parseColor("#FF3F3F3F")), content.indexOf("人"), content.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
               helper.setText(R.id.tv_person_num, spanString)
               // Only the exact price string "0.00" counts as free; any other price clears the label
               // a recycled row may still show.
               if (item.price == "0.00") {
                    helper.setText(R.id.tv_type, "免费")
                    // The green colour is set only in the free branch. In the other branch the
                    // text is blanked, so its colour does not show.
                    helper.setTextColor(R.id.tv_type, Color.parseColor("#00B956"))
               } else {
                    helper.setText(R.id.tv_type, "")
               }
               // The image view, the course image URL and the welfare_activity_default drawable
               // are passed to ImageLoader.
               ImageLoader.load(helper.getView(R.id.iv_icon), item.imageUrl, R.drawable.welfare_activity_default)

          }
     }


}
