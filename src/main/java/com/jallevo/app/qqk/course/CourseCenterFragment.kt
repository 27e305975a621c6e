/*
 * Shows a course center: a list whose header holds an ad banner, shortcut links and a count of the
 * user's courses, whose rows are recommended courses, and whose footer opens the full course list.
 * onResume and pull-to-refresh both issue the same four requests: banner ads, my courses, public
 * info and recommended list. Each callback updates its own view or field independently.
 * initRecyclerView runs from onViewCreated, before onResume, and assigns the lateinit banner,
 * adapter and header text view that those callbacks use. Banner taps record a hit and then route
 * by link type, while nested adapters bind each course row and its horizontal teacher list.
 */
package com.jallevo.app.qqk.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsApi
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R

class CourseCenterFragment : Fragment() {
    private lateinit var tv_head_course: TextView
    private lateinit var consultUrl: String
    private lateinit var callPhone: String
    /**
     * Overwritten by getBookInfo and read only when the book shortcut is tapped, so a tap before
     * that response arrives uses the initial value.
     */
    private var bookUrl = ""
    private lateinit var banner: ConvenientBanner<AdsActivityResponse>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }

    private lateinit var recommendAdapter: CourseAdapter
    private fun initRecyclerView() {
        // view!! holds because this runs from onViewCreated, after onCreateView has returned the
        // inflated layout.
        val courseRecyclerView = view!!.findViewById<RecyclerView>(Id.course_recyview)
        courseRecyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        recommendAdapter = CourseAdapter(R.layout.item_course_layout)
        //添加header布局
        val headView = LayoutInflater.from(requireActivity()).inflate(R.layout.header_course_layout, null)
        // The header's shortcut listeners are wired before the header is attached to the adapter;
        // the order does not matter to the adapter.
        initHeadViewLayout(headView)
        recommendAdapter.setHeaderView(headView)
        headView.findViewById<RelativeLayout>(Id.rl_course).setOnClickListener {
            startActivity(Intent(requireActivity(), MyCourseActivity::class.java))
        }
        //添加footer布局
        val footView = LayoutInflater.from(requireActivity()).inflate(R.layout.footer_course_layout, null)
        recommendAdapter.setFooterView(footView)
        footView.findViewById<ConstraintLayout>(Id.course_more).setOnClickListener {
            startActivity(Intent(requireActivity(), AllCourseActivity::class.java))
        }
        // Must be assigned here, before onResume first calls initTopBanner with it.
        banner = headView.findViewById(Id.course_banner)
        val recyView = view!!.findViewById<RecyclerView>(Id.course_recyview)
        recyView.adapter = recommendAdapter
        // The position indexes recommendAdapter.data, so the tapped row's course id is passed to
        // the detail screen.
        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            val intent =
                Intent(requireActivity(), CourseDetailActivity::class.java).putExtra("courseId", recommendAdapter.data[position].id)
            startActivity(intent)
        }

        tv_head_course = headView.findViewById(Id.tv_head_course)
        val easyRefreshLayout = view!!.findViewById<EasyRefreshLayout>(Id.easyRefreshLayout)
        // Load-more is switched off, so onLoadMore below is left empty and the list holds only
        // what one request returns.
        easyRefreshLayout.setLoadMoreModel(LoadModel.NONE)
        easyRefreshLayout.setBackgroundColor(resources.getColor(R.color.color_white))
        easyRefreshLayout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {

            }

            override fun onRefreshing() {
                initTopBanner(banner)
                getMyCourse()
                getBookInfo()
                getRecommendCourseList()
                // Called as soon as the four requests are issued, without waiting for any of their
                // callbacks.
                easyRefreshLayout.refreshComplete()
            }
        })
    }

    /**
     * Refetches everything on every resume, so returning from another screen refreshes the banner,
     * course count and recommendations.
     */
    override fun onResume() {
        super.onResume()
        initTopBanner(banner)
        getMyCourse()
        getBookInfo()
        getRecommendCourseList()
    }

    private fun getBookInfo() {
        // Only the three fields are stored; the response is not shown directly.
        Client.getPublicInfo { response ->
            bookUrl = response.bookUrl
            callPhone = response.callPhone
            consultUrl = response.consultUrl
        }
    }

    private fun getRecommendCourseList() {
        // Asks for up to 100 items in a single page and replaces the whole adapter data with the
        // result.
        PackageRepository.getRecommendList(pageSize = "100", userId = UserManager.getUserId(), orderType = "1",
                success = { result ->
                    recommendAdapter.setNewData(result.list)
                })
    }

    @SuppressLint("SetTextI18n")
    private fun getMyCourse() {
        // The header shows the size of the returned list, e.g. 3 courses gives "已添加3个课程".
        PackageRepository.getMyCourseList(UserManager.token(), UserManager.getUserId(), success = {

            tv_head_course.text = "已添加${it.size}个课程"
        })
    }

    private fun initHeadViewLayout(headView: View) {
        headView.findViewById<TextView>(Id.tv_all_course).setOnClickListener {
            startActivity(Intent(requireActivity(), AllCourseActivity::class.java))
        }
        headView.findViewById<TextView>(Id.tv_live_course).setOnClickListener {
            startActivity(Intent(requireActivity(), PublicLiveCourseActivity::class.java))
        }
        headView.findViewById<TextView>(Id.tv_book_course).setOnClickListener {
            WebActivity.start(requireActivity(), bookUrl, true)
        }

    }

    private fun initTopBanner(banner: ConvenientBanner<AdsActivityResponse>) {
        // The three positional string arguments are passed through unchanged, with the current
        // user id.
        AdsApi.getActivities("3", "1", "3", userId = UserManager.getUserId(), onSuccess = {
            bannerSetting(banner, it)
        })
    }

    private fun bannerSetting(banner: ConvenientBanner<AdsActivityResponse>, list: ArrayList<AdsActivityResponse>) {
        // Each call replaces the banner pages with the new list and restarts auto-turning every
        // 4000 ms, looping, with manual swiping allowed.
        banner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View?): Holder<*> {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_banner_course_layout
            }
        }, list).setPageIndicator(intArrayOf(R.drawable.indicator_unfocused, R.drawable.indicator_focused))
        banner.canLoop = true
        banner.setManualPageable(true)
        banner.startTurning(4000)

        banner.setOnItemClickListener {
            // The hit is recorded with an empty callback, and navigation runs right away without
            // waiting for it.
            Client.recordHit(list[it].id, UserManager.token()) {}
            bannerToDetail(list[it])
        }

    }

    private fun bannerToDetail(adsActivityResponse: AdsActivityResponse) {
        // linkType "1" is an in-app route. Three codes open AllCourseActivity on tab 1, 0 or 2,
        // "gkk" opens the live course screen, and any other value is sent as a course id. Every
        // other link type opens linkValue in WebActivity, with the title or an empty one.
        if ("1" == adsActivityResponse.linkType) {
            when(adsActivityResponse.linkValue){
                "jp" ->  AllCourseActivity.startToActivity(requireActivity(),1)
                "yh" ->  AllCourseActivity.startToActivity(requireActivity(),0)
                "shsh" -> AllCourseActivity.startToActivity(requireActivity(),2)
                "gkk" -> startActivity(Intent(requireActivity(), PublicLiveCourseActivity::class.java))
                else-> startActivity(Intent(requireActivity(), CourseDetailActivity::class.java).putExtra("courseId", adsActivityResponse.linkValue))
            }
        } else {
            WebActivity.start(requireActivity(), adsActivityResponse.linkValue, true, adsActivityResponse.title ?: "")
        }
    }


    /**
     * initView stores the banner image view, and updateUI loads the item's imageUrl into it, so
     * initView must run before updateUI.
     */
    class LocalImageHolderView(itemView: View?) : Holder<AdsActivityResponse>(itemView) {
        private var imageView: ImageView? = null
        override fun updateUI(data: AdsActivityResponse?) {
            ImageLoader.load(imageView!!, data!!.imageUrl, "course")
        }

        override fun initView(itemView: View?) {
            imageView = itemView?.findViewById(R.id.iv_banner)
        }
    }

    class CourseAdapter(layoutResId: Int) : BaseQuickAdapter<RecommendResult, BaseViewHolder>(layoutResId) {
        /**
         * Binds one recommended course: teacher avatars, title, price, optional message and buyer
         * count.
         */
        override fun convert(helper: BaseViewHolder, item: RecommendResult) {
            convertItem(helper, item)
        }

        protected fun convertItem(helper: BaseViewHolder, item: RecommendResult) {
            initTeacherList(helper, item)
            helper.setText(R.id.tv_course_title, item.title)

            // This is an exact string match, so only "0.00" shows as free in green; any other
            // text, such as "0", goes to the orange priced branch.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_course_price, "免费")
                helper.setTextColor(R.id.tv_course_price, mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                helper.setTextColor(R.id.tv_course_price, mContext.resources.getColor(R.color.color_FFFF5900))
                val text = SpannableStringBuilder("¥${Toaster.formatPrice(item.price)}")
                // Only the currency sign is shrunk to 60% size. For "¥199" the span covers index 0
                // to 1, leaving the digits at full size.
                text.setSpan(RelativeSizeSpan(0.6f), 0, "¥".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_course_price, text)
            }
            helper.setText(R.id.tv_course_msg, item.msg)
            // The message view is shown only for non-empty text; null or "" hides it.
            if (!TextUtils.isEmpty(item.msg)) {
                helper.setVisible(R.id.tv_course_msg, true)
            } else {
                helper.setVisible(R.id.tv_course_msg, false)
            }
            val text2 = SpannableString("已有${item.buyCount}人已购买")
            // The orange span runs from just after "已有" to the first "人". For buyCount 35, the
            // text "已有35人已购买" colours indices 2 to 4, which is "35".
            text2.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), "已有".length, text2.indexOf("人"), 0)
            helper.setText(R.id.tv_buy_num, text2)
        }


        private fun initTeacherList(holder: BaseViewHolder, item: RecommendResult) {
            // Each bind creates a fresh layout manager and adapter for the row's teacher list, so
            // a recycled row never keeps the previous course's teachers.
            holder.getView<RecyclerView>(R.id.name_recyview).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) //添加水平滑动
            val headImgAdapter = HeadImageAdapter(R.layout.item_course_name_img)
            holder.getView<RecyclerView>(R.id.name_recyview).adapter = headImgAdapter
            headImgAdapter.setNewData(item.teachers)
        }

    }


    class HeadImageAdapter(layoutResId: Int) : BaseQuickAdapter<TeacherInfo, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: TeacherInfo) {
            convertItem(helper, item)
        }

        protected fun convertItem(helper: BaseViewHolder, item: TeacherInfo) {
            // The avatar is centre-cropped, and the default avatar is shown until it loads.
            Glide.with(mContext)
                    .load(item.avatar).apply(RequestOptions().centerCrop().placeholder(R.drawable.user_avatar_default)).into(helper.getView<ImageView>(R.id.iv_head_icon))
            helper.setText(R.id.tv_name, item.name)
        }
    }
}
