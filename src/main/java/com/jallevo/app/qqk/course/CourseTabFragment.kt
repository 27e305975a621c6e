/*
 * A fragment that shows a paged list of course packages for one package type, filtered by two
 * dropdowns (a package-type list on the left and a sort order on the right) that share one popup
 * window and one ListView. initView wires the list, builds the popup and starts the first load.
 * getPackageData sends one of three requests chosen by packageType; page 1 replaces the list and
 * reloads the left options, and later pages append or end load-more. The fields packageType,
 * pageNum, orderBy and gradeId hold the current query, and every popup selection or setType call
 * changes them and reloads from page 1. isLeft records which dropdown the shared ListView and
 * dismiss handler are serving.
 */
package com.jallevo.app.qqk.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.CustomPopuWindow
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.fragment_course_tab.*

class CourseTabFragment : Fragment() {
    // Chooses the request branch in getPackageData: 0 and 1 have their own branches, and any other
    // value takes the third. It comes from the "type" argument in initView or from setType.
    private var packageType: Int = 0
    private lateinit var courseTabAdapter: CourseTabAdapter
    // One-based page of the latest request: load-more increments it, while popup selections and
    // setType put it back to 1.
    private var pageNum: Int = 1
    // Sort key sent with every request; only the right dropdown changes it, by mapping the chosen
    // label to "default", "price", "buy_num" or "book".
    private var orderBy: String = "default"
    // Grade filter taken from the chosen left-dropdown entry and sent with every later request
    // until setType clears it.
    private var gradeId: String = ""
    // Filled asynchronously by getCustomService; the customer-service click opens WebActivity with
    // whatever value is held at that moment.
    private var consultUrl: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Popup content inflated once in createPopupWindow; it and the lateinit fields below must be
    // set there before any click, callback or resetState uses them.
    private lateinit var layoutView: View
    private lateinit var popupWindow: CustomPopuWindow
    private lateinit var lvadapter: LeftAdapter
    private lateinit var orderAdapter: OrderByAdapter
    // Sort labels for the right dropdown; the popup click maps them to orderBy by exact text, so
    // each label must match a branch of that when.
    private val rightList = arrayListOf("默认排序", "价格排序", "购买人数", "赠送教材")
    // Set when a dropdown opens. It decides which adapter the shared ListView holds, which adapter
    // takes the click and which label the dismiss handler rewrites.
    private var isLeft: Boolean = true
    // Labels restored on dismiss. They change only on an item click, so closing the popup without
    // choosing puts the previous label back.
    private var lastLeft = "全部套餐"
    private var lastRight = "默认排序"

