/*
 * Stores a freshly loaded lesson list in UserManager, then posts MessageEvent(11) on the event bus
 * so subscribers can react.
 */
package com.jallevo.app.qqk.user

import android.util.Log
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.network.ExamLessonResponse

/**
 * 科目列表加载器
 */
object LessonListReceiver {
    fun onLessonsLoaded(lessonList: ArrayList<ExamLessonResponse>) {
        Log.e("ExamGoalActivity","------------子科目------>"+lessonList)
        UserManager.setLessons(lessonList)
        // The event is sent only after the lessons are stored, so subscribers read the new list.
        EventBusUtil.sendEvent(MessageEvent(11))
    }
}
