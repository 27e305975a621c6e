/*
 * Turns a DiamondTaskResponse into one flat list of wrapper rows, and picks each row's layout and
 * binding from the wrapper's type. setDataList must run before rows appear, because item count,
 * view type, binding and both click callbacks all index the same diamondTaskList by adapter
 * position. A task row's reward view shows one of three states, chosen by finished and received.
 * Tapping it records the claim, then refetches the task list and the user profile. Tapping a
 * share-related task row opens a share dialog.
 */
package com.jallevo.app.qqk.payment

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.jallevo.app.qqk.exam.ExerciseRepository.ProfileRemote
import com.jallevo.app.qqk.network.DiamondTaskModel
import com.jallevo.app.qqk.exam.DiamondTaskResponse
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

/**
 * Shows diamond tasks as a flat list of group title rows and task rows. onRewardClaimed runs after a
 * reward is claimed and the profile is reloaded.
 */
class DiamondTaskAdapter(val mContext: FragmentActivity, private val onRewardClaimed: () -> Unit) : RecyclerView.Adapter<DiamondTaskViewHolder>() {
    /**
     * Rows in display order, so an index here equals an adapter position; setDataList rebuilds it
     * in full.
     */
    private val diamondTaskList = arrayListOf<DiamondTaskWrapper>()

    companion object {
        // These serve as both the wrapper type and the RecyclerView view type; onCreateViewHolder
        // inflates the task layout for any value other than TYPE_TITLE.
        private const val TYPE_TITLE = 1
        private const val TYPE_TASK = 2
    }

    fun setDataList(diamondTaskResponse: DiamondTaskResponse) {
        // A group only gets a title row when it has tasks
        fun setItem(model: DiamondTaskModel) {
            // A group with 0 tasks adds no rows, while a group with 3 tasks adds 4 rows: one title
            // and three tasks.
            if (model.tasks.isEmpty()) return
            diamondTaskList.add(DiamondTaskWrapper(TYPE_TITLE, model.title))

            model.tasks.forEach {
                diamondTaskList.add(DiamondTaskWrapper(TYPE_TASK, task = it))
            }
        }

        // Clearing first keeps repeated calls, such as the refetch after a claim, from appending
        // duplicate rows.
        diamondTaskList.clear()
        // All firstGroup rows come before all secondGroup rows.
        setItem(diamondTaskResponse.firstGroup)
        setItem(diamondTaskResponse.secondGroup)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiamondTaskViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(if (viewType == TYPE_TITLE) R.layout.item_diamond_task_title else R.layout.item_diamond_task, parent, false)
        // The callback reads the wrapper at the given position, so that position must still exist
        // in diamondTaskList when it runs.
        return DiamondTaskViewHolder(view) { position ->
            diamondTaskList[position].apply {
                // Only task rows whose name contains one of these four substrings open the share
                // dialog; any other row does nothing here.
                if (this.type == TYPE_TASK && this.task != null && (this.task.name.contains("QQ") || this.task.name.contains("微博") || this.task.name.contains("微信") || this.task.name.contains("朋友圈"))) {
                    val supportFragmentManager = mContext.supportFragmentManager
                    val shareListDialogFragment = ShareListDialogFragment.newInstance(mContext, 5)
                    shareListDialogFragment.show(supportFragmentManager, "ShareListDialogFragment")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return diamondTaskList.count()
    }

    override fun getItemViewType(position: Int): Int {
        return diamondTaskList[position].type
    }

    override fun onBindViewHolder(holder: DiamondTaskViewHolder, position: Int) {
        val diamondTaskWrapper = diamondTaskList[position]
        if (diamondTaskWrapper.type == TYPE_TITLE) {
            // The title text is set only when the inflated root is a RelativeLayout; otherwise the
            // row keeps its inflated text.
            if (holder.itemView is RelativeLayout) {
                val tv_title = holder.itemView.findViewById<TextView>(ViewIds.tv_title)
                tv_title.text = diamondTaskWrapper.title
            }
        } else {
            val task = diamondTaskWrapper.task
            if (task != null) {
                val context = holder.itemView.context
                // For example, a task with current 1 and total 3 shows its name followed by
                // "(1/3)".
                holder.itemView.findViewById<TextView>(ViewIds.item_title).text = "${task.name}(${task.current}/${task.total})"
                // Views are recycled, so every branch sets text, color, background and enabled
                // state again, keeping values from an earlier binding out of this row.
                if (task.finished) {
                    if (task.received) {
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).text = context.getString(R.string.label_received)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).setTextColor(Color.GRAY)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).setBackgroundColor(Color.TRANSPARENT)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).isEnabled = false
                    } else {
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).text = context.getString(R.string.format_get_diamond, task.diamond)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).setTextColor(Color.WHITE)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).setBackgroundResource(R.drawable.bg_button_diamond)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).setPadding(22, 8, 22, 8)
                        holder.itemView.findViewById<TextView>(ViewIds.item_count).isEnabled = true
                    }
                } else {
                    holder.itemView.findViewById<TextView>(ViewIds.item_count).text = context.getString(R.string.format_plus, task.diamond)
                    holder.itemView.findViewById<TextView>(ViewIds.item_count).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryRed))
                    holder.itemView.findViewById<TextView>(ViewIds.item_count).setBackgroundColor(Color.TRANSPARENT)
                    holder.itemView.findViewById<TextView>(ViewIds.item_count).isEnabled = false
                }
                // The listener is replaced at each binding. A disabled view does not deliver
                // clicks, so only the finished but unreceived state starts a claim.
                holder.itemView.findViewById<TextView>(ViewIds.item_count).setOnClickListener {
                    // The task captured here comes from this binding. Once acqRecord calls back,
                    // the task refetch and the profile refresh run as two separate requests, and
                    // this code does not fix which finishes first.
                    Client.acqRecord(UserManager.getUserId(), task.id) {
                        Client.fetchDiamondsTask(UserManager.getUserId()) { diamondTaskResponse ->
                            setDataList(diamondTaskResponse)
                            notifyDataSetChanged()
                        }
                        ProfileRemote.refreshUserInfo { info ->
                            UserManager.saveUserInfo(info)
                            // This waits only on the profile save, not on the task list refetch.
                            onRewardClaimed()
                        }
                    }
                }
            }
        }
    }

}
