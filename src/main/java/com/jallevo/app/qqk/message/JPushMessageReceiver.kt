package com.jallevo.app.qqk.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles JPush broadcasts; only NOTIFICATION_OPENED navigates, other actions are logged or
 * ignored.
 */
class JPushMessageReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "JPushMessageReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Any exception, including malformed EXTRA JSON, is logged here and nothing is opened.
        try {
            val bundle = intent!!.extras
            Log.e(TAG, "------JPush 推送过来数据---->" + printBundleData(bundle) + "--action--》" + intent.action)

            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    Log.e(TAG, "-------ACTION_REGISTRATION_ID----------->" + bundle.getString("cn.jpush.android.REGISTRATION_ID"))
                }

                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                }

                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                }

                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    // Logged-out users always land on EntryActivity, whatever the notification
                    // carries.
                    if (!UserManager.isLoggedIn()) {
                        val i = Intent(context, EntryActivity::class.java)
                        // A receiver context is not an Activity, so NEW_TASK is required to start
                        // one.
                        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(i)
                        return
                    }

                    if (bundle.keySet().contains("cn.jpush.android.EXTRA")) {
                        Log.e(TAG, "------EXTRA_EXTRA----++++++++++++-------->" +bundle.getString("cn.jpush.android.EXTRA"))
                        // An empty JSON payload means no target, so the app just opens
                        // MainActivity.
                        if (bundle.getString("cn.jpush.android.EXTRA") == "{}"){
                            val intent = Intent(context, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                            return
                        }
                        //获取额外的JSON
                        val extraJson = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        var i: Intent?
                        i = null
                        Log.e(TAG, "------type------------>" + extraJson.optString("url_type"))
                        // optString returns "" for a missing key, so an absent or unknown url_type
                        // matches no branch and leaves i null.
                        when(extraJson.optString("url_type")){
                            "1"->{
                                i = Intent(context, ExamSignUpActivity::class.java)

                                i.putExtra("examId", extraJson.optString("url_con"))
                            }
                            "2"-> {
                                // Under type 2, url_con picks the screen; the three course lists
                                // differ only by the "type" extra: jp 1, yh 0, shsh 2.
                                when(extraJson.optString("url_con")){
                                    "jp" -> {
                                        i = Intent(context, AllCourseActivity::class.java)
                                        i.putExtra("type", 1)
                                    }
                                    "yh" -> {
                                        i = Intent(context, AllCourseActivity::class.java)
                                        i.putExtra("type", 0)
                                    }

                                    "gkk" -> {
                                        i = Intent(context, PublicLiveCourseActivity::class.java)
                                    }

                                    "mock" -> {
                                        i = Intent(context, ExamActivity::class.java)
                                    }

                                    "shsh" -> {
                                        i = Intent(context, AllCourseActivity::class.java)
                                        i.putExtra("type", 2)
                                    }
                                }
                            }
                            "3"-> {
                                // Type 3 passes url_con as the course ID; type 4 passes it as the
                                // page URL.
                                i = Intent(context, CourseDetailActivity::class.java)
                                i.putExtra("courseId", extraJson.optString("url_con"))
                            }
                            "4"-> {
                                i = Intent(context, WebActivity::class.java)
                                i.putExtra("KEY_URL", extraJson.optString("url_con"))

                            }

                        }
                        i?.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(i)
                    }
                }

                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" -> {
                }

                "cn.jpush.android.intent.CONNECTION" -> {
                }

                else -> {
                    Log.e(TAG, "------------->" + intent.action)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "--------Exception------------>", e)
        }

    }

    /**
     * Builds a log dump of the bundle; keys are read with their own getter because NOTIFICATION_ID
     * is an int and CONNECTION_CHANGE a boolean.
     */
    private fun printBundleData(bundle: Bundle): String {
        val builder = StringBuilder()
        for (key in bundle.keySet()) {
            if (key == "cn.jpush.android.NOTIFICATION_ID") {
                builder.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                builder.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            } else if (key == "cn.jpush.android.EXTRA") {
                // An empty EXTRA is skipped rather than parsed.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data")
                    continue
                }

                try {
                    val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                    Log.e(TAG, "------EXTRA_EXTRA 额外的JSON--------------->$json")
                    val it = json.keys()

                    while (it.hasNext()) {
                        val myKey = it.next()
                        // Each JSON field is listed under the EXTRA key as "name - value".
                        builder.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]")
                    }
                } catch (e: JSONException) {
                    // A parse failure drops only the EXTRA entries; other keys are still logged.
                    Log.e(TAG, "Get message extra JSON error!")
                }

            } else {
                builder.append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
        return builder.toString()
    }

}
