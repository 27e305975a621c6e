/*
 * Shows exam categories as button-styled rows in a RecyclerView, with one row highlighted by
 * selectedPosition. The adapter keeps its own list, filled by setGoalList or addGoal. A caller can
 * pair getGoal and setSelectedPosition with the row position from the click listener. Each change
 * calls notifyDataSetChanged, which re-binds every visible row.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.qqk.doctor.huawei.R

internal class GoalAdapter(val activity: Activity, private val listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<GoalViewHolder>() {

    private val goalList = ArrayList<ExamCategoryResponse>()

    /**
     * -1 means no row is selected, because it matches no adapter position.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_learning_goal, parent, false)
        return GoalViewHolder(item, listener)
    }

    override fun getItemCount(): Int {
        return goalList.size
    }

    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        // Rows whose root view is not a TextView get no text or style.
        if (holder.itemView is TextView) {
            val itemTextView = holder.itemView as TextView
            itemTextView.text = goalList[position].name
            // With selectedPosition 2, row 2 gets white text on the enabled background, and every
            // other row gets green text with a border.
            if (selectedPosition == position) {
                itemTextView.setTextColor(activity.resources.getColor(R.color.color_white))
                itemTextView.setBackgroundResource(R.drawable.bg_button_enable)
            } else {
                itemTextView.setTextColor(activity.resources.getColor(R.color.color_FF00B956))
                itemTextView.setBackgroundResource(R.drawable.bg_button_border)
            }
            // The user's current goal is always highlighted too, whatever the selection state
            val currentUserExamGoal = UserManager.getExamTypeName()
            if (currentUserExamGoal == goalList[position].name) {
                itemTextView.setTextColor(activity.resources.getColor(R.color.color_white))
                itemTextView.setBackgroundResource(R.drawable.bg_button_enable)
            }

        }
    }

    fun setGoalList(list: ArrayList<ExamCategoryResponse>) {
        // Clearing and then re-adding means later changes to the passed list do not reach the
        // adapter.
        this.goalList.clear()
        this.goalList.addAll(list)
        notifyDataSetChanged()
    }

    fun addGoal(item: ExamCategoryResponse) {
        goalList.add(item)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position, such as -1 or a stale index after the list
     * shrinks.
     */
    fun getGoal(position : Int) : ExamCategoryResponse? {
        return goalList.getOrNull(position)
    }

    fun setSelectedPosition(position: Int){
        // No bounds check is made; a position past the end highlights no row.
        selectedPosition = position
        notifyDataSetChanged()
    }
}
