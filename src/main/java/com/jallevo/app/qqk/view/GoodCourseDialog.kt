/*
 * Shows a dialog that lists recommended courses. initView wires the close button, attaches a
 * vertical list backed by GoodCourseAdapter, and asks PackageRepository for recommendations for
 * the current user. The callback replaces the adapter's rows with the returned list. Tapping a row
 * closes this dialog and opens OrderInfoDialog for that course, telling it whether the course
 * includes a book.
 */
package com.jallevo.app.qqk.view

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.course.RecommendResult
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.live.OrderInfoDialog
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

class GoodCourseDialog : BaseFragmentDialog(){

    companion object {

        const val TAG = "GoodCourseDialog"

        fun newInstance(): GoodCourseDialog {
            return GoodCourseDialog()
        }
    }

    /**
     * Assigned in initView before the repository request and the click listener are set up,
     * because both of them read it.
     */
    private lateinit var adapter: GoodCourseAdapter

    override fun initView(layout: View) {
        layout.findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            dismiss()
        }
        layout.findViewById<RecyclerView>(ViewIds.rcy_course_dialog).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = GoodCourseAdapter()
        val recycler = layout.findViewById<RecyclerView>(ViewIds.rcy_course_dialog)
        recycler.adapter = adapter
        val userId = UserManager.getUserId()
        // The request arguments are passed through unchanged. Each time the callback runs,
        // setNewData replaces any rows already shown instead of appending to them.
        PackageRepository.getRecommendList("100", userId, "1"){
            courseRecommendResult ->
            adapter.setNewData(courseRecommendResult.list)
        }
        adapter.setOnItemClickListener { _, view, position ->
            dismiss()
            val item = adapter.getItem(position)
            // Any bookFlag other than exactly "0" counts as including a book.
            val ifHaveBook = if (item!!.bookFlag == "0")
                false
            else
                true
            // The order dialog receives the course id, title and raw price string, and is shown on
            // the hosting activity's fragment manager under the tag "OrderInfoDialog".
            OrderInfoDialog.factory.newInstance(item.id,item.title,item.price,ifHaveBook).show(activity?.supportFragmentManager,"OrderInfoDialog")
        }
    }

    override fun getDialogLayoutID(): Int = R.layout.dialog_confirm_order

    /**
     * Binds each RecommendResult into an item_welfare_layout row. All per-row formatting happens
     * in convert.
     */
    class GoodCourseAdapter: BaseQuickAdapter<RecommendResult,BaseViewHolder>(R.layout.item_welfare_layout) {
        override fun convert(helper: BaseViewHolder, item: RecommendResult) {
            helper.setText(R.id.tv_welfare_title, item.title)
            // The start and end times are converted to Int before formatting, then joined with a
            // hyphen after the course-start label.
            helper.setText(R.id.tv_time,"开课："+Toaster.formatDate(item.startTime.toInt())+"-"+Toaster.formatDate(item.endTime.toInt()))
            // The book and video tags follow the same rule: a flag of exactly "0" hides the label,
            // and any other value shows it with fixed text.
            if (item.bookFlag == "0"){
                helper.setVisible(R.id.tv_book_tag,false)
            }else{
                helper.setVisible(R.id.tv_book_tag,true)
                helper.setText(R.id.tv_book_tag,"含教材")
            }
            if (item.videoFlag == "0"){
                helper.setVisible(R.id.tv_video_tag,false)
            }else{
                helper.setVisible(R.id.tv_video_tag,true)
                helper.setText(R.id.tv_video_tag,"含录播")
            }
            val buyCountText = item.buyCount +"人已购买"
            val buyCountSpan = SpannableString(buyCountText)
            //购买人数部分单独着色并放大
            buyCountSpan.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 0, buyCountText.indexOf("人"), 0)
            // For example, buyCount "25" gives "25人已购买", where indexOf("人") is 2. Characters 0 to
            // 2 get orange and a 40-pixel absolute size, and characters 2 to 7 get the gray set on
            // the next line.
            buyCountSpan.setSpan(android.text.style.AbsoluteSizeSpan(40), 0, buyCountText.indexOf("人"), 0)
            buyCountSpan.setSpan(ForegroundColorSpan(Color.parseColor("#FF3F3F3F")), buyCountText.indexOf("人"), buyCountText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            helper.setText(R.id.tv_person_num,buyCountSpan)
            // Free is detected by exact string match, so prices such as "0" or "0.0" fall into the
            // paid branch.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_type,"免费")
                helper.setTextColor(R.id.tv_type,Color.parseColor("#00B956"))
            }else{
                val spannableString = SpannableStringBuilder("¥"+Toaster.formatPrice(item.price))
                // Only the currency sign, index 0 to 1, is drawn at 60% of the text size.
                spannableString.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_type,spannableString)
                helper.setTextColor(R.id.tv_type,Color.parseColor("#FF5900"))
            }
            // The placeholder drawable shows while the cover image loads.
            Glide.with(mContext).load(item.imageUrl).apply(RequestOptions().placeholder(R.drawable.welfare_activity_default)).into(helper.getView<ImageView>(R.id.iv_icon))
        }

    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }




}
