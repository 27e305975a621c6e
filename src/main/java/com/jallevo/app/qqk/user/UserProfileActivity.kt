/*
 * Shows the user's profile rows, each filled from UserManager, and opens an editor for each row: a
 * separate edit activity for nickname and major, a choice-list dialog for gender, job and
 * education, and a date picker for birthday and graduate year. Dialog and picker choices go to
 * ProfileRemote first. UserManager, the row label and RESULT_OK are updated inside the callback
 * handed to that call. Edit-activity results come back through onActivityResult, matched by the
 * two request codes in the companion object. An extra section with a count is inflated only when
 * UserManager reports additional profile data.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.ProfileRemote
import com.jallevo.app.qqk.widget.ProfileItemView
import com.qqk.doctor.huawei.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)

        // Finishing here keeps whatever result an earlier edit set, so the caller still sees
        // RESULT_OK after any saved change.
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_my_document)

        findViewById<ProfileItemView>(R.id.profile_nick_name).apply {
            setTitle(R.string.label_nick_name)
            setItemValue(UserManager.getNickName())
            setOnClickListener {
                val intent = Intent(this@UserProfileActivity, UserProfileEditActivity::class.java)
                // The edit screen receives the field type and the current value under these two
                // keys, and the matching onActivityResult branch re-reads the nickname when it
                // returns.
                intent.putExtra("KEY_TYPE", "TYPE_NICK_NAME")
                intent.putExtra("KEY_OLD_CONTENT", UserManager.getNickName())
                this@UserProfileActivity.startActivityForResult(intent, REQUEST_MODIFY_NICK_NAME)
            }
        }

        findViewById<ProfileItemView>(R.id.profile_gender).apply {
            setTitle(R.string.label_gender)
            setItemValue(UserManager.getGender())
            setOnClickListener {
                val dialogFragment = ProfileChoiceListDialogFragment.newGenderDialog()
                dialogFragment.setListener { item ->
                    ProfileRemote.updateGender(item.code) {
                        // The stored value is the item's code, while the label below shows its
                        // name, so what is saved and what is displayed can differ.
                        UserManager.setGender(item.code)
                        findViewById<ProfileItemView>(R.id.profile_gender).setItemValue(item.name)
                        // RESULT_OK tells the activity that launched this screen that at least one
                        // profile field changed.
                        setResult(Activity.RESULT_OK)
                    }
                }
                // Each dialog is shown under its own tag in the fragment manager.
                dialogFragment.show(supportFragmentManager, "TAG_GENDER")
            }
        }

        findViewById<ProfileItemView>(R.id.profile_birthday).apply {
            setTitle(R.string.label_birthday)
            setItemValue(UserManager.getBirthday())
            // The birthday row opens a picker instead of a dialog or an edit screen.
            setOnClickListener { openBirthdayPicker() }
        }

        findViewById<ProfileItemView>(R.id.profile_job).apply {
            setTitle(R.string.label_job)
            setItemValue(UserManager.getJob())
            setOnClickListener {
                val dialogFragment = ProfileChoiceListDialogFragment.newJobDialog()
                dialogFragment.setListener { item ->
                    ProfileRemote.updateJob(item.code) {
                        UserManager.setJob(item.code)
                        findViewById<ProfileItemView>(R.id.profile_job).setItemValue(item.name)
                        setResult(Activity.RESULT_OK)
                    }
                }
                dialogFragment.show(supportFragmentManager, "TAG_JOB_OR_SCHOOL")
            }
        }

        findViewById<ProfileItemView>(R.id.profile_education).apply {
            setTitle(R.string.label_education)
            setItemValue(UserManager.getEducation())
            setOnClickListener {
                val dialogFragment = ProfileChoiceListDialogFragment.newEducationDialog()
                dialogFragment.setListener { item ->
                    ProfileRemote.updateEducation(item.code) {
                        UserManager.setEducation(item.code)
                        findViewById<ProfileItemView>(R.id.profile_education).setItemValue(item.name)
                        setResult(Activity.RESULT_OK)
                    }
                }
                dialogFragment.show(supportFragmentManager, "TAG_EDUCATION")
            }
        }

        findViewById<ProfileItemView>(R.id.profile_major).apply {
            setTitle(R.string.label_major)
            setItemValue(UserManager.getMajor())
            setOnClickListener {
                val intent = Intent(this@UserProfileActivity, UserProfileEditActivity::class.java)
                intent.putExtra("KEY_TYPE", "TYPE_MAJOR")
                intent.putExtra("KEY_OLD_CONTENT", UserManager.getMajor())
                this@UserProfileActivity.startActivityForResult(intent, REQUEST_MODIFY_MAJOR)
            }
        }

        findViewById<ProfileItemView>(R.id.profile_graduate_year).apply {
            setTitle(R.string.label_graduate_year)
            setItemValue(UserManager.getGraduateYear())
            setOnClickListener { openGraduateYearPicker() }
        }

        // The extra section and its count appear only when UserManager reports additional profile
        // data.
        if (UserManager.hasAdditionalProfile()) {
            val additionalProfileLayout = View.inflate(this, R.layout.include_additional_profile, null)
            findViewById<FrameLayout>(R.id.profile_additional_layout).apply {
                // Clearing the container first leaves exactly one copy of the inflated layout in
                // it.
                removeAllViews()
                addView(additionalProfileLayout)
            }
            findViewById<TextView>(R.id.additional_count).apply {
                text = UserManager.getAdditionalCount()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two request codes started from this screen are handled. Any other code falls
        // through and changes nothing.
        when (requestCode) {
            REQUEST_MODIFY_NICK_NAME ->{
                // The edit screen is expected to save the new value itself. Here the label is only
                // re-read from UserManager, and only on RESULT_OK; a cancel leaves it alone.
                if (resultCode == Activity.RESULT_OK) {
                    findViewById<ProfileItemView>(R.id.profile_nick_name).setItemValue(UserManager.getNickName())
                    setResult(Activity.RESULT_OK)
                }
            }

            // Same flow as the nickname branch: refresh from UserManager and report RESULT_OK only
            // when the edit screen returned RESULT_OK.
            REQUEST_MODIFY_MAJOR ->{
                if (resultCode == Activity.RESULT_OK) {
                    findViewById<ProfileItemView>(R.id.profile_major).setItemValue(UserManager.getMajor())
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    private fun openBirthdayPicker() {
        // The type flags turn on the year, month and day columns and hide hour, minute and second,
        // so the picked date carries no user-chosen time of day.
        val pvTime = TimePickerBuilder(this@UserProfileActivity, OnTimeSelectListener { date, v ->
            val birthday = date.time
            // A date after the current moment is rejected with a toast, and nothing is sent or
            // stored.
            if (System.currentTimeMillis() < birthday) {
                Toaster.showToast("出生日期不得超过当前时间", this@UserProfileActivity)
            } else {
                // Sent in seconds, stored locally in milliseconds
                ProfileRemote.updateBirthday((birthday / 1000).toString()) {
                    // The picked value is in epoch milliseconds, so 946684800000 is sent as
                    // "946684800" and stored unchanged. The label is then re-read from UserManager
                    // rather than built from the picked date.
                    UserManager.setBirthday(birthday)
                    findViewById<ProfileItemView>(R.id.profile_birthday).setItemValue(UserManager.getBirthday())
                    setResult(Activity.RESULT_OK)
                }
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()

        // The picker opens on today's date each time, not on the saved birthday.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    private fun openGraduateYearPicker() {
        // Only the year column is enabled, so the remaining fields of the picked date carry no
        // user choice.
        val pvTime = TimePickerBuilder(this@UserProfileActivity, OnTimeSelectListener { date, v ->
            val year = SimpleDateFormat("yyyy", Locale.PRC).format(date)
            ProfileRemote.updateGraduateYear(year) {
                UserManager.setGraduateYear(year)
                findViewById<ProfileItemView>(R.id.profile_graduate_year).setItemValue(UserManager.getGraduateYear())
                setResult(Activity.RESULT_OK)
            }
        }).setType(booleanArrayOf(true, false, false, false, false, false))
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()

        // Like the birthday picker, this one starts on the current year rather than the saved
        // graduate year.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }
    
    companion object {
        /**
         * The two codes must stay distinct, because onActivityResult tells the nickname and major
         * edits apart only by this value.
         */
        private const val REQUEST_MODIFY_NICK_NAME = 1
        private const val REQUEST_MODIFY_MAJOR = 2
    }
    
}
