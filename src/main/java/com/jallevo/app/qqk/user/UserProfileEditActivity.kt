/*
 * A screen for editing one profile field, either the nickname or the major, chosen by the KEY_TYPE
 * extra and prefilled from KEY_OLD_CONTENT. When the user taps the right-hand "保存" text, the input
 * is checked for blank text and length, then sent through ProfileRemote. On success it is saved
 * locally through UserManager, the result is set to RESULT_OK and the screen closes. On failure
 * the server message is shown and the screen stays open so the user can retry. A caller must pass
 * KEY_TYPE, or the screen closes at once.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.ProfileRemote
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_user_profile_edit.*

class UserProfileEditActivity : BaseActivity() {

    private var inputContent = ""
    private var editType = ""


    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_OLD_CONTENT = "KEY_OLD_CONTENT"

        const val TYPE_NICK_NAME = "TYPE_NICK_NAME"
        const val TYPE_MAJOR = "TYPE_MAJOR"
    }


    // Any type other than the two known ones falls back to the app name.
    @StringRes
    private fun getToolbarTitle(): Int {
        return when (editType) {
            TYPE_NICK_NAME -> R.string.label_modify_nick_name
            TYPE_MAJOR -> R.string.label_modify_major
            else -> R.string.app_name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_edit)

        // A missing extra becomes "", which the next check rejects.
        editType = intent.getStringExtra(KEY_TYPE) ?: ""

        if (editType.isEmpty()) {
            Toast.makeText(this, "参数错误，请返回重试", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Any non-empty type other than TYPE_NICK_NAME gets the major prompt.
        if(editType==TYPE_NICK_NAME)
        {
            tv_introduce.text="请填写您的昵称"
        }else{
            tv_introduce.text="请填写您所学专业"
        }

        toolbar_back.setOnClickListener { finish() }
        // 初始化标题
        toolbar_title.setText(getToolbarTitle())
        // 初始化右侧文字
        tv_right.visibility = View.VISIBLE
        tv_right.text="保存"
        // The old value is optional. Without it the field starts empty.
        val content = intent.getStringExtra(KEY_OLD_CONTENT)?:""
        edit_content.setText(content)
        edit_content.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                inputContent = editable.toString()
            }
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        edit_content.requestFocus()
        // 绑定保存回调
        tv_right.setOnClickListener {
            // The text is read fresh on each tap rather than from a cached value.
            val content=edit_content.text.toString()
            // 为空判断
            if (content.isBlank()) {
                Toaster.showToast(getString(R.string.label_input_empty),this)
                return@setOnClickListener
            }
            // 类型判断
            when (editType) {
                TYPE_NICK_NAME -> {
                    val nickname = edit_content.text.toString()
                    // The limit counts characters after trimming, so a 31-character entry with one
                    // trailing space passes.
                    if (nickname .trim().length > 30) {
                        Toaster.showToast("昵称不能超过30个字符",this)
                        return@setOnClickListener
                    }
                    // UserManager is updated only inside the success callback, so local data
                    // changes only after the server accepts the new value.
                    ProfileRemote.updateNickName(edit_content.text.toString(), {
                        UserManager.saveNickName(edit_content.text.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, { _, msg -> Toaster.showError(msg,this) })
                }
                TYPE_MAJOR -> {
                    val major = edit_content.text.toString()
                    // Majors allow 60 trimmed characters, twice the nickname limit.
                    if (major.trim().length > 60) {
                        Toaster.showToast("专业不能超过60个字符",this)
                        return@setOnClickListener
                    }
                    ProfileRemote.updateMajor(edit_content.text.toString(), {
                        UserManager.saveMajor(edit_content.text.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, { _, msg ->
                        Toaster.showError(msg,this)
                    })
                }
            }
        }
    }

}
