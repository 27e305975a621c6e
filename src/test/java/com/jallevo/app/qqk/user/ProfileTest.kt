/*
 * Exercises the profile screen and its editors for the first seeded account, signing in before
 * each test. Every test checks two sides: the server's account state (nickname and the
 * string-valued profile map) and the row texts shown on screen. Text fields are edited in
 * UserProfileEditActivity, which is launched from the Intent the profile screen starts. Gender
 * comes from a bottom-sheet fragment found by tag, and dates and years from a NumberPicker dialog.
 * Each of these must post its result back before the row refreshes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.jallevo.app.qqk.widget.ProfileItemView
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTest() {
    /**
     * A getter over accounts[0]'s profile map; a key such as "major" is simply absent until saved,
     * which is why it reads null.
     */
    private val profile get() = server.state.accounts[0].profile

    @Before
    fun logIn() {
        signIn()
    }

    /**
     * A ProfileItemView keeps its value in the TextView at child index 1, so any change to that
     * row layout breaks every value read here.
     */
    private fun Activity.rowValue(id: Int) = (findViewById<ProfileItemView>(id).getChildAt(1) as TextView).text.toString()

    private fun edit(intent: Intent, text: String): UserProfileEditActivity {
        // The Intent is copied so that each launch gets its own instance even when one source
        // Intent is reused.
        val edit = launch(UserProfileEditActivity::class.java, Intent(intent))
        edit.type(R.id.edit_content, text)
        // tv_right is the toolbar action that saves the edit.
        edit.click(R.id.tv_right)
        return edit
    }

    @Test
    fun theNicknameIsEditedSavedAndShownOnReturn() {
        val screen = launch(UserProfileActivity::class.java)
        assertEquals("小林", screen.rowValue(R.id.profile_nick_name))
        screen.click(R.id.profile_nick_name)
        // The editor is started for a result, so its Intent is taken from the started-for-result
        // record rather than the plain started queue.
        val intent = shadowOf(screen).nextStartedActivityForResult.intent

        // Thirty-one characters is one over the nickname limit, so the editor refuses and stays
        // open.
        assertFalse(edit(intent, "长".repeat(31)).isFinishing)
        assertEquals("昵称不能超过30个字符", latestToast())
        val edit = edit(intent, "林同学")
        awaitMain { edit.isFinishing }
        assertEquals("林同学", server.state.accounts[0].nickName)
        // Handing RESULT_OK back by hand and then idling the main looper is what makes the profile
        // screen reload the row. Without both steps the row would keep the old nickname.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("林同学", screen.rowValue(R.id.profile_nick_name))
    }

    @Test
    fun editRefusalsAreShown() {
        val major = Intent().putExtra("KEY_TYPE", "TYPE_MAJOR")
        // A value of only spaces is treated as empty.
        edit(major, "  ")
        assertEquals("内容不能为空", latestToast())
        // Sixty-one characters is one over the major's limit.
        edit(major, "药".repeat(61))
        assertEquals("专业不能超过60个字符", latestToast())
        // Neither refused edit reached the server.
        assertEquals(null, profile["major"])
    }

    @Test
    fun theGenderIsChosenFromTheSheet() {
        val screen = launch(UserProfileActivity::class.java)
        screen.click(R.id.profile_gender)
        val sheet = screen.supportFragmentManager.findFragmentByTag("TAG_GENDER") as ProfileChoiceListDialogFragment
        val list = sheet.view!!.findViewById<RecyclerView>(R.id.list)
        // The RecyclerView has no child views until it is measured and laid out. The 1000x1000
        // bounds leave room for at least the first two choices.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Child 1 is the second choice, which the server then stores as gender "2".
        list.getChildAt(1).findViewById<TextView>(R.id.text).performClick()
        awaitMain { screen.rowValue(R.id.profile_gender).isNotEmpty() }

        assertEquals("2", profile["gender"])
        assertEquals("女", screen.rowValue(R.id.profile_gender))
        // The locally cached gender in UserManager is updated along with the server.
        assertEquals("女", UserManager.getGender())
    }

    /**
     * Opens the row's picker dialog, sets the dialog's first NumberPicker to the year and
     * confirms. It then idles so the confirm handler and its request run.
     */
    private fun pick(screen: Activity, row: Int, year: Int) {
        screen.click(row)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        ((shadowOf(dialog).view as LinearLayout).getChildAt(0) as NumberPicker).value = year
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aBirthdayInTheFutureIsRefusedAndAPastOneSaved() {
        val screen = launch(UserProfileActivity::class.java)
        // Next year lies in the future whenever the test runs, so the refusal does not depend on
        // the date.
        pick(screen, R.id.profile_birthday, Calendar.getInstance().get(Calendar.YEAR) + 1)
        assertEquals("出生日期不得超过当前时间", latestToast())

        pick(screen, R.id.profile_birthday, 1995)
        awaitMain { screen.rowValue(R.id.profile_birthday).isNotEmpty() }
        // Only the year is set by the test, so only the first four characters are fixed.
        assertEquals("1995", screen.rowValue(R.id.profile_birthday).substring(0, 4))
        // The cached birthday must match the shown text exactly, format included.
        assertEquals(UserManager.getBirthday(), screen.rowValue(R.id.profile_birthday))
    }

    @Test
    fun theGraduationYearIsPickedAndTheMissingCountShown() {
        val screen = launch(UserProfileActivity::class.java)
        // The count drops by one once the graduation year is filled, so it tracks profile fields
        // still empty.
        assertEquals("6", screen.textOf(R.id.additional_count))
        pick(screen, R.id.profile_graduate_year, 2018)
        awaitMain { screen.rowValue(R.id.profile_graduate_year) == "2018" }
        assertEquals("2018", profile["graduate_year"])
        // A fresh screen is launched so the count comes from a newly loaded profile rather than
        // the edited one.
        assertEquals("5", launch(UserProfileActivity::class.java).textOf(R.id.additional_count))
    }
}
