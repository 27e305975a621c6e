/*
 * Builds a question-practice screen: a RecyclerView whose header holds shortcut buttons, stat
 * counters and an ad banner, and whose rows list the level groups of one lesson. The lesson is
 * picked by the index argument read in onCreate, which selects an entry of UserManager.lessons,
 * and the three lesson-based loaders skip their request when that index is out of range. Data
 * loads after a delay in onStart and again on pull-to-refresh, each time running getList,
 * getExamInfo, setTopBanner and getReport, whose callbacks fill the adapter, header counters,
 * banner pages and report links. The adapter and header are created in initRecycleView, so the
 * loaders rely on onViewCreated having run first.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.exam.LevelGroupResponse as LevelResponse
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsApi
import com.jallevo.app.qqk.exam.ExerciseRepository.Client as ClientRepository
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamPaperRepository
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.qqk.doctor.huawei.R

class QuestionCenterFragment : Fragment() {
    /**
     * Position into UserManager.lessons, 0 when no argument is set; for example newInstance(2)
     * makes every lesson-based loader use lessons[2].
     */
    private var index = 0
    /**
     * Report link rebuilt by getReport; it stays empty until that callback has run, so a tap on
     * the report row before then passes an empty string.
     */
    private var emptyH5 = ""
    private var examCompetitionH5 = ""
    private var reportH5 = ""
    /**
     * Handler created with the fragment; loadData posts its delayed loads through it.
     */
    private val mhandler = Handler()
    private lateinit var adapter: QuestionCenterFragment.QuestionAdapter
    /**
     * Header shared by the adapter and the loaders; getExamInfo and setTopBanner look up their
     * views inside it, so it must be inflated before any load runs.
     */
    private lateinit var headView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave index at 0.
        arguments?.let {
            index = it.getInt(INDEX, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_question_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycleView()
    }

    /**
     * Wires the list, its header shortcuts, pull-to-refresh and row taps; it reads views from the
     * fragment's root, so it only works once onCreateView has returned a view.
     */
    private fun initRecycleView() {
        var recyclerView = view!!.findViewById<RecyclerView>(ViewIds.id.question_recyview);
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        adapter = QuestionCenterFragment.QuestionAdapter()
        // Inflated with a null parent so it can be handed to the adapter as its header.
        headView = LayoutInflater.from(activity).inflate(R.layout.header_question_layout, null)
        headView.findViewById<TextView>(ViewIds.id.tv_Chapter).setOnClickListener {
            startActivity(
                Intent(
                    context,
                    ExerciseChapterActivity::class.java
                )
            )
        }
        headView.findViewById<TextView>(ViewIds.id.tv_fast).setOnClickListener {
            startActivity(Intent(context, ExerciseFastActivity::class.java))
        }
        headView.findViewById<TextView>(ViewIds.id.tv_progress_record).setOnClickListener {
            startActivity(
                Intent(
                    context, ExerciseHistoryRecordListActivity::class.java
                )
            )
        }
        headView.findViewById<RelativeLayout>(ViewIds.id.question_exercise_layout).setOnClickListener {
            startActivity(
                Intent(
                    context, ExerciseCenterActivity::class.java
                )
            )
        }
        // Unlike the other shortcuts, this one asks the server first which exam screen to open.
        headView.findViewById<TextView>(ViewIds.id.tv_test).setOnClickListener {
            getRecommendExam()
        }
        headView.findViewById<TextView>(ViewIds.id.tv_site).setOnClickListener {
            startActivity(
                Intent(
                    context, OftenQuestionActivity::class.java
                )
            )
        }
        headView.findViewById<RelativeLayout>(ViewIds.id.rl_report).setOnClickListener {
            // Uses emptyH5, which getReport fills in.
            ReportCenterActivity.start(activity!!, emptyH5)
        }
        adapter.setHeaderView(headView)
        view!!.findViewById<RecyclerView>(ViewIds.id.question_recyview).adapter = adapter
        // Load-more is turned off, so pull-to-refresh is the only gesture that reloads.
        view!!.findViewById<EasyRefreshLayout>(ViewIds.id.easyRefreshLayout).setLoadMoreModel(
            LoadModel.NONE
        )
        view!!.findViewById<EasyRefreshLayout>(ViewIds.id.easyRefreshLayout)
            .setBackgroundColor(resources.getColor(R.color.color_white))
        view!!.findViewById<EasyRefreshLayout>(ViewIds.id.easyRefreshLayout)
            .addEasyEvent(object : EasyRefreshLayout.EasyEvent {
                override fun onLoadMore() {}
                // Runs the same four loads as loadData but without the delay; refreshComplete is
                // called as soon as these calls return, without waiting for their callbacks.
                override fun onRefreshing() {
                    getList()
                    getExamInfo()
                    setTopBanner(headView.findViewById<View>(ViewIds.id.bannerView) as ConvenientBanner<AdsActivityResponse>)
                    getReport()
                    view!!.findViewById<EasyRefreshLayout>(ViewIds.id.easyRefreshLayout).refreshComplete()
                }
            })
        // Only unlocked levels open; a tap on a locked or null item does nothing, and an unlocked
        // one passes its groupId as ARG_GROUP_ID.
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val level = adapter.getItem(position)
            if (level != null && level.isUnlocked) {
                val intent = Intent(context, ExerciseLevelActivity::class.java)
                intent.putExtra("ARG_GROUP_ID", level.groupId)
                startActivity(intent)
            }
        }
    }

    /**
     * Runs on every start, so coming back to the fragment reloads all header and list data.
     */
    override fun onStart() {
        super.onStart()
        loadData()
    }

    /**
     * Opens sign-up for the recommended mock exam when the returned id is non-empty; an empty id
     * or the error callback both open ExamActivity instead.
     */
    private fun getRecommendExam() {
        ExamRepository.getRecommendExam({
            if (it.getMockExamId() == "") {
                startActivity(Intent(context, ExamActivity::class.java));
            } else {
                startActivity(
                    Intent(
                        context,
                        ExamSignUpActivity::class.java
                    ).putExtra("examId", it.getMockExamId())
                );
            }
        }, { _, _ ->
            startActivity(Intent(context, ExamActivity::class.java));
        });
    }

    private fun loadData() {
        // The four loads run together 850 ms after the post, on the handler's thread.
        mhandler.postDelayed({
            getList()
            getExamInfo()
            setTopBanner(headView.findViewById<View>(ViewIds.id.bannerView) as ConvenientBanner<AdsActivityResponse>)
            getReport()
        }, 850)
    }

    private fun getReport() {
        // Example: emptyUrl base?x=1 with user u, exam type t and lesson l gives
        // base?x=1&userid=u&class_id=t&lesson_id=l; the other two links are stored alongside it.
        if (index < UserManager.lessons.size) {
            ExamPaperRepository.loadH5Report({
                emptyH5 = it.emptyUrl + "&userid=" + UserManager.getUserId() + "&class_id=" + UserManager.getExamTypeId() + "&lesson_id=" + UserManager.lessons[index].lessonId
                examCompetitionH5 = it.examCompetitionUrl + "&class_id=" + UserManager.getExamTypeId()
                reportH5 = it.reportUrl
            })
        }
    }

    /**
     * Replaces all adapter rows with the level groups of the selected lesson.
     */
    private fun getList() {
        if (index < UserManager.lessons.size) {
            ExamPaperRepository.getLevelList(UserManager.lessons[index].lessonId, {
                adapter.setNewData(it)
            })
        }
    }

    /**
     * Fills the header's four counters; an empty sunshineNum is shown as 0.
     */
    private fun getExamInfo() {
        if (index < UserManager.lessons.size) {
            ExamPaperRepository.getExamInfo(UserManager.getUserId(), UserManager.getExamTypeId(), UserManager.lessons[index].lessonId, {
                headView.findViewById<TextView>(ViewIds.id.tv_error_num).text = it.errorNum
                headView.findViewById<TextView>(ViewIds.id.tv_collection_num).text = it.collectionNum
                headView.findViewById<TextView>(ViewIds.id.tv_progress_num).text = it.progressNum
                headView.findViewById<TextView>(ViewIds.id.tv_sunshine_num).text =
                    if (it.sunshineNum.isEmpty()) "0" else it.sunshineNum
            })
        }
    }

    private fun setTopBanner(banner: ConvenientBanner<AdsActivityResponse>) {
        // Fetches ads filtered by the current exam type and passes the list to bannerSetting.
        AdsApi.getAds("2", "1", "3", UserManager.getExamTypeId(), {
            bannerSetting(banner, it)
        })
    }

    /**
     * Each call resets the pages from data, the indicator drawables, looping, manual paging and
     * auto-turning every 4000 ms.
     */
    private fun bannerSetting(banner: ConvenientBanner<AdsActivityResponse>, data: ArrayList<AdsActivityResponse>) {
        banner?.setPages(
            object : CBViewHolderCreator {
                override fun getLayoutId(): Int {
                    return R.layout.banner_layout
                }

                override fun createHolder(itemView: View?): Holder<*> {
                    return LocalImageHolderView(itemView)
                }
            },
            data
        )
            ?.setPageIndicator(
                intArrayOf(
                    R.drawable.indicator_unfocused,
                    R.drawable.indicator_focused
                )
            )
        banner.setCanLoop(true)
        banner.setManualPageable(true)
        banner.startTurning(4000L)
        // The listener keeps this call's data list, so a page position indexes the same list the
        // pages were built from.
        banner?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The hit is sent with the ad id and user token; its callback is empty and
                // navigation does not wait for it.
                ClientRepository.recordHit(data[position].id, UserManager.token(), {
                })
                bannerToDetail(data[position])
            }
        })
    }

    private fun bannerToDetail(response: AdsActivityResponse) {
        // Link type "1" points inside the app; any other link is opened as a web page
        if (response.linkType == "1") {
            // Four fixed keywords open course screens and return, so they never reach the exam or
            // course id handling below.
            when (response.linkValue) {
                "gkk" -> {
                    startActivity(Intent(activity, PublicLiveCourseActivity::class.java))
                    return
                }
                "jp" -> {
                    AllCourseActivity.startToActivity(activity!!, 1);
                    return
                }
                "shsh" -> {
                    AllCourseActivity.startToActivity(activity!!, 2);
                    return
                }

                "yh" -> {
                    AllCourseActivity.startToActivity(activity!!, 0);
                    return
                }
            }

            // Links containing "_" carry the exam id in their second part
            if (response.linkValue.contains("_")) {
                // Example: a value a_42 splits into [a, 42] and opens sign-up with examId 42; only
                // part 1 is used, so any later parts are ignored.
                var list = response.linkValue.split("_")
                startActivity(
                    Intent(
                        activity,
                        ExamSignUpActivity::class.java
                    ).putExtra("examId", list.get(1))
                );
            } else {
                // Any other in-app value without "_" is taken as a course id.
                startActivity(
                    Intent(
                        activity,
                        CourseDetailActivity::class.java
                    ).putExtra("courseId", response.linkValue)
                );
            }
        } else {
            WebActivity.start(activity!!, response.linkValue, true, response!!.title as String);
        }
    }

    companion object {
        private const val INDEX = "index"
        const val TAG: String = "QuestionCenterFragment"

        /**
         * Stores index in the fragment arguments, which onCreate reads back, also after the
         * fragment is recreated.
         */
        @JvmStatic
        fun newInstance(index: Int) =
            QuestionCenterFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX, index)
                }
            }
    }

    /**
     * Renders one level group per row: unlocked groups show the unlock cup with their levelIndex,
     * locked ones the locked cup with no text.
     */
    class QuestionAdapter :
        BaseQuickAdapter<LevelResponse, BaseViewHolder>(R.layout.item_question_layout) {
        override fun convert(helper: BaseViewHolder?, item: LevelResponse?) {
            if (item == null || helper == null) return
            val itemView = helper.itemView ?: return
            itemView.findViewById<TextView>(ViewIds.id.iv_qitem_icon)
                .text = if (item.isUnlocked) item.levelIndex else ""

            itemView.findViewById<TextView>(ViewIds.id.iv_qitem_icon)
                .setBackgroundResource(if (item.isUnlocked) R.drawable.ic_level_cup_unlock else R.drawable.ic_level_cup_locked)
            itemView.findViewById<TextView>(ViewIds.id.tv_qitem_name).text = item.groupName

            // Counts arrive as strings and are parsed here, so a non-numeric value makes parseInt
            // throw; the shown count is capped at its total, e.g. passedLevel 12 of totalLevel 10
            // shows 10/10.
            val passedLevel = Integer.parseInt(item.passedLevel)
            val totalLevel = Integer.parseInt(item.totalLevel)
            itemView.findViewById<TextView>(ViewIds.id.tv_qitem_check).text =
                "关卡：${if (passedLevel > totalLevel) totalLevel else passedLevel}/$totalLevel"

            // Sun counts use the same cap, e.g. 7 of 5 shows 5/5.
            val sunCount = Integer.parseInt(item.sunCount)
            val totalSun = Integer.parseInt(item.totalSun)
            itemView.findViewById<TextView>(ViewIds.id.tv_qitem_star).text =
                "太阳：${if (sunCount > totalSun) totalSun else sunCount}/$totalSun"
        }
    }

    /**
     * Banner page holder: initView finds the image view in banner_layout and updateUI loads the
     * ad's imageUrl into it, so initView must run before updateUI.
     */
    class LocalImageHolderView(itemView: View?) : Holder<AdsActivityResponse>(itemView) {
        private var imageView: ImageView? = null
        override fun updateUI(data: AdsActivityResponse?) {
            ImageLoader.load(imageView!!, data!!.imageUrl, "question");
        }

        override fun initView(itemView: View?) {
            imageView = itemView?.findViewById(R.id.iv_banner)
        }
    }
}
