/*
 * Routes a tapped push message to where it points: onCreate reads the PushMsg stored under "push",
 * and dispatchJump picks a route from its jump field. A missing message or any jump value other
 * than "notification" or "h5" opens the home screen. "h5" opens jumpExtra as a URL through an
 * ACTION_VIEW intent. "notification" shows a confirm dialog that opens home when confirmed. The
 * home and URL routes finish this activity straight away.
 */
package com.joe.zatuji.module.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.joe.zatuji.R
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.module.home.HomeActivity
import com.joe.zatuji.repo.bean.PushMsg
import com.privetra.cheetah.core.tools.Jumper
import com.privetra.cheetah.core.util.logDebug
import com.privetra.cheetah.core.util.startActivityAndFinish
import kotlinx.android.synthetic.main.activity_push_jump.*
import org.json.JSONObject

class PushJumpActivity : AppCompatActivity() {

    private fun openHome() {
        startActivityAndFinish(HomeActivity::class.java)
    }

    private fun jumpH5(url: String) {
        Jumper.make(this, Intent(Intent.ACTION_VIEW, Uri.parse(url))).start()
        finish()
    }

    private fun dispatchJump(msg: PushMsg?) {
        if (msg == null) {
            openHome()
            return
        }
        logDebug("push", "jump:$msg")
        msg!!.run {
            when (jump) {
                "notification" -> showNotificationJump(msg)
                "h5" -> jumpH5(jumpExtra)
                "home" -> openHome()
                else -> openHome()
            }
        }
    }

    private fun showNotificationJump(msg: PushMsg) {
        logDebug("push", "notification:$msg")
        // jumpExtra must be JSON object text here, since the JSONObject constructor throws on
        // anything else.
        val json = JSONObject(msg.jumpExtra)
        val content = json.optString("no_content")
        logDebug("push", "content:$json")
        // A missing or empty "no_content" value skips the dialog and opens home.
        if (TextUtils.isEmpty(content)) {
            openHome()
            return
        }
        // Posting to rootView runs the dialog on a later pass of the main thread's message queue,
        // after onCreate has returned.
        rootView.post { DialogHelper.showConfirm(msg.title, content) { openHome();return@showConfirm true } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_jump)
        dispatchJump(intent.getParcelableExtra("push"))
    }
}
