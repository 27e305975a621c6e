/*
 * Shows the chapter-practice screen and requests the chapter list as soon as it is created. On
 * success, the response items are turned into a tree of nodes whose levels come from each item's
 * originalLevel. The tree view is then placed in a frame, and the screen shows a total built from
 * the top-level items' counts. Rows of any view type other than 0 or 1 get a callback that sets
 * the study flag and opens ChapterActivity for a result. onActivityResult then reports an empty
 * chapter with a toast. If the request fails, an error dialog is shown instead, and its callback
 * closes the screen.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.question.exercise.ChapterActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeViewBinder
import com.jallevo.app.qqk.user.UserManager as UserSession
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory
import com.xf.androidtreeview.TreeView

/**
 * 页面名称:　章节练习
 */
class ExerciseChapterActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to startActivityForResult and checked in onActivityResult to
         * recognise returns from ChapterActivity.
         */
        internal const val OPEN_CHAPTER = 0x00
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_chapter)

        findViewById<ImageView>(Id.toolbar_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(Id.toolbar_title).text = "章节练习"

        //加载本章节目录树
        ExerciseRepository.ChapterTree.fetchChapters(
                { data ->
                    // 类型为1且没有子节点的节点改为类型"2"
                    fun transformTreeData(root: TreeNode, dataList: ArrayList<ExerciseTreeListResponse>?) {
                        // Builds the tree depth first: each item's children are attached to its
                        // own node before that node is added to root. A null list adds nothing.
                        dataList?.forEach {
                            val node = TreeNode(it)
                            // nodeType starts as a copy of originalLevel. toInt() below throws
                            // NumberFormatException if the value is not numeric.
                            it.nodeType = it.originalLevel
                            // Items that have children, or whose level is not 1, keep
                            // originalLevel as it is.
                            if (it.nodeType.toInt() == 1 && it.children.isNullOrEmpty())
                                it.nodeType = "2"

                            // The node's level comes from the adjusted nodeType, so a childless
                            // item with originalLevel "1" gets level 2 here.
                            node.setLevel(it.nodeType.toInt())

                            transformTreeData(node, it.children)
                            root.addChild(node)
                        }
                    }

                    // Holds no item itself; only its children carry response data.
                    val chapterTree = TreeNode.root()
                    transformTreeData(chapterTree, data)

                    // Clearing first leaves the frame holding only the newly built tree view.
                    findViewById<FrameLayout>(Id.exercise_frame).removeAllViews()
                    findViewById<FrameLayout>(Id.exercise_frame).addView(

                            TreeView(chapterTree,
                                    this@ExerciseChapterActivity,
                                    object : BaseNodeViewFactory() {
                                        // Binder choice by view type: 0 and 1 get binders without
                                        // a callback, and every other value gets the binder that
                                        // can open a chapter.
                                        override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder {

                                            return when (viewType) {
                                                0 -> TreeLevel1NodeViewBinder(view)
                                                1 -> TreeLevel2NodeViewBinder(view)
                                                else -> TreeLevel3NodeViewBinder(view) { id, title, parentTitle, totalCount ->
                                                    UserSession.setStudyFlag(true)
                                                    val intent = Intent(this@ExerciseChapterActivity, ChapterActivity::class.java)
                                                    intent.putExtra("ARG_ID", id)
                                                    intent.putExtra("ARG_TITLE", title)
                                                    intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                                    intent.putExtra("ARG_TOTAL_COUNT", totalCount)

                                                    startActivityForResult(intent, OPEN_CHAPTER)
                                                }
                                            }
                                        }
                                    }).view
                    )

                    //刷新总题数
                    var totalQuestions = 0
                    // Sums totalCount over top-level items only; children are not added. For
                    // example, items with "30" and "12" give 42. A non-numeric count throws
                    // NumberFormatException.
                    data.forEach {
                        totalQuestions += it.totalCount.toInt()
                    }
                    findViewById<TextView>(Id.exercise_question_count).text =
                            getString(R.string.format_question_total_count, totalQuestions.toString())
                },

                // 处理错误
                {
                    // The dialog's callback closes this screen, so a failed load does not leave an
                    // empty tree.
                    AppDialogs.showErrorDialog(this@ExerciseChapterActivity) {
                        this.finish()
                    }
                })
    }

    /**
     * 从章节练习返回时, 结果码为160则提示本章节暂无练习题
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode == OPEN_CHAPTER) {
            @Suppress("NON_EXHAUSTIVE_WHEN")
            when (resultCode) {
                // Any other result code, including a normal return, shows nothing.
                ChapterActivity.RESULT_EMPTY -> AppToastUtil.showToast("本章节暂无练习题", this)
            }
        }
    }
}
