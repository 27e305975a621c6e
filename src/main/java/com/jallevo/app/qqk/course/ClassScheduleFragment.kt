/*
 * Shows a course's schedule as a three-level tree. A main-thread EventBus message with code 1
 * supplies the course ID and purchase flag. The flag is stored, the schedule is fetched through
 * ExerciseRepository, and the callback rebuilds the nodes under root. It then adds either a
 * TreeView or an empty layout to the container. EventBus registration in onCreate and removal in
 * onDestroy bound when events can arrive.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.view.NodeViewFactory
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView
import kotlinx.android.synthetic.main.fragment_class_schedule.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 课程表
 */
class ClassScheduleFragment : Fragment() {

    /**
     * Replaced with a fresh empty root each time the view is created; each fetched schedule
     * replaces the tree built under it.
     */
    private lateinit var root: TreeNode
    /**
     * Second field of the last accepted event, passed to NodeViewFactory whenever the tree view is
     * built; stays empty until the first event.
     */
    private var isBuy: String = ""

    companion object {
        const val TAG = "ClassScheduleFragment"
        const val TREE_TYPE: Int = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here rather than with the view means events can arrive while no view exists,
        // which is why the fetch callback checks view first.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_class_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = TreeNode.root()
    }

    private fun addNodeView(pid: String) {
        val nodeViewFactory = NodeViewFactory(activity!!, TREE_TYPE, pid, isBuy)
        // Each call wraps the shared root in a new TreeView; the previous one was already removed
        // by removeAllViews in the fetch callback.
        val nodeView = TreeView(root, activity!!, nodeViewFactory).view
        nodeView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        container.addView(nodeView)
    }

    /* ---------------------------------------------- 获取课表 ----------------------------------------------*/

    /**
     * 获取产品ID
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getProductId(msgEvent: MessageEvent<String>) {
        // Only type 1 events carry the course ID and purchase flag; other types are ignored.
        if (msgEvent.code == 1) {
            // 格式: 课程ID,是否已购买("1"/"0")
            if (msgEvent.data!!.contains(',')) {
                val params = msgEvent.data!!.split(",")
                // For "12,1" this gives course ID "12", bought; extra commas are dropped after the
                // second field.
                isBuy = params[1]
                getClassSchedule(params[0]) // 获取课程表
            }
        }
    }

    /**
     * 获取课表
     */
    private fun getClassSchedule(pid: String) {
        ExerciseRepository.PackageRepository.getClassSchedule(pid) { datas ->
            if (view == null) return@getClassSchedule // 页面已关闭
            // Clearing both the container and root's children keeps a second fetch from stacking
            // its nodes and views on top of the first.
            container.removeAllViews()
            root.children.clear()
            // An empty list shows only the empty layout, and no tree view is created.
            if (datas.size == 0) {
                loadEmptyLayout()
            } else {
                initData(datas)
                addNodeView(pid)
            }
        }
    }

    private fun loadEmptyLayout() {
        val emptyView = LayoutInflater.from(activity!!).inflate(R.layout.layout_empty_view, null)
        container.addView(emptyView)
    }

    /**
     * 初始化数据
     */
    private fun initData(datas: ArrayList<ClassScheduleResponse>) {
        // Only three levels are copied, so deeper children are ignored. One course with 2 chapters
        // of 3 lessons each gives 1 + 2 + 6 = 9 nodes under root.
        for (parent in datas) {
            val firstNode = TreeNode(parent)
            firstNode.setLevel(0)
            for (item01 in parent.children) { // 二级
                val secondNode = TreeNode(item01)
                secondNode.setLevel(1)
                for (item02 in item01.children) { // 三级
                    val thirdNode = TreeNode(item02)
                    thirdNode.setLevel(2)
                    secondNode.addChild(thirdNode)
                }
                firstNode.addChild(secondNode)
            }
            root.addChild(firstNode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; no events are delivered after this.
        EventBus.getDefault().unregister(this)
    }
}