    // createPopupWindow must run before getPackageData, because the fetch callbacks write into
    // lvadapter, which is created there.
    @SuppressLint("InflateParams")
    private fun initView() {
        course_all_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        courseTabAdapter = CourseTabAdapter()
        course_all_recycler.adapter = courseTabAdapter
        courseTabAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null))
        createPopupWindow()
        ll_left.setOnClickListener {
            isLeft = true
            // Left and right share pop_lv_one, so the adapter is swapped in each time its dropdown
            // opens.
            var lv = layoutView.findViewById<ListView>(com.jallevo.app.qqk.R.id.pop_lv_one)
            lv.adapter = lvadapter
            popupWindow.showAsDropDown(it)
            iv_left_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }
        ll_right.setOnClickListener {
            isLeft = false
            var lv = layoutView.findViewById<ListView>(com.jallevo.app.qqk.R.id.pop_lv_one)
            lv.adapter = orderAdapter
            // The sort options are reloaded from a copy of rightList on every open; the selected
            // text survives because it is kept separately.
            orderAdapter.setData(rightList.toMutableList())
            popupWindow.showAsDropDown(it)
            iv_right_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }

        // The position indexes the adapter's current data, so it always refers to the package list
        // from the most recent load.
        courseTabAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            intent.putExtra("courseId", courseTabAdapter.data[position].id)
            startActivity(intent)
        }

        // The page is incremented before the request so it asks for the next page with the filters
        // already in force.
        courseTabAdapter.setOnLoadMoreListener({
            pageNum++
            getPackageData(orderBy, pageNum.toString(), packageType, gradeId)
        }, course_all_recycler)
        ll_customer_service.setOnClickListener {
            WebActivity.start(activity!!, consultUrl)
        }
        Log.e(TAG, "------onViewCreated------>")
        // The first load uses the "type" argument, defaulting to 0, with default order, page 1 and
        // no grade filter.
        if (isAdded) {
            packageType = arguments!!.getInt("type", 0)
            getPackageData(type = packageType)
        }
        getCustomService()
    }

    // Switching type resets paging, both labels, the sort and the grade, so later pages follow this
    // default first page.
    fun setType(type: Int) {
        packageType = type
        pageNum = 1
        orderBy = "default"
        gradeId = ""
        resetState()
        getPackageData(type = packageType)
    }

    // Puts both on-screen labels and the remembered labels back to their defaults and clears both
    // adapters' checkmarks. orderBy and gradeId are not touched here; setType resets them itself.
    private fun resetState() {
        tv_right_screen.text = "默认排序"
        tv_left_screen.text = "全部套餐"
        lastLeft = "全部套餐"
        lastRight = "默认排序"
        lvadapter.removeSelectState()
        orderAdapter.removeSelectState()
    }

    private fun getCustomService() {
        // The result arrives in a callback, so consultUrl stays empty until the request returns.
        ExerciseRepository.Client.getPublicInfo {
            consultUrl = it.consultUrl
        }
    }


    // Parameters are passed explicitly rather than read from fields; the defaults request the
    // first unfiltered page. All three branches handle results the same way and differ only in the
    // request and the package-type code.
    private fun getPackageData(order: String = "default", page: String = "1", type: Int = 0, gradeId: String = "") {
        if (type == 0) {//优惠套餐
            PackageRepository.fetchPackageListByCode("9", order, page, "0", gradeId, UserManager.getUserId()) {
                Log.e(TAG, "-------优惠套餐------->${it.data}")
                // Page 1 replaces the list, and disableLoadMoreIfNotFullPage switches load-more
                // off when the first page does not fill the RecyclerView. On a later page, for
                // example page 3, an empty result calls loadMoreEnd and any other result is
                // appended with loadMoreComplete.
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.data.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.data.size==0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.data.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            // Filter options are fetched only with the first page, so paging does not rebuild the
            // dropdown. Every filter change resets to page 1, so the options reload then as well.
            if (page == "1") {
                PackageRepository.fetchPackageTypes(UserManager.getUserId(), "1") {
                    lvadapter.setData(it)
                }
            }
        } else if (type == 1) {//精品单班
            PackageRepository.fetchPackageList("1", order, page, "0", "0", gradeId, UserManager.getUserId()) {
                Log.e(TAG, "-------精品单班------->${it.data}")
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.data.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.data.size==0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.data.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            if (page == "1") {
                PackageRepository.fetchPackageTypes(UserManager.getUserId(), "0") {
                    lvadapter.setData(it)
                }
            }
        } else {
            PackageRepository.fetchPackageList("1", order, page, "0", "1", gradeId, UserManager.getUserId()) {
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.data.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.data.size==0) {
                        courseTabAdapter.loadMoreEnd()
                    } else {
                        courseTabAdapter.addData(it.data.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            if (page == "1") {
                PackageRepository.fetchPackageTypes(UserManager.getUserId(), "0") {
                    lvadapter.setData(it)
                }
            }
        }
    }

    // Builds the popup, both dropdown adapters and the shared item-click and dismiss handlers.
    private fun createPopupWindow() {
        layoutView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_one_lv, null)
        popupWindow = CustomPopuWindow(layoutView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.PopupWindowAnimation
        //设置PopupWindow可获得焦点
        popupWindow.isFocusable = true
        //设置PopupWindow可点击屏幕其他地方关闭并返回键关闭
        popupWindow.isOutsideTouchable = true
        //这个没设置背景会导致 setOutsideTouchable 失效
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        // Both adapters are created once and kept, so their selected text persists between
        // openings and data reloads.
        lvadapter = LeftAdapter(activity!!)
        orderAdapter = OrderByAdapter(activity!!)
        var lv = layoutView.findViewById<ListView>(com.jallevo.app.qqk.R.id.pop_lv_one)
        // One ListView serves both dropdowns; the position belongs to the adapter currently
        // attached, chosen by isLeft.
        lv.setOnItemClickListener { adapterView, _, position, _ ->
            if (isLeft) lvadapter.setSelectedPosition(position) else orderAdapter.setSelectedPosition(position)
            // Any selection changes the query, so results must start again from the first page
            // that replaces the list.
            if (pageNum != 1) {
                pageNum = 1
            }
            if (isLeft) {
                lastLeft = lvadapter.getSelectedText()
                // Position 0 is the "全部套餐" entry that LeftAdapter.setData prepends; other
                // positions map to the fetched types offset by one.
                var packageTypeResponse = lvadapter.getItem(position) as PackageTypeResponse
                gradeId = packageTypeResponse.gradeId
            } else {
                lastRight = orderAdapter.getSelectedText()
                // A label that matches no branch leaves orderBy unchanged.
                when (lastRight) {
                    "价格排序" -> orderBy = "price"
                    "购买人数" -> orderBy = "buy_num"
                    "赠送教材" -> orderBy = "book"
                    "默认排序" -> orderBy = "default"
                }
            }
            popupWindow.dismiss()
            // Both filters are sent together, so a left choice keeps the current sort and a sort
            // choice keeps the current grade.
            getPackageData(orderBy, pageNum.toString(), packageType, gradeId)
        }
        layoutView.findViewById<View>(com.jallevo.app.qqk.R.id.view_back).setOnClickListener { popupWindow.dismiss() }
        // Both arrows and both label colours are reset whatever was open, but only the label on
        // the side that was open gets its text rewritten.
        popupWindow.setOnDismissListener {
            iv_left_arrow.setImageResource(R.mipmap.pop_down_arrow)
            iv_right_arrow.setImageResource(R.mipmap.pop_down_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            if (isLeft) {
                tv_left_screen.text = lastLeft
            } else {
                tv_right_screen.text = lastRight
            }
        }
    }

    companion object {
        const val TAG = "CourseTabFragment"
    }

    // Left dropdown rows. The selection is tracked by name rather than position, so a checkmark
    // survives setData reloads when the same name comes back, and rows sharing that name would all
    // show it.
    class LeftAdapter(val mContext: FragmentActivity) : BaseAdapter() {
        private val list: ArrayList<PackageTypeResponse> = ArrayList()
        private var selectedText = ""

        /**
         * Standard convertView reuse, with the holder stored in the view's tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            lateinit var holder: ViewHolder
            val result: View
            if (convertView == null) {
                result = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                holder = ViewHolder(result)
                result.tag = holder
            } else {
                result = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.tv_condition.text = list[position].name
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are set from
            // its minimum size first.
            val drawable = mContext.resources.getDrawable(R.mipmap.pop_selected)
            if (selectedText == list[position].name) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                holder.tv_condition.setCompoundDrawables(null, null, drawable, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                holder.tv_condition.setCompoundDrawables(null, null, null, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return result
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * The all-packages entry is always first, so count is data.size + 1.
         */
        fun setData(data: List<PackageTypeResponse>) {
            list.clear()
            list.add(PackageTypeResponse("", "", "全部套餐"))
            list.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Only the name is stored; callers redraw by opening the list again or through
         * notifyDataSetChanged in setData or removeSelectState.
         */
        fun setSelectedPosition(position: Int) {
            if (position < count) {
                selectedText = list[position].name
            }
        }

        fun getSelectedText() = selectedText
        /**
         * Clearing the text removes the checkmark from every row on the next redraw.
         */
        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    // Right dropdown rows, matched by label text in the same way as LeftAdapter but over plain
    // strings and with no extra first entry.
    class OrderByAdapter(val mContext: FragmentActivity) : BaseAdapter() {
        private val list: ArrayList<String> = ArrayList()
        private var selectedText = ""

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            lateinit var holder: RightViewHolder
            val result: View
            if (convertView == null) {
                result = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                holder = RightViewHolder(result)
                result.tag = holder
            } else {
                result = convertView
                holder = convertView.tag as RightViewHolder
            }
            holder.tv_condition.text = list[position]
            val drawable = mContext.resources.getDrawable(R.mipmap.pop_selected)
            if (selectedText == list[position]) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                holder.tv_condition.setCompoundDrawables(null, null, drawable, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                holder.tv_condition.setCompoundDrawables(null, null, null, null)
                holder.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return result
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Replaces all rows without touching selectedText, so the previous choice stays checked if
         * its label is still present.
         */
        fun setData(data: List<String>) {
            list.clear()
            list.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Positions past the list are ignored.
         */
        fun setSelectedPosition(position: Int) {
            if (position < count) {
                selectedText = list[position]
            }
        }

        fun getSelectedText() = selectedText
        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    // Caches the tv_condition lookup so that recycled rows skip findViewById.
    class ViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById(R.id.tv_condition)
    }

    // Same lookup as ViewHolder, used by OrderByAdapter, which casts row tags to this type.
    class RightViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById(R.id.tv_condition)
    }

    // Binds each package to item_welfare_layout: title, date range, tags, purchase count, price
    // and image.
    class CourseTabAdapter : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout) {
        override fun convert(helper: BaseViewHolder, item: PackageResult) {
            helper.setText(R.id.tv_welfare_title, item.title)
            // startTime and endTime are strings that are converted to Int before
            // AppToastUtil.formatDate.
            helper.setText(R.id.tv_time, "开课：" + AppToastUtil.formatDate(item.startTime.toInt()) + "-" + AppToastUtil.formatDate(item.endTime.toInt()))
            // A flag of "0" hides the tag; any other value shows it with fixed text.
            if (item.bookFlag == "0") {
                helper.setVisible(R.id.tv_book_tag, false)
            } else {
                helper.setVisible(R.id.tv_book_tag, true)
                helper.setText(R.id.tv_book_tag, "含教材")
            }
            if (item.videoFlag == "0") {
                helper.setVisible(R.id.tv_video_tag, false)
            } else {
                helper.setVisible(R.id.tv_video_tag, true)
                helper.setText(R.id.tv_video_tag, "含录播")
            }
            // For "12人已购买" the number covers indices 0 to 2 (the index of "人"), and that range is
            // coloured orange and set to 40 pixels.
            val text = item.buyNum + "人已购买"
            //创建一个 SpannableString对象
            val sp = SpannableString(text)
            sp.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#FF770A")
                ), 0, text.indexOf("人"), 0
            )
            sp.setSpan(AbsoluteSizeSpan(40), 0, text.indexOf("人"), 0)
            // The span covers the whole "人已购买" suffix; INCLUSIVE_INCLUSIVE lets text inserted at
            // either edge take this color too.
            sp.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#FF3F3F3F")
                ), text.indexOf("人"), text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            helper.setText(R.id.tv_person_num, sp)
            // Only the exact string "0.00" counts as free; any other value goes through
            // formatPrice with a "¥" prefix.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_type, "免费")
                helper.setTextColor(R.id.tv_type, Color.parseColor("#00B956"))
            } else {
                val spString = SpannableStringBuilder("¥" + AppToastUtil.formatPrice(item.price))
                // Shrinks only the leading "¥" to 60 percent of the price text size.
                spString.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_type, spString)
                helper.setTextColor(R.id.tv_type, Color.parseColor("#FF5900"))
            }
            val view = helper.getView<ImageView>(R.id.iv_icon)
            // welfare_activity_default is passed as the placeholder for the package image.
            ImageLoader.load(view, item.imageUrl, R.drawable.welfare_activity_default)
        }
    }
}
