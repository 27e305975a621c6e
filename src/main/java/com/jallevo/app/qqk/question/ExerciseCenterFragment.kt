/*
 * Shows a tree of exercise chapters for either the error book or the collection, chosen by the
 * type string that newInstance stores in the arguments and onCreate reads back. Each time the
 * fragment resumes it fetches the matching tree from ExerciseRepository, turns it into TreeNode
 * objects and puts a new TreeView into exercise_frame, choosing node binders by level and type.
 * Tapping a node at the deepest binder level opens ErrorBookActivity or CollectActivity for a
 * result. onActivityResult shows a toast when that activity reports an empty chapter, and the
 * header shows the summed totalCount of the top-level entries.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.question.exercise.CollectActivity
import com.jallevo.app.qqk.question.exercise.ErrorBookActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeErrorBookViewBinder
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory
import com.xf.androidtreeview.TreeView
import kotlinx.android.synthetic.main.fragment_exercise_center.*

class ExerciseCenterFragment : Fragment() {
    // Any value other than TYPE_ERROR_BOOK, including this empty default, takes the collection
    // path in onResume and in the binder factory.
    private var type = ""

    companion object {
        internal const val TYPE_ERROR_BOOK = "TYPE_ERROR_BOOK"
        internal const val TYPE_COLLECT = "TYPE_COLLECT"

        @JvmStatic
        fun newInstance(type: String) =
            ExerciseCenterFragment().apply {
                arguments = Bundle().apply {
                    // This key has to match the one read in onCreate, or type stays empty and the
                    // collection tree is shown.
                    putString("ARG_TYPE", type)
                }
            }

        /**
         * These request codes tell onActivityResult which activity returned, so each can be
         * checked against its own RESULT_EMPTY.
         */
        private const val OPEN_ERROR_BOOK = 1
        private const val OPEN_COLLECT = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or null argument leaves type empty, which selects the collection tree.
            type = it.getString("ARG_TYPE") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_center, container, false)
    }

    // The tree is fetched again on every resume, including on return from an opened chapter, so it
    // reflects what the repository returns at that moment.
    override fun onResume() {
        super.onResume()
        if (type != TYPE_ERROR_BOOK) {
            ExerciseRepository.ExamPaperRepository.getCollectTreeList(
                { list ->
                    showList(list)
                }, {
                    // On failure the error dialog closes the host activity when dismissed; if the
                    // fragment is already detached, activity is null and nothing is shown.
                    activity?.apply {
                        AppDialogs.showErrorDialog(this) {
                            finish()
                        }
                    }
                }
            )
        } else {
            ExerciseRepository.ExamPaperRepository.getErrorBookTreeList(
                { list ->
                    showList(list)
                }, {
                    activity?.apply {
                        AppDialogs.showErrorDialog(this) {
                            finish()
                        }
                    }
                }
            )
        }
    }

    private fun showList(treeList: ArrayList<ExerciseTreeListResponse>) {
        // Builds the tree nodes; a first-level entry without children is shown as level 2
        fun transformTreeData(root: TreeNode, dataList: ArrayList<ExerciseTreeListResponse>?) {
            dataList?.forEach { examPaper ->
                val formatNode = TreeNode(examPaper)
                // The level is reset from originalLevel first, so a level changed to "2" on an
                // earlier pass cannot carry over if the same object is transformed again.
                examPaper.level = examPaper.originalLevel
                // Integer.parseInt throws NumberFormatException if a level string is not numeric.
                if (Integer.parseInt(examPaper.level) == 1) {
                    if (examPaper.children.isNullOrEmpty()) {
                        examPaper.level = "2"
                    }
                }
                formatNode.setLevel(Integer.parseInt(examPaper.level))
                transformTreeData(formatNode, examPaper.children)
                // Children are attached before the node is added, so the whole subtree is built
                // depth-first in the order of the data list.
                root.addChild(formatNode)
            }
        }

        val rootNode = TreeNode.root()
        transformTreeData(rootNode, treeList)

        // If the view was destroyed before the repository answered, exercise_frame is null and the
        // method returns without building anything.
        val context = exercise_frame?.context ?: return
        val treeView = TreeView(rootNode, context, object : BaseNodeViewFactory() {
            override fun getNodeViewBinder(view: View?, level: Int): BaseNodeViewBinder {
                val binder: BaseNodeViewBinder
                // Levels 0 and 1 get plain binders; every deeper level gets a binder with a click
                // callback that opens the chapter.
                when (level) {
                    0 -> {
                        binder = when (type) {
                            TYPE_ERROR_BOOK -> TreeLevel1NodeErrorBookViewBinder(view)
                            else -> TreeLevel1NodeCollectViewBinder(view)
                        }
                    }
                    1 -> {
                        binder = when (type) {
                            TYPE_ERROR_BOOK -> TreeLevel2NodeErrorBookViewBinder(view)
                            else -> TreeLevel2NodeCollectViewBinder(view)
                        }
                    }
                    else -> {
                        binder = when (type) {
                            TYPE_ERROR_BOOK -> {
                                // The fourth callback value is ignored here; only id, title and
                                // parentTitle go to ErrorBookActivity.
                                TreeLevel3NodeErrorBookViewBinder(view) { id, title, parentTitle, _ ->
                                    val intent = Intent(activity, ErrorBookActivity::class.java)
                                    intent.putExtra("ARG_ID", id)
                                    intent.putExtra("ARG_TITLE", title)
                                    intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                    startActivityForResult(intent, OPEN_ERROR_BOOK)

                                }
                            }
                            else -> {
                                // totalCount is passed in but not put into the intent, so
                                // CollectActivity gets the same three extras as ErrorBookActivity.
                                TreeLevel3NodeCollectViewBinder(view) { id, title, parentTitle, totalCount ->
                                    val intent = Intent(activity, CollectActivity::class.java)
                                    intent.putExtra("ARG_ID", id)
                                    intent.putExtra("ARG_TITLE", title)
                                    intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                    startActivityForResult(intent, OPEN_COLLECT)

                                }
                            }
                        }
                    }
                }
                return binder
            }
        })

        exercise_frame?.let {
            // Removing the old views stops the trees from stacking when onResume rebuilds the
            // list.
            it.removeAllViews()
            it.addView(treeView.view)
        }

        // Only top-level entries are summed, not their children; for example, totalCount "3" and
        // "5" give 8. toInt throws if a count is not numeric.
        var count = 0
        treeList.forEach {
            count += it.totalCount.toInt()
        }
        exercise_question_count?.apply {
            text = getString(R.string.format_question_total_count, count.toString())
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 160: the opened chapter has no entries
        when (requestCode) {
            OPEN_ERROR_BOOK -> {
                // Only RESULT_EMPTY triggers the toast; any other result code, including a normal
                // return, does nothing.
                if (resultCode == ErrorBookActivity.RESULT_EMPTY) {
                    activity?.apply {
                        AppToastUtil.showToast("本章节暂无错题", this)
                    }
                }
            }
            OPEN_COLLECT -> {
                if (resultCode == CollectActivity.RESULT_EMPTY) {
                    activity?.apply {
                        AppToastUtil.showToast("本章节暂无收藏", this)
                    }
                }
            }
            else -> {
            }
        }
    }
}
