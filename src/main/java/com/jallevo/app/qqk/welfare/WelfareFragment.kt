/*
 * Shows a scrolling list of free live-course packages with a banner header and a footer holding an
 * activity list and an exam list, and opens course, exam, activity or web screens when items are
 * tapped. onViewCreated builds the whole view tree once: the main adapter gets the header and
 * footer, and the footer's two nested lists get their own adapters, which the load callbacks later
 * write into. Each onResume reloads the banner at once and the live list, activities and exams 850
 * ms later, while pull-to-refresh reloads all but the exams. Each loader hands its result to a
 * callback that replaces one adapter's data or the banner pages.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PackageResult
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsApi
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamRepository
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

import java.util.ArrayList

class WelfareFragment : Fragment() {
    /**
     * These lateinit fields are assigned in initRecyclerView and initFooterLayout, so the load
     * callbacks that read them must only run after onViewCreated.
     */
    private lateinit var freeAdapter: WelfareAdapter
    private lateinit var footerAdapter: WelfareFooterAdapter
    private lateinit var examAdapter: ExamActivity.ExamSiteAdapter
    private lateinit var bannerView: ConvenientBanner<AdsActivityResponse>
    private lateinit var footerView: View
    /**
     * Holds the express text of the last tapped footer item, with null turned into "", which is
     * passed to the web screen.
     */
    private var description = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welfare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
    }

    private fun initRecyclerView() {
        freeAdapter = WelfareAdapter()

        // The header is inflated with a null parent, so it goes to the adapter as a detached view,
        // not to any container.
        val headView = LayoutInflater.from(activity).inflate(R.layout.head_welfare_layout, null)
        // The unchecked cast fixes the banner's page type to AdsActivityResponse, the same type
        // that setTopBanner passes into bannerSetting.
        bannerView = headView.findViewById<View>(ViewIds.id.welfare_banner) as ConvenientBanner<AdsActivityResponse>
        freeAdapter.setHeaderView(headView)

        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_welfare_layout, null)
        freeAdapter.setFooterView(footerView)
        // Runs after the footer is attached and creates footerAdapter and examAdapter, which
        // getActivityEvents and getExamList fill later.
        initFooterLayout(footerView)

        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        welfareListView().layoutManager = linearLayoutManager
        welfareListView().adapter = freeAdapter
        welfareListView().smoothScrollToPosition(0)

        // The clicked package's id is sent to the detail screen as the "courseId" extra.
        freeAdapter.setOnItemClickListener { adapter, _, position ->
            startActivity(Intent(activity, CourseDetailActivity::class.java).putExtra("courseId", freeAdapter.data.get(position).id))
        }

        // LoadModel.NONE turns off load-more, which is why onLoadMore below is empty.
        refreshLayout().setLoadMoreModel(LoadModel.NONE)
        refreshLayout().setBackgroundColor(resources.getColor(R.color.color_white))
        refreshLayout().addEasyEvent(object : EasyRefreshLayout.EasyEvent {

            // A pull reloads the banner, live list and activities but not the exam list, and it
            // calls refreshComplete right after starting those loads.
            override fun onRefreshing() {
                setTopBanner(bannerView)
                getLiveList()
                getActivityEvents()
                refreshLayout().refreshComplete()
            }

            override fun onLoadMore() {

            }
        })
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, and
     * the delayed block below runs on that looper.
     */
    private val mhandler = Handler()
    override fun onResume() {
        super.onResume()
        // The banner reloads at once on every resume, while the three list loads wait 850 ms.
        setTopBanner(bannerView)
        mhandler.postDelayed({
            getLiveList()
            getActivityEvents()
            getExamList()
        }, 850)
    }

    /**
     * Looks the view up again on every call. view!! throws if this runs before onCreateView or
     * after the view is destroyed.
     */
    private fun welfareListView(): RecyclerView {
        return view!!.findViewById(ViewIds.id.welfare_recyview)
    }

    private fun refreshLayout(): EasyRefreshLayout {
        return view!!.findViewById(ViewIds.id.easyRefreshLayout)
    }

    private fun getExamList() {
        // Only the first page of mock exams is shown in the footer.
        ExamRepository.loadExams("1") {
            val llExam = footerView.findViewById<LinearLayout>(ViewIds.id.ll_exam)
            // An empty result hides the whole ll_exam section, and any other result shows it. The
            // adapter data is replaced in both cases.
            when (it.size == 0) {
                true -> llExam.visibility = View.GONE
                false -> llExam.visibility = View.VISIBLE
            }
            examAdapter.setNewData(it)
        }
    }

    private fun getActivityEvents() {
        // Same call as the banner in setTopBanner, except that the first argument is "5" instead
        // of "3". The result replaces the footer activity list.
        AdsApi.getActivities("5", "1", "3", UserManager.getUserId()) { activities ->
            footerAdapter.setNewData(activities)
        }
    }

    private fun getLiveList() {
        // The result's data supplies the package list that replaces the adapter data.
        PackageRepository.getPublicLiveCourses("1") { liveList ->
            freeAdapter.setNewData(liveList.data)
        }
    }

    /**
     * Wires the footer: the "more" links, the activity list and the exam list, each with its own
     * vertical layout manager and click handler.
     */
    private fun initFooterLayout(view: View) {
        val more = view.findViewById<LinearLayout>(ViewIds.id.llMore)
        more.setOnClickListener {
            startActivity(Intent(activity, FreeLiveActivity::class.java))
        }
        val welfareRv = view.findViewById<RecyclerView>(ViewIds.id.footer_recyclerView)
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        welfareRv.layoutManager = manager
        footerAdapter = WelfareFooterAdapter()
        // This finds the same footer_recyclerView as welfareRv above, so the adapter goes onto
        // that list.
        view.findViewById<RecyclerView>(ViewIds.id.footer_recyclerView).adapter = footerAdapter
        footerAdapter.setOnItemClickListener { _, _, i ->
            description = footerAdapter.getItem(i)!!.express.orEmpty()
            // The tapped item's linkValue is the page to open, and its express text goes along as
            // the description.
            WebActivity.start(activity!!, footerAdapter.data.get(i).linkValue, true, description)
        }
        val subject = view.findViewById<RelativeLayout>(ViewIds.id.rl_activity_more)
        subject.setOnClickListener {
            startActivity(Intent(activity, SubjectActivity::class.java))
        }

        val examRv = view.findViewById<RecyclerView>(ViewIds.id.exam_recyclerView)
        examRv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        examAdapter = ExamActivity.ExamSiteAdapter()
        view.findViewById<RecyclerView>(ViewIds.id.exam_recyclerView).adapter = examAdapter
        // The tapped exam's examId goes to the sign-up screen as the "examId" extra.
        examAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, ExamSignUpActivity::class.java)
                    .putExtra("examId", examAdapter.data.get(position).examId))
        }

        val exam = view.findViewById<RelativeLayout>(ViewIds.id.rl_exam_more)
        exam.setOnClickListener {
            startActivity(Intent(activity, ExamActivity::class.java))
        }
    }

    private fun setTopBanner(banner: ConvenientBanner<AdsActivityResponse>) {
        // The banner's pages come from this call with first argument "3", and the result goes
        // straight to bannerSetting.
        AdsApi.getActivities("3", "1", "3", UserManager.getUserId()) {
            bannerSetting(banner, it)
        }
    }

    /**
     * Each call sets the banner's pages and indicator again and restarts auto-turning, because it
     * runs on every resume and every refresh.
     */
    private fun bannerSetting(banner: ConvenientBanner<AdsActivityResponse>, data: ArrayList<AdsActivityResponse>) {
        // Each page gets a LocalImageHolderView built from banner_layout, and the data list
        // supplies one item per page.
        banner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View?): Holder<*> {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.banner_layout
            }
        }, data)
                .setPageIndicator(intArrayOf(R.drawable.indicator_unfocused, R.drawable.indicator_focused))

        banner.setCanLoop(true)
        banner.setManualPageable(true)
        // With looping and manual paging on, the banner turns every 4000 ms and can also be
        // swiped.
        banner.startTurning(4000)
        banner.setOnItemClickListener {
            // The click index picks the page's item. The hit is recorded with an empty callback,
            // so opening the detail screen does not wait for it.
            Client.recordHit(data[it].id, UserManager.token()) {}
            bannerToDetail(data[it])
        }
    }

    private fun bannerToDetail(response: AdsActivityResponse) {
        // When linkType is "1", linkValue is either a course category code or a course id. Any
        // other linkType opens linkValue in the web screen.
        if (response.linkType == "1") {    // 课程
            // Three codes open the all-courses screen with argument 1, 0 or 2 ("jp", "yh",
            // "shsh"), and "gkk" opens the public live course screen.
            if (response.linkValue == "jp") {
                AllCourseActivity.startToActivity(activity!!, 1)
            } else if (response.linkValue == "yh") {
                AllCourseActivity.startToActivity(activity!!, 0)
            } else if (response.linkValue == "shsh") {
                AllCourseActivity.startToActivity(activity!!, 2)
            } else if (response.linkValue == "gkk") {
                startActivity(Intent(activity, PublicLiveCourseActivity::class.java))
            } else {
                // Any other linkValue is passed through unchanged as the course id.
                startActivity(Intent(activity, CourseDetailActivity::class.java).putExtra("courseId", response.linkValue))
            }
        } else {    // h5
            // A null express is sent as "" so the web screen always gets a string.
            WebActivity.start(activity!!, response.linkValue, true, response.express.orEmpty())
        }
    }

    /**
     * initView must run before updateUI, because updateUI uses imageView!! and response!! and
     * throws if either is null.
     */
    class LocalImageHolderView : Holder<AdsActivityResponse> {
        private var imageView: ImageView? = null

        constructor(itemView: View?) : super(itemView)

        override fun updateUI(response: AdsActivityResponse?) {
            ImageLoader.load(imageView!!, response!!.imageUrl, "welfare")
        }

        override fun initView(itemView: View?) {
            // The safe call leaves imageView null when itemView is null.
            imageView = itemView?.findViewById(R.id.iv_banner)
        }
    }

    /**
     * Binds one package row: title, start and end time, follower count, free label and icon.
     */
    class WelfareAdapter() : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout) {

        override fun convert(helper: BaseViewHolder, item: PackageResult) {
            helper.setText(R.id.tv_welfare_title, item.title)
            // startTime and endTime must hold integer strings, because toInt() throws on anything else.
            helper.setText(R.id.tv_time, "开课：${AppToastUtil.formatTime(item.startTime.toInt())}-${AppToastUtil.formatTime(item.endTime.toInt())}")
            // Example: buyNum "12" gives "12人关注". indexOf("人") is 2, so characters 0–1 become
            // orange and 40 px, and 2–5 become dark grey.
            val peopleNum = item.buyNum + "人关注"
            val span = SpannableString(peopleNum)
            val color = Color.parseColor("#FF770A")
            val colorSpan = ForegroundColorSpan(color)
            // indexOf("人") always finds the suffix appended above, so the span end is never -1,
            // even when buyNum is empty. In that case the span is empty.
            span.setSpan(colorSpan, 0, peopleNum.indexOf("人"), 0)
            span.setSpan(AbsoluteSizeSpan(40), 0, peopleNum.indexOf("人"), 0)
            // The grey tail span runs from the suffix's first character to the end of the string,
            // with inclusive flags on both ends.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#3F3F3F")), peopleNum.indexOf("人"), peopleNum.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            helper.setText(R.id.tv_person_num, span)
            // Only the exact string "0.00" gets the free label and green colour. Other values
            // clear the label a recycled row may still show.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_type, "免费")
                helper.setTextColor(R.id.tv_type, Color.parseColor("#00B956"))
            } else {
                helper.setText(R.id.tv_type, "")
            }
            val iconView = helper.getView<ImageView>(R.id.iv_icon)
            // The package's image goes into iv_icon, with the same default drawable the footer
            // rows use.
            ImageLoader.load(iconView, item.imageUrl, R.drawable.welfare_activity_default)
        }

    }

    /**
     * Binds one footer activity row: title, express text and icon from the AdsActivityResponse.
     */
    class WelfareFooterAdapter() : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_welfare_more_layout) {

        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {
            helper.setText(R.id.tv_footer_title, item.title)
            helper.setText(R.id.tv_footer_express, item.express)
            val iconView = helper.getView<ImageView>(R.id.iv_footer_icon)
            ImageLoader.load(iconView, item.imageUrl, R.drawable.welfare_activity_default)
        }
    }

}
