/*
 * Runs a student's place in a live class: it joins the room through LiveSDK and builds the slide
 * view, the chat list and the listeners only after the launch callback reports success. Slides and
 * the lecturer's video share two containers, a large one and a small draggable one, and swapping
 * moves each view into the other. Chat arrives by two paths: one batch of history when the chat
 * list first notifies, then single messages from the receive stream, where lines carrying a course
 * marker open a purchase dialog instead. Orientation changes rebuild layout params by hand and
 * tell the nested adapter to restyle rows. The stored Rx subscriptions are disposed on destroy and
 * on re-entry.
 */
package com.jallevo.app.qqk.live

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.context.OnLiveRoomListener
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.DisplayUtils
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.StatusBarCompat
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.GoodCourseDialog
import com.jallevo.app.qqk.view.LiveCourseDialog
import com.jallevo.app.qqk.view.MarqueeTextView
import com.jallevo.app.qqk.view.VideoViewLayout
import com.qqk.doctor.huawei.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Hosts the room for the life of the screen; liveRoom and pptView stay null until enterRoom
 * succeeds, and the listeners that use them are bound only after that point.
 */
class LiveRoomActivity : BaseActivity() {

    /**
     * Both come from the launching Intent extras "roomID" and "roomSign"; roomId must parse as a
     * Long in enterRoom, or the launch throws.
     */
    private lateinit var roomId: String
    private lateinit var sign: String

    /**
     * The view currently receiving the lecturer's stream; it is replaced on each playUserVideo
     * call and moved between containers by swapPPTAndVideo.
     */
    private var videoView: LPVideoView? = null
    private var liveRoom: LiveRoom? = null
    /**
     * Created in initChatList after a successful launch, so chat code that runs before then finds
     * it null.
     */
    private var messageAdapter: MessageRecorderAdapter? = null
    private var pptView: PPTView? = null

    /**
     * These handles are kept so that onDestroy and quitRoomAndReenter can dispose them; the other
     * subscriptions made in bindListeners are not stored.
     */
    private var activeUserSubscription: Disposable? = null
    private var onlineNumSubscription: Disposable? = null
    private var userNumSubscription: Disposable? = null
    private var teacherMediaSubscription: Disposable? = null

    /**
     * Enabled in onResume and disabled in onPause, so it runs only while the screen is in front.
     */
    private lateinit var orientationListener: ScreenOrientationDetector

    /**
     * True while the landscape controls are hidden; the tap handlers on the slides and the video
     * flip it through hideLayout and showLayout.
     */
    private var layoutHidden = false
    /**
     * Last raw touch position, updated on every down and move event, so each move applies only the
     * step since the previous event.
     */
    private var lastX = 0
    private var lastY = 0
    /**
     * Stays empty until the public-info request returns, so the consult button opens WebActivity
     * with an empty URL before then.
     */
    private var consultUrl = ""
    /**
     * Gates the one-time load of chat history in initChatList; it is reset to true on re-entry so
     * the new session's history is loaded.
     */
    private var isLoadingMessages = true

    /**
     * Reads the room extras before enterRoom, which needs them; the orientation detector is
     * created here but enabled only later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)

        roomId = intent.getStringExtra("roomID")
        sign = intent.getStringExtra("roomSign")

        // The back arrow mirrors onBackPressed: in portrait it asks before leaving, and in
        // landscape it only forces portrait and restyles the chat rows.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showExitConfirm()
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                messageAdapter?.updateOrientation(Configuration.ORIENTATION_PORTRAIT)
            }
        }

        StatusBarCompat.applyStatusBarColor(this, Color.BLACK)

        orientationListener = ScreenOrientationDetector(this)
        enterRoom()
        loadConsultUrl()
    }

    /**
     * Fetches the consult link asynchronously and stores it for the consult button; nothing waits
     * on it.
     */
    private fun loadConsultUrl() {
        ExerciseRepository.Client.getPublicInfo {
            consultUrl = it.consultUrl
        }
    }

