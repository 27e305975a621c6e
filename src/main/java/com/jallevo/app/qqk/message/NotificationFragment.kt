/*
 * Notice list screen backed by NoticeAdapter. Every onStart fetches the list through
 * Client.getNoticeList and replaces the adapter data. A click on an unread row calls
 * Client.readNotice, and the row is flipped locally only when that call's callback runs. The read
 * flag lives in each NoticeResponse held by the adapter.
 */
package com.jallevo.app.qqk.message

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.fragment_notification.*

/**
 * 消息中心的“通知”页：用户的评论回复、通知和系统消息，新的在前；点一条未读的标为已读
 */
class NotificationFragment : Fragment() {
    // The adapter is created with the fragment, so it outlives each view and keeps its rows across
    // onViewCreated calls.
    private val noticeAdapter = NoticeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notification_recy.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        notification_recy.adapter = noticeAdapter
        noticeAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null))
        noticeAdapter.setOnItemClickListener { _, _, position ->
            val notice = noticeAdapter.data[position]
            // Rows already marked read send no request.
            if (notice.isRead == "0") {
                Client.readNotice(notice.id) {
                    // Changing the shared object and redrawing hides the unread dot without
                    // refetching. The next onStart replaces it with server data anyway.
                    notice.isRead = "1"
                    noticeAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Client.getNoticeList { noticeAdapter.setNewData(it) }
    }

    class NoticeAdapter : BaseQuickAdapter<NoticeResponse, BaseViewHolder>(R.layout.item_notification_layout) {
        override fun convert(helper: BaseViewHolder, item: NoticeResponse) {
            helper.setText(R.id.tv_notice_title, item.title)
            helper.setText(R.id.tv_notice_content, item.content)
            // time is parsed with toInt, which throws on text that is not an integer within Int
            // range.
            helper.setText(R.id.tv_notice_time, AppToastUtil.formatDate(item.time.toInt()))
            helper.setVisible(R.id.notice_unread, item.isRead == "0")
        }
    }
}
