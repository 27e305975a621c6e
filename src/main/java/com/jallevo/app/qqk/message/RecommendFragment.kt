/*
 * Shows a paged list of promotional entries from the ads API in a vertical RecyclerView, and opens
 * a course list, a live course page, an exam sign-up, a course detail or a web page when an entry
 * is tapped. onViewCreated builds the adapter with its load-more and click listeners. onStart then
 * loads page 1, and each load-more event raises pageNum and fetches the next page, which getList
 * either puts in place of the list or appends. pageNum is the state shared by the load-more
 * listener and onStart. Every tap records one hit for the entry with the user's token.
 */
package com.jallevo.app.qqk.message

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.qqk.doctor.huawei.R

class RecommendFragment : Fragment() {

    private lateinit var recommendAdapter : RecommendAdapter
    /**
     * The page most recently requested: raised before each load-more request and set back to 1 in
     * onStart.
     */
    private var pageNum : Int = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {

        // view is non-null here because initView runs only from onViewCreated.
        val recyclerView = view!!.findViewById<RecyclerView>(ViewIds.id.recommend_recy)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recommendAdapter = RecommendAdapter()
        recyclerView.adapter = recommendAdapter
        // pageNum goes up before the call, so after page 1 the next scroll asks for page 2.
        recommendAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            pageNum++
            getList(pageNum)
        },recyclerView)
        // Shown in place of the rows whenever the adapter's data is empty.
        recommendAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null))

        // position indexes the adapter's own data, so the click always maps to the bound entry.
        recommendAdapter.setOnItemClickListener { _ , _ , position ->
            bannerToDetail(recommendAdapter.data[position])
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the fragment reloads page 1 and replaces the list,
        // and load-more goes on from page 2.
        pageNum = 1
        getList()
    }
    
    private fun getList(page:Int = 1) {
        // The page number is sent as a string, and the callback receives that page's entries.
        ExerciseRepository.AdsApi.getAds("4",page.toString(),"10","") {
            
            if (page == 1) {
                recommendAdapter.setNewData(it)
                // If page 1 does not fill the screen, load-more is switched off, so the listener
                // never asks for page 2. view may be null once the view is gone.
                recommendAdapter.disableLoadMoreIfNotFullPage(view?.findViewById<RecyclerView>(ViewIds.id.recommend_recy))
            } else {
                // An empty later page ends load-more for good. A non-empty one is appended and the
                // loading state is cleared, so the next scroll can fire again.
                if (it.size == 0) {
                    recommendAdapter.loadMoreEnd()
                } else{
                    recommendAdapter.addData(it)
                    recommendAdapter.loadMoreComplete()
                }
            }

        }
    }
    
    private fun bannerToDetail(item:AdsActivityResponse) {
        // With linkType equal to "1", linkValue is read as a fixed keyword or an id. With any other
        // linkType, linkValue is opened as a web address.
        if (item.linkType == "1") {
            when (item.linkValue) {
                "yh" -> {
                    // The second argument picks the course list's tab: 0, 1 or 2 for the three
                    // keywords.
                    AllCourseActivity.startToActivity(activity!!,0)
                    // The keyword branches record the hit and return, so the shared recordHit at
                    // the end is not reached a second time.
                    ExerciseRepository.Client.recordHit(item.id,UserManager.token()){}
                    return
                }

                "jp" ->{
                    AllCourseActivity.startToActivity(activity!!,1)
                    ExerciseRepository.Client.recordHit(item.id,UserManager.token()){}
                    return
                }

                "shsh" -> {
                    AllCourseActivity.startToActivity(activity!!,2)
                    ExerciseRepository.Client.recordHit(item.id,UserManager.token()){}
                    return
                }

                "gkk" -> {
                    startActivity(Intent(activity!!,PublicLiveCourseActivity::class.java))
                    ExerciseRepository.Client.recordHit(item.id,UserManager.token()){}
                    return
                }
                
                else -> {
                    // For "exam_42", split gives ["exam", "42"] and examId is "42". Only the part
                    // after the first underscore is used.
                    if (item.linkValue.contains("_")) {
                        val list = item.linkValue.split("_")
                        startActivity(Intent(activity,ExamSignUpActivity::class.java).putExtra("examId",list[1]))
                    } else {
                        // Without an underscore, the whole linkValue is passed as the course id.
                        startActivity(Intent(activity, CourseDetailActivity::class.java).putExtra("courseId", item.linkValue))
                    }
                }
            }
        } else {
            WebActivity.start(activity!!, item.linkValue)
        }
        // Reached only for non-keyword values and web links.
        ExerciseRepository.Client.recordHit(item.id,UserManager.token()){}
        
    }
    
    class RecommendAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_recommend_layout) {

        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {

            // The default banner drawable is passed to the loader along with the image URL.
            ImageLoader.load(
                    helper.getView(R.id.iv_icon),
                    item.imageUrl,
                    R.drawable.question_banner_default
            )
            helper.setText(R.id.tv_title_name,item.title)
            helper.setText(R.id.tv_content,item.express)

            // The unread marker shows only when isRead is exactly "0". Every other value, including
            // an empty one, hides it.
            if (item.isRead == "0") {
                helper.setVisible(R.id.message_unread,true)
            } else {
                helper.setVisible(R.id.message_unread,false)
            }

        }
    }
    
}