    /**
     * Scrolls the root view so bottomLayout stays above the soft keyboard, checking again on every
     * global layout pass. The keyboard height is the root height minus the visible frame's bottom,
     * and more than 200 px counts as open. Example: a root height of 1920 and a visible bottom of
     * 1100 give 820, so the view scrolls by the layout's bottom edge minus 1100 plus 8 dp. A value
     * of 200 or less scrolls back to 0.
     */
    private fun adjustForKeyboard(rootView: View, bottomLayout: View) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            val keyboardHeight = screenHeight - r.bottom
            if (keyboardHeight > 200) {
                val location = IntArray(2)
                bottomLayout.getLocationInWindow(location)
                val bottomInWindow = location[1] + bottomLayout.height
                val scrollY = bottomInWindow - r.bottom + DisplayUtils.dpToPx(this, 8f)
                rootView.scrollTo(0, scrollY)
            } else {
                rootView.scrollTo(0, 0)
            }
        }
    }

    /**
     * 绑定界面监听事件
     */
    @SuppressLint("CheckResult", "ClickableViewAccessibility")
    private fun bindListeners() {

        // Plays video whenever a teacher or assistant starts publishing. This runs on the main
        // thread because playUserVideo touches views; other user types are ignored.
        teacherMediaSubscription = liveRoom?.speakQueueVM
                ?.observableOfMediaPublish
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    if (it.user.type === LPConstants.LPUserType.Teacher || it.user.type === LPConstants.LPUserType.Assistant) {
                        playUserVideo(it.user)
                    }
                }

        // Sends the typed text to the room and appends it at once as SELF. The receive stream
        // below skips the current user's own messages, so the line is not shown twice.
        findViewById<TextView>(R.id.tv_input).setOnClickListener {
            BottomChatDialog.newInstance()
                    .setListener { msg ->
                        liveRoom?.chatVM?.sendMessage(msg)
                        if (messageAdapter != null) {
                            // Uses !! on currentUser, so it relies on the launched room having a
                            // current user.
                            messageAdapter?.addMessage(MessageRecord(liveRoom?.currentUser!!.avatar,
                                    liveRoom?.currentUser!!.name,
                                    SELF,
                                    msg))
                        }
                        val chatRcv = findViewById<RecyclerView>(R.id.chat_rcy)
                        // Scrolls to the last index so the new line is visible.
                        chatRcv.scrollToPosition(messageAdapter!!.itemCount - 1)
                    }.show(supportFragmentManager, "BottomChatDialog")
        }

        // 接收聊天消息；含 QQKKC_ 的消息携带课程 id
        liveRoom?.chatVM
                ?.observableOfReceiveMessage
                ?.subscribe { message ->
                    when (message.from.type) {
                        // A marker message is split on underscores and its second piece is taken
                        // as the course id, so "QQKKC_42" gives "42". Such messages are not added
                        // to the chat list.
                        LPConstants.LPUserType.Assistant -> if (message.content.contains("QQKKC_")) {
                            val parts = message.content.split("_")
                            loadCourseDetail(parts[1])
                        } else {
                            if (messageAdapter != null) {
                                messageAdapter?.addMessage(MessageRecord(message
                                        .from.avatar, message.from.name, OTHER, message.content))
                            }
                            val chatRcv = findViewById<RecyclerView>(R.id.chat_rcy)
                            chatRcv.scrollToPosition(messageAdapter!!.itemCount - 1)
                        }
                        // Teacher messages get the same treatment as assistant ones.
                        LPConstants.LPUserType.Teacher -> if (message.content.contains("QQKKC_")) {
                            val parts = message.content.split("_")
                            loadCourseDetail(parts[1])
                        } else {
                            if (messageAdapter != null) {
                                messageAdapter?.addMessage(MessageRecord(message
                                        .from.avatar, message.from.name, OTHER, message.content))
                            }
                            val chatRcv = findViewById<RecyclerView>(R.id.chat_rcy)
                            chatRcv.scrollToPosition(messageAdapter!!.itemCount - 1)
                        }
                        else -> {
                            // Other users' lines are shown unless they come from the current user,
                            // whose own messages were already added when sent.
                            if (message.from.userId != liveRoom?.currentUser!!.userId) {
                                if (messageAdapter != null) {
                                    messageAdapter?.addMessage(MessageRecord(message
                                            .from.avatar, message.from.name, OTHER, message.content))
                                }
                                val chatRcv = findViewById<RecyclerView>(R.id.chat_rcy)
                                chatRcv.scrollToPosition(messageAdapter!!.itemCount - 1)
                            }
                        }
                    }
                }

        // Maps room error codes to toasts. Codes -8 and -9 show the SDK's message only when it is
        // non-empty, -11 triggers a full re-entry, and any other code is only logged.
        liveRoom?.setOnLiveRoomListener(object : OnLiveRoomListener {
            override fun onError(e: LPError) {
                Log.e("LiveRoomActivity", "-setOnLiveRoomListener--ErrorCode---------->" + e.code)
                when (e.code.toInt()) {
                    -1 -> Toaster.showToast("网络已断开", this@LiveRoomActivity)
                    -2 -> Toaster.showToast("正在使用3G/4G网络", this@LiveRoomActivity)
                    -8 -> if (!TextUtils.isEmpty(e.message)) {
                        Toaster.showToast(e.message!!, this@LiveRoomActivity)
                    }
                    -9 -> if (!TextUtils.isEmpty(e.message)) {
                        Toaster.showToast(e.message!!, this@LiveRoomActivity)
                    }
                    -11 -> {
                        // Re-entry replaces liveRoom on the next successful launch, and
                        // bindListeners runs again at that point.
                        quitRoomAndReenter()
                    }
                }
            }
        })


        // The orientation request made by the fullscreen button leads to onConfigurationChanged,
        // which redoes the layout.
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener { v -> swapPPTAndVideo() }
        findViewById<ImageView>(R.id.iv_fullscreen).setOnClickListener { v -> toggleScreenOrientation() }

        // The portrait and landscape share buttons open the same dialog; onConfigurationChanged
        // shows only one of them at a time.
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            ShareListDialogFragment.newInstance(this, 5)
                    .show(supportFragmentManager, "ShareListDialogFragment")
        }

        findViewById<ImageView>(R.id.iv_share_landSpace).setOnClickListener {
            ShareListDialogFragment.newInstance(this, 5)
                    .show(supportFragmentManager, "ShareListDialogFragment")
        }

        // Uses whatever consultUrl holds at the moment of the tap.
        findViewById<ImageView>(R.id.iv_consult).setOnClickListener {
            WebActivity.start(this, consultUrl)
        }

        findViewById<ImageView>(R.id.iv_course).setOnClickListener {
            GoodCourseDialog.newInstance()
                    .show(supportFragmentManager, "GoodCourseDialog")
        }

        // Class start and end only show a toast; playback and layout are left as they are.
        liveRoom?.observableOfClassEnd
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { Toaster.showToast("直播结束啦", this@LiveRoomActivity) }

        liveRoom?.observableOfClassStart
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { Toaster.showToast("直播开始啦", this@LiveRoomActivity) }

        // Announcements are requested here because loadAnnouncement needs liveRoom to be set.
        loadAnnouncement()

        // Tapping the slides toggles the overlay controls only in landscape; in portrait a tap
        // does nothing here.
        pptView?.setOnViewTapListener(OnViewTapListener { view, x, y ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!layoutHidden)
                    hideLayout()
                else
                    showLayout()
            }
        })

        // Drag handler for the small window. Each move shifts the view by the step since the last
        // event, then clamps it to the screen. Example: left 10, width 300 and dx -30 give left
        // -20, so realLeft becomes 0 and right becomes 300. A move past the right edge pins right
        // to the screen width and sets left to that value minus the width. The new frame is
        // applied with view.layout, so it is not stored in the layout params.
        findViewById<VideoViewLayout>(R.id.ll_video_container)
                .setOnTouchListener { view, motionEvent ->
                    val rawX = motionEvent.rawX.toInt()
                    val rawY = motionEvent.rawY.toInt()
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> {
                            lastX = rawX
                            lastY = rawY
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = rawX - lastX
                            val dy = rawY - lastY
                            val left = view.left + dx
                            val top = view.top + dy
                            var right = view.right + dx
                            var bottom = view.bottom + dy
                            var realLeft = left
                            var realTop = top
                            if (left < 0) {
                                right = 0 + view.width
                                realLeft = 0
                            }
                            if (top < 0) {
                                bottom = 0 + view.height
                                realTop = 0
                            }
                            if (right > DisplayUtils.screenWidth(this)) {
                                right = DisplayUtils.screenWidth(this)
                                realLeft = right - view.width
                            }
                            if (bottom > DisplayUtils.screenHeight(this)) {
                                bottom = DisplayUtils.screenHeight(this)
                                realTop = bottom - view.height
                            }
                            view.layout(realLeft, realTop, right, bottom)
                            lastX = rawX
                            lastY = rawY
                        }
                    }
                    // The touch is always consumed, so the container never passes the gesture on
                    // to its children once a drag has begun; plain taps still reach them.
                    true
                }
        // Logging in elsewhere ends this screen, and onDestroy then quits the room.
        liveRoom?.observableOfLoginConflict
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    Toaster.showLongToast("该账号在其他端登录", this@LiveRoomActivity)
                    finish()
                }
    }

    /**
     * Hides the top bar, back arrow, bottom area and swap buttons with INVISIBLE, so they keep
     * their space and nothing shifts.
     */
    private fun hideLayout() {
        findViewById<LinearLayout>(R.id.ll_top).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_bottom_layout).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_switch_layout).visibility = View.INVISIBLE
        layoutHidden = true
    }

    /**
     * Reverses hideLayout. It is also called on each switch back to portrait, so the controls do
     * not stay hidden there.
     */
    private fun showLayout() {
        findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_bottom_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_switch_layout).visibility = View.VISIBLE
        layoutHidden = false
    }

    /**
     * Loads the course named in a chat marker and shows it in a purchase dialog. The buy button
     * first drops back to portrait, then opens the order dialog with the product id, title, price
     * and the book flag.
     */
    private fun loadCourseDetail(id: String) {
        ExerciseRepository.PackageRepository.getCourseDetail(id, UserManager.getUserId()) {
            LiveCourseDialog(this, R.style.CustomDialog)
                    .setDialogIcon(it.icon)
                    .setDialogPrice(it.price)
                    .setOldPrice(it.oldPrice)
                    .setDialogTitle(it.title)
                    .setBuyClick {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            messageAdapter?.updateOrientation(Configuration.ORIENTATION_PORTRAIT)
                        }

                        // Any bookFlag other than "0" counts as having a book, so the order asks for an address.
                        val hasBook = it.bookFlag != "0"

                        OrderInfoDialog
                                .newInstance(it.productId, it.title, it.price, hasBook)
                                .show(supportFragmentManager, "OrderInfoDialog")
                    }
                    .show()
        }
    }


    override fun onResume() {
        super.onResume()
        // Orientation sensing runs only while the screen is resumed.
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    /**
     * Flips between the two fixed orientations. The adapter is told at once so rows restyle before
     * the configuration change arrives; any other orientation value leaves things unchanged.
     */
    private fun toggleScreenOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            messageAdapter?.updateOrientation(Configuration.ORIENTATION_PORTRAIT)
        } else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            messageAdapter?.updateOrientation(Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    /**
     * Rebuilds positions for the new orientation. In landscape the slides fill the parent, the
     * 125x94 dp video window sits at the bottom right, the swap buttons move to the bottom right,
     * and the consult, share and course buttons are hidden. The chat list takes half the screen
     * width, for example 960 px on a screen 1920 px wide. Any other value, including null, takes
     * the portrait path.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val context = this
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            var pptParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(R.id.fr_ppt_container).layoutParams = pptParams
            val videoParams = RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 125f), DisplayUtils.dpToPx(context, 94f))
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            findViewById<VideoViewLayout>(R.id.ll_video_container).layoutParams = videoParams

            Log.e(TAG, "----onConfigurationChanged----横屏--->" + findViewById<VideoViewLayout>(R.id.ll_video_container).childCount)


            val switchParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            switchParams.bottomMargin = DisplayUtils.dpToPx(context, 7f)
            switchParams.rightMargin = DisplayUtils.dpToPx(context, 12f)
            findViewById<LinearLayout>(R.id.ll_switch_layout).layoutParams = switchParams

            findViewById<ImageView>(R.id.iv_consult).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_course).visibility = View.GONE

            pptParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            pptParams.addRule(RelativeLayout.BELOW, R.id.iv_back)
            pptParams.topMargin = DisplayUtils.dpToPx(context, 32f)
            // The bottom area is placed below the back arrow with a 32 dp gap, over the
            // full-screen slides.
            findViewById<LinearLayout>(R.id.ll_bottom_layout).layoutParams = pptParams
            val chatRecParams = LinearLayout.LayoutParams(DisplayUtils.screenWidth(context) / 2, 0)
            chatRecParams.weight = 1f
            chatRecParams.leftMargin = DisplayUtils.dpToPx(context, 15f)
            chatRecParams.rightMargin = DisplayUtils.dpToPx(context, 15f)
            chatRecParams.topMargin = DisplayUtils.dpToPx(context, 9f)
            findViewById<RecyclerView>(R.id.chat_rcy).layoutParams = chatRecParams

            findViewById<ImageView>(R.id.iv_share_landSpace).visibility = View.VISIBLE

            messageAdapter?.updateOrientation(Configuration.ORIENTATION_LANDSCAPE)
        }
        else {
            showLayout()

            // Portrait gives the slides a 4:3 area derived from the screen width, so a width of
            // 1080 px gives a height of 810 px. The video window, swap buttons and bottom area are
            // placed against that area.
            val pptParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.screenWidth(context) * 3 / 4)
            findViewById<FrameLayout>(R.id.fr_ppt_container).layoutParams = pptParams
            val videoParams = RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 125f), DisplayUtils.dpToPx(context, 94f))
            videoParams.addRule(RelativeLayout.BELOW, R.id.fr_ppt_container)
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            findViewById<VideoViewLayout>(R.id.ll_video_container).layoutParams = videoParams

            Log.e(TAG, "----onConfigurationChanged----竖屏--->" + findViewById<VideoViewLayout>(R.id.ll_video_container).childCount)


            val switchParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            switchParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.fr_ppt_container)
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            switchParams.bottomMargin = DisplayUtils.dpToPx(context, 13f)
            switchParams.rightMargin = DisplayUtils.dpToPx(context, 8f)
            findViewById<LinearLayout>(R.id.ll_switch_layout).layoutParams = switchParams

            findViewById<ImageView>(R.id.iv_consult).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_course).visibility = View.VISIBLE

            val bottomParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            bottomParams.addRule(RelativeLayout.BELOW, R.id.fr_ppt_container)
            findViewById<LinearLayout>(R.id.ll_bottom_layout).layoutParams = bottomParams
            // In portrait the chat width is the screen width minus 15 dp, with 15 dp margins on
            // each side.
            val chatRecParams = LinearLayout.LayoutParams(DisplayUtils.screenWidth(context) - DisplayUtils.dpToPx(context, 15f), 0)
            chatRecParams.weight = 1f
            chatRecParams.leftMargin = DisplayUtils.dpToPx(context, 15f)
            chatRecParams.rightMargin = DisplayUtils.dpToPx(context, 15f)
            chatRecParams.topMargin = DisplayUtils.dpToPx(context, 9f)
            findViewById<RecyclerView>(R.id.chat_rcy).layoutParams = chatRecParams

            findViewById<ImageView>(R.id.iv_share_landSpace).visibility = View.GONE

            messageAdapter?.updateOrientation(Configuration.ORIENTATION_PORTRAIT)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadAnnouncement() {
        // Requests the current announcement, then reacts to each change on the main thread.
        liveRoom?.requestAnnouncement()

        liveRoom?.observableOfAnnouncementChange
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { iAnnouncementModel ->
                    findViewById<MarqueeTextView>(R.id.tv_note).isSelected = true
                    // An empty announcement hides the ticker; otherwise the ticker slides in from
                    // minus its own width to 0 over 3 seconds. The width is read at that moment,
                    // so a view that has not been laid out yet starts from 0.
                    findViewById<MarqueeTextView>(R.id.tv_note).text = iAnnouncementModel.content

                    if (TextUtils.isEmpty(iAnnouncementModel.content)) {
                        findViewById<MarqueeTextView>(R.id.tv_note).visibility = View.GONE
                    } else {
                        findViewById<MarqueeTextView>(R.id.tv_note).visibility = View.VISIBLE
                        ObjectAnimator
                                .ofInt(findViewById<MarqueeTextView>(R.id.tv_note), "translationX", -findViewById<MarqueeTextView>(R.id.tv_note).width, 0)
                                .setDuration(3000)
                                .start()
                    }

                    // The click handler is replaced on each change, so it uses the latest link. A
                    // link containing "http" opens in WebActivity, any other non-empty link is
                    // passed as a course id to CourseDetailActivity, and an empty link does
                    // nothing.
                    findViewById<MarqueeTextView>(R.id.tv_note).setOnClickListener {
                        if (!TextUtils.isEmpty(iAnnouncementModel.link)) {
                            if (iAnnouncementModel.link.contains("http")) {
                                WebActivity.start(this@LiveRoomActivity, iAnnouncementModel.link)
                                Log.e("LiveRoomActivity", "------>" + iAnnouncementModel.link)
                            } else
                                startActivity(Intent(this@LiveRoomActivity, CourseDetailActivity::class.java)
                                        .putExtra("courseId", iAnnouncementModel.link))
                        }
                    }
                }
    }

    /**
     * Moves the slides and the video between the big and small containers, choosing the direction
     * by whether the big container's first child is the PPTView. The video in the small window is
     * marked as a media overlay so it is drawn above the big one, and the mark is removed when it
     * becomes the main view. If no video exists yet, only the slides move.
     */
    private fun swapPPTAndVideo() {

        if (findViewById<FrameLayout>(R.id.fr_ppt_container).getChildAt(0) is PPTView) {
            findViewById<FrameLayout>(R.id.fr_ppt_container).removeAllViews()

            findViewById<VideoViewLayout>(R.id.ll_video_container).removeAllViews()

            findViewById<VideoViewLayout>(R.id.ll_video_container).addView(pptView)

            videoView?.setZOrderMediaOverlay(false)
            if (videoView != null) {
                findViewById<FrameLayout>(R.id.fr_ppt_container).addView(videoView)
            }

        } else {

            findViewById<FrameLayout>(R.id.fr_ppt_container).removeAllViews()

            findViewById<VideoViewLayout>(R.id.ll_video_container).removeAllViews()

            videoView?.setZOrderMediaOverlay(true)
            if (videoView != null)
                findViewById<VideoViewLayout>(R.id.ll_video_container).addView(videoView)

            findViewById<FrameLayout>(R.id.fr_ppt_container).addView(pptView)

        }
    }

    private fun quitRoomAndReenter() {
        // The room is re-entered by tearing down the same things onDestroy tears down, and in the
        // same order, emptying both containers and letting the chat history load again, before
        // quitting and calling enterRoom again. enterRoom then creates a fresh
        // PPTView and rebinds everything on success.
        activeUserSubscription?.dispose()
        onlineNumSubscription?.dispose()
        userNumSubscription?.dispose()
        teacherMediaSubscription?.dispose()
        pptView?.destroy()
        findViewById<FrameLayout>(R.id.fr_ppt_container).removeAllViews()
        findViewById<VideoViewLayout>(R.id.ll_video_container).removeAllViews()
        isLoadingMessages = true

        liveRoom?.quitRoom()
        enterRoom()
    }

    /**
     * Joins as a Student, using the nickname or, when the nickname is empty, the account name. The
     * listener drives everything else: success stores the room and builds the UI, while a failure
     * is only logged.
     */
    private fun enterRoom() {
        val userName = if (TextUtils.isEmpty(UserManager.getNickName())) {
            UserManager.getAccount()
        } else {
            UserManager.getNickName()
        }

        LiveSDK.enterRoom(
                this,
                roomId.toLong(),
                UserManager.getUserId(),
                userName,
                LPConstants.LPUserType.Student,
                UserManager.token(),
                sign,
                object : LPLaunchListener {
                    override fun onLaunchSuccess(room: LiveRoom?) {
                        Log.e(TAG, "---------------》进入房间成功---------》" + room?.onlineUserVM?.userCount)
                        // liveRoom is set first because createPPTView, initChatList and
                        // bindListeners read the field, not the parameter.
                        liveRoom = room

                        // A video found by subscribeActiveUsers goes into the small container,
                        // which createPPTView does not touch.
                        subscribeActiveUsers(room)
                        createPPTView()
                        initChatList()
                        bindListeners()
                    }

                    override fun onLaunchError(e: LPError?) {
                        Log.e(TAG, "-enterRoom--ErrorCode---------->" + e?.code)
                    }

                    override fun onLaunchSteps(curPos: Int, total: Int) {
                        // The loading overlay is hidden once the last step is reported, for
                        // example step 5 of 5.
                        if (curPos == total) {
                            findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * 初始化聊天列表
     */
    @SuppressLint("CheckResult")
    private fun initChatList() {
        val chatRecycler = findViewById<RecyclerView>(R.id.chat_rcy)
        // The list is vertical and not reversed, so the newest row sits at the last index, which
        // is where the scroll calls go.
        chatRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        messageAdapter = MessageRecorderAdapter()

        chatRecycler.adapter = messageAdapter

        liveRoom?.chatVM
                ?.observableOfNotifyDataChange
                ?.subscribe { messages ->

                    if (isLoadingMessages) {
                        // Only the first data-change notification fills the list, with course
                        // marker messages left out. Later live messages are appended from the
                        // receive stream in bindListeners instead.
                        val messageRecords = ArrayList<MessageRecord>()
                        for (message in messages) {
                            if (!message.content.contains("QQKKC_")) {
                                messageRecords.add(MessageRecord(message.from.avatar,
                                        message.from.name,
                                        OTHER,
                                        message.content))
                            }
                        }
                        messageAdapter?.loadMsgData(messageRecords)
                        findViewById<RecyclerView>(R.id.chat_rcy)
                                .scrollToPosition(messageAdapter!!.itemCount - 1)

                        // Cleared after the first batch so that repeats of the full list are not
                        // appended again.
                        isLoadingMessages = false
                    }
                }
    }

    /**
     * 创建PPT View
     */
    @SuppressLint("SetTextI18n")
    private fun createPPTView() {
        // Builds the slide view and the online count. The slide container gets the same 4:3 height
        // as the portrait layout, and the view is tied to the room with its page indicator and
        // animations turned off.
        val context = this
        val pptParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.screenWidth(context) * 3 / 4)
        findViewById<FrameLayout>(R.id.fr_ppt_container).layoutParams = pptParams

        pptView = PPTView(context).apply {
            attachLiveRoom(liveRoom)
            hidePageView()

            setAnimPPTEnable(false)

            setBackgroundColor(Color.parseColor("#3D3D3E"))

            setPPTShowWay(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN)
        }

        findViewById<FrameLayout>(R.id.fr_ppt_container).addView(pptView)

        // Shows the count known at launch; each later change replaces it.
        findViewById<TextView>(R.id.tv_people_num).text = liveRoom?.onlineUserVM?.userCount.toString() + "人"

        userNumSubscription = liveRoom?.observableOfUserNumberChange
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { count ->
                    findViewById<TextView>(R.id.tv_people_num).text = "${count}人"
                }
    }

    /**
     * 订阅 房间内 的用户
     */
    private fun subscribeActiveUsers(room: LiveRoom?) {
        // Asks for the current speakers and plays only teachers or assistants who have both audio
        // and video on. Each playUserVideo call replaces the previous view, so the last match in
        // the list is the one left showing.
        room?.speakQueueVM?.requestActiveUsers()

        activeUserSubscription = room?.speakQueueVM?.observableOfActiveUsers
                ?.subscribe { mediaModels ->
                    if (mediaModels != null) {
                        for (model in mediaModels) {
                            if (model.user.type === LPConstants.LPUserType.Teacher
                                    || model.user.type === LPConstants.LPUserType.Assistant) {
                                if (model.isVideoOn && model.isAudioOn) {
                                    playUserVideo(model.user)
                                } else {
                                    continue
                                }
                            } else {
                                continue
                            }

                        }
                    }
                }
    }

    /**
     * 播放用户视频
     */
    private fun playUserVideo(model: IUserModel?) {
        // Only one video view is kept in the small window. The previous one is removed before a
        // new LPVideoView is attached; slides swapped into the small window go back to the main one.
        if (findViewById<VideoViewLayout>(R.id.ll_video_container).getChildAt(0) is PPTView) swapPPTAndVideo()
        // Clears the small window after any slides have been swapped back, so it holds one view at
        // most.
        if (findViewById<VideoViewLayout>(R.id.ll_video_container).childCount > 0) {
            findViewById<VideoViewLayout>(R.id.ll_video_container).removeAllViews()
        }
        val player = liveRoom?.player

        // A new view is made on each call; the old one is only removed from its container.
        videoView = LPVideoView(this)
        videoView?.setZOrderMediaOverlay(true)

        // In landscape, tapping the video toggles the controls, as tapping the slides does.
        videoView?.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!layoutHidden)
                    hideLayout()
                else
                    showLayout()
            }
        }

        // playAVClose is called for the same user before playVideo binds that user's stream to the
        // new view.
        player?.playAVClose(model?.userId)
        player?.playVideo(model?.userId, videoView)

        findViewById<VideoViewLayout>(R.id.ll_video_container).addView(videoView)
    }

    /**
     * In portrait, back asks for confirmation; in landscape it only returns to portrait and does
     * not leave.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showExitConfirm()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            messageAdapter?.updateOrientation(Configuration.ORIENTATION_PORTRAIT)
        }
    }

    private fun showExitConfirm() {
        // The screen finishes only after the user confirms.
        AppDialogs.showConfirmDialog(this, "确定要离开直播间") {
            finish()
        }
    }

    /**
     * Disposes the stored subscriptions, frees the slide view and quits the room;
     * quitRoomAndReenter runs the same steps.
     */
    override fun onDestroy() {
        super.onDestroy()
        activeUserSubscription?.dispose()
        onlineNumSubscription?.dispose()
        userNumSubscription?.dispose()
        teacherMediaSubscription?.dispose()
        pptView?.destroy()
        liveRoom?.quitRoom()
    }

    /**
     * Chat rows for the room: list holds the records in display order and orientationType picks
     * the row style. Every change calls notifyDataSetChanged, so all visible rows rebind.
     */
    class MessageRecorderAdapter : RecyclerView.Adapter<MessageRecorderAdapter.MsgViewHolder>() {
        var list = ArrayList<MessageRecord>()
        var orientationType = Configuration.ORIENTATION_PORTRAIT

        override fun onBindViewHolder(holder: MsgViewHolder, position: Int) = bindMessage(holder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder = createMessageViewHolder(parent, viewType)

        override fun getItemCount(): Int = list.size

        fun bindMessage(holder: MsgViewHolder, position: Int) {
            // Avatars are loaded circle-cropped into each row.
            Glide.with(holder.ivUserImg)
                    .applyDefaultRequestOptions(RequestOptions().circleCrop())
                    .load(list[position].avatar())
                    .into(holder.ivUserImg)

            var name = list[position].name()
            // Names that count as phone numbers are masked, keeping the first 3 characters and
            // characters 8 to 11, so "13812345678" becomes "138****5678". This relies on the name
            // being at least 11 characters long.
            if (Toaster.isPhoneNumber(name)) {
                name = name.substring(0, 3) + "****" + name.substring(7, 11)
            }

            // Name and content share one TextView, joined by a colon.
            val text = "$name:${list[position].content()}"

            val span = SpannableString(text)

            // Portrait rows use dark text with no background; landscape rows use light text on a
            // drawable.
            if (orientationType == Configuration.ORIENTATION_PORTRAIT) {
                holder.tvName.setTextColor(Color.parseColor("#000000"))
                holder.rlContainer.setBackgroundColor(Color.TRANSPARENT)
            } else {
                holder.tvName.setTextColor(Color.parseColor("#ffffff"))
                holder.rlContainer.setBackgroundResource(R.drawable.room_msg_background)
            }

            // Only the name and its colon are colored, with one color for SELF and another for
            // everyone else. The span ends at the first colon, so "Amy:hi" colors "Amy:", and a
            // name that contains a colon is colored only up to that colon.
            if (list[position].type() == SELF) {
                span.setSpan(ForegroundColorSpan(Color.parseColor("#00B956"))
                        , 0, text.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            } else {
                span.setSpan(ForegroundColorSpan(Color.parseColor("#F5A623"))
                        , 0, text.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            holder.tvName.text = span
        }

        fun createMessageViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_record, parent, false)
            return MsgViewHolder(view)
        }

        /**
         * addMessage appends one record and loadMsgData appends a batch; neither clears what is
         * already in the list.
         */
        fun addMessage(message: MessageRecord) {
            list.add(message)
            notifyDataSetChanged()
        }

        fun loadMsgData(data: ArrayList<MessageRecord>) {
            list.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Called on each orientation change so the rows restyle.
         */
        fun updateOrientation(type: Int) {
            orientationType = type
            notifyDataSetChanged()
        }

        /**
         * Holds the avatar, text and background container views of one row.
         */
        inner class MsgViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
            val ivUserImg: ImageView = itemView.findViewById(R.id.iv_user_img)
            val tvName: TextView = itemView.findViewById(R.id.tv_name)
            val rlContainer: RelativeLayout = itemView.findViewById(R.id.rl_container)
        }
    }

    companion object {
        const val TAG = "LiveRoomActivity"
        /**
         * Type tags stored in MessageRecord: SELF for lines sent from this screen, OTHER for
         * received and history lines.
         */
        const val SELF = 0
        const val OTHER = 1
    }

}
