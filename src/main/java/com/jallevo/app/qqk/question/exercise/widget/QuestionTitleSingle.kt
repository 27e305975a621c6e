/*
 * Question stem as a vertical column: a text row, then a full-width image that takes no space when
 * there is none. Subclasses reuse padding and titleView.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.app.image.ImageLoader

/**
 * 题干：文字与图片（没有图片时不占位）
 */
open class QuestionTitleSingle(context: Context) : LinearLayout(context) {
    protected val padding = (16 * resources.displayMetrics.density).toInt()
    protected val titleView = TextView(context)
    private val imageView = ImageView(context)

    init {
        orientation = VERTICAL
        setPadding(padding, padding, padding, 0)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.textSize = 16f
        addView(titleView)
        imageView.adjustViewBounds = true
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    open fun setTitle(title: String, content: String) {
        // A blank content shows the title alone; otherwise title and content go on two lines.
        titleView.text = if (content.isBlank()) title else "$title\n$content"
    }

    fun setImage(image: String?) {
        // GONE rather than INVISIBLE, so a question without an image leaves no gap. The loader is
        // called only for a non-blank image.
        imageView.visibility = if (image.isNullOrBlank()) View.GONE else View.VISIBLE
        if (!image.isNullOrBlank()) ImageLoader.load(imageView, image)
    }
}
