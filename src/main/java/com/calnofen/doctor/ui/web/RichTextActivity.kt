/*
 * Shows a title and an HTML body passed in the launching intent; the body is parsed into styled
 * text in the legacy HTML mode, and a missing body gives an empty page.
 */
package com.calnofen.doctor.ui.web

import android.text.Html
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.BaseModelActivity
import kotlinx.android.synthetic.main.activity_rich_text.*

/**
 * @des 富文本页：标题（"key title"）与 HTML 内容（"key content"）
 */
class RichTextActivity : BaseModelActivity() {

    override fun setContentView(): Int = R.layout.activity_rich_text

    override fun initView() {
        super.initView()
        rich_text_title_bar.setTitleText(intent.getStringExtra("key title"))
        rich_text_content_txt.text = Html.fromHtml(intent.getStringExtra("key content") ?: "", Html.FROM_HTML_MODE_LEGACY)
    }
}
