/*
 * Shows a course package's details and its class schedule as a three-level tree. onCreate reads
 * the product id and starts the detail request. That request's callback fills the header views,
 * stores the purchase flag, and only then asks for the schedule. The schedule callback either
 * reveals an empty layout or builds TreeNode levels under the shared root and attaches a TreeView
 * to ll_container. The continue button fetches a playback address and opens the video player,
 * enters a live room, or shows a toast.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.live.LiveSDKManager
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.NodeViewFactory
import com.xf.androidtreeview.base.BaseNodeViewFactory
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView

class PackageDetailActivity : BaseActivity() {
    /**
     * Product id from the intent, reused for the detail request, the schedule request and the node
     * factory.
     */
    private  var pid:String = ""
    /**
     * Purchase flag copied from the detail response; it stays empty until that callback runs.
     */
    private  var isBuy:String = ""
    /**
     * Shared tree root: initTreeData appends to it and initTreeView renders it, so onCreate must
     * create it before either runs.
     */
    private lateinit var  root: TreeNode
    companion object {
        const val TAG = "ClassScheduleFragment"
        const val TREETYPE = 1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.qqk.doctor.huawei.R.layout.activity_package_detail)
        root =  TreeNode.root()
        // The !! throws if the activity is started without a "product_id" extra, so every caller
        // must supply one.
        pid = intent.getStringExtra("product_id")!!

        initView()
    }
    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = "课程详情"
        getCourseDetail()
    }

    private fun getCourseDetail(){
        PackageRepository.getCourseDetail(pid ,UserManager.getUserId()){
            initViewData(it)
            isBuy = it.isBuy
            // The schedule is requested inside the detail callback, so isBuy is already set when
            // NodeViewFactory is built.
            getClassSchedule(pid)
        }
    }

    private fun initViewData(response:CourseDetailResponse){

        val packageTitle = findViewById<TextView>(R.id.tv_package_title)
        packageTitle.text = response.title

        val date = findViewById<TextView>(R.id.tv_date)
        // startTime and endTime are numeric strings converted with toInt, which throws on
        // non-numeric text; the two formatted dates are joined with a dash and followed by the
        // class hour count.
        date.text = "授课周期："+AppToastUtil.formatDate(response.startTime.toInt())+
            "-"+ AppToastUtil.formatDate(response.endTime.toInt()) +"(共"+ response.classHours +"课时)"
        // An empty liveState hides the whole live block; any other value shows it and lets the
        // state pick the badges below.
        if(response.liveState .isEmpty()){
            val rl_middle = findViewById<RelativeLayout>(R.id.rl_middle)
            rl_middle.visibility = View.GONE

        }else{
            val rl_middle = findViewById<RelativeLayout>(R.id.rl_middle)
            rl_middle.visibility = View.VISIBLE
            if((response.lastLiveTime.length) > 0){
                val time = findViewById<TextView>(R.id.tv_live_time)
                time.text = "最近直播开课：${AppToastUtil.formatTime(response.lastLiveTime.toInt())}"
            }

            // "1" shows only the close-state label, "2" hides both labels, and "3" shows only the
            // open-state label; any other value leaves both labels as the layout set them.
            if((response.liveState) == "1"){
                val closeState = findViewById<TextView>(R.id.tv_live_closestate)
                closeState.visibility = View.VISIBLE

                val openState = findViewById<TextView>(R.id.tv_live_openstate)
                openState.visibility = View.GONE

            }else if((response.liveState) == "2"){
                val openState = findViewById<TextView>(R.id.tv_live_openstate)
                openState.visibility = View.GONE

                val closeState = findViewById<TextView>(R.id.tv_live_closestate)
                closeState.visibility = View.GONE

            }else if((response.liveState) == "3"){
                val openState = findViewById<TextView>(R.id.tv_live_openstate)
                openState.visibility = View.VISIBLE

                val closeState = findViewById<TextView>(R.id.tv_live_closestate)
                closeState.visibility = View.GONE
            }
        }


        // The last-study row is shown only when lastStudy exists and has a non-empty title, so a
        // null lastStudy also hides it.
        if(response.lastStudy?.title.isNullOrEmpty()){
            val rl_last_state = findViewById<RelativeLayout>(R.id.rl_last_state)
            rl_last_state.visibility = View.GONE
        }else{
            val rl_last_state = findViewById<RelativeLayout>(R.id.rl_last_state)
            rl_last_state.visibility = View.VISIBLE
        }

        val lastTitle = findViewById<TextView>(R.id.tv_last_title)
        lastTitle.text = response.lastStudy?.title

        val time = findViewById<TextView>(R.id.tv_time)
        time.text = "有效期剩余："+AppToastUtil.formatDaysLeft(response.validDays.toInt())

        val go_on = findViewById<TextView>(R.id.tv_go_on)
        go_on.setOnClickListener {
            // Missing lastStudy ids are sent as empty strings rather than skipping the request.
            PackageRepository.getLiveUrl(response.lastStudy?.pid ?: "",UserManager.getUserId(),response.lastStudy?.mid ?: "",{
                // Falls back to backupUrl when videoUrl is empty, e.g. videoUrl "" with backupUrl
                // set plays backupUrl.
                val videoUrl = if(it.videoUrl.isEmpty()) it.backupUrl else it.videoUrl
                // Status "1" with any videoType except "3" opens the player, and status "1" with
                // type "3" enters the live room; any other status shows the server message.
                if(it.status =="1" && it.videoType !="3") {
                    VideoPlayerActivity.startVideo(this, response.lastStudy?.pid ?: "", response.lastStudy?.mid ?: "",
                        it.logId,it.studyTime,it.videoType,videoUrl,response.lastStudy?.title ?: "")
                }else if(it.status =="1" && it.videoType =="3"){
                    LiveSDKManager.enterRoom(this,it.roomId,it.roomSign)
                }else{
                    AppToastUtil.showToast(it.message,this)
                }

            },{
                    // The failure callback ignores code and only shows the message.
                    code, message ->
                AppToastUtil.showToast(message,this)
            })
        }
    }

    private fun getClassSchedule(pid:String){
        PackageRepository.getClassSchedule(pid){
            // An empty list reveals the empty layout and returns before the tree is built, so no
            // TreeView is added.
            if(it.size == 0){
                val emptyLayout = findViewById<View>(R.id.empty_layout)
                emptyLayout.visibility = View.VISIBLE
                return@getClassSchedule
            }
            initTreeData(it)
            initTreeView()

        }
    }

    private fun initTreeView() {
        // The factory receives this screen's TREETYPE constant along with pid and the isBuy value
        // set by the detail callback.
        val factory: BaseNodeViewFactory = NodeViewFactory(this,TREETYPE,pid,isBuy)
        val treeView = TreeView(root, this, factory)
        val view: View = treeView.view
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)

        val llContainer = findViewById<LinearLayout>(R.id.ll_container)
        // Each call appends another tree view to ll_container.
        llContainer.addView(view)

    }

    /**
     * Builds sections at level 0, lessons at level 1 and items at level 2, attaching each child
     * before its parent is added. Nodes are only ever appended to root, so a second call would add
     * the sections again.
     */
    private fun initTreeData(data: ArrayList<ClassScheduleResponse>) {


        for (baseData in data) {
            val sectionNode: TreeNode  = TreeNode(baseData)
            sectionNode.setLevel(0)
            for (lesson in baseData.children) {
                val leaf1: TreeNode = TreeNode(lesson)
                leaf1.setLevel(1)
                for (item in lesson.children) {
                    val leaf2: TreeNode = TreeNode(item)
                    leaf2.setLevel(2)
                    leaf1.addChild(leaf2)
                }
                sectionNode.addChild(leaf1)

            }
            root.addChild(sectionNode)

        }


    }
}
