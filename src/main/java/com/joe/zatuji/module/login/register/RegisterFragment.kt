/*
 * Runs the registration screen and hands all checks and network work to RegisterPresenter, which
 * answers through the RegisterView callbacks below. Tapping the avatar opens AvatarPicker. The
 * picked image returns through onActivityResult and goes to the presenter for upload, and
 * onAvatarUploaded then shows it. Pressing register sends the raw form text for checking, and a
 * passing check comes back as confirmRegister. Confirming that dialog calls submitRegister, and
 * onRegisterSuccess shows a final dialog that finishes the host activity.
 */
package com.joe.zatuji.module.login.register

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.joe.zatuji.R
import com.joe.zatuji.base.BaseFragment
import com.joe.zatuji.helper.DialogHelper
import com.joe.zatuji.picker.AvatarPicker
import com.joe.zatuji.repo.bean.User
import com.privetra.cheetah.core.res.ResGetter
import com.privetra.cheetah.core.util.loadImage
import com.privetra.cheetah.mvp.inject.InjectPresenter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.android.synthetic.main.fragment_register.*

class RegisterFragment : BaseFragment(), RegisterView {

    @field:InjectPresenter
    private val presenter = RegisterPresenter(this)

    override fun initData(bundle: Bundle?) {

    }

    override fun initView() {
        ivAvatar.setOnClickListener {
            // The picked image comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
            AvatarPicker.show(this)
        }
        btnRegister.setOnClickListener {
            submitForm()
        }
    }

    private fun submitForm() {
        val account = etAccount.text.toString()
        val nickName = etNickName.text.toString()
        val pwd = etPwd.text.toString()
        // Text is passed untrimmed, and only a passing check leads back to confirmRegister.
        presenter.validateAndRegister(account, nickName, pwd)
    }

    override fun confirmRegister(email: String) {
        val title = ResGetter.string(R.string.register_title)
        // The confirm text embeds the account field as currently typed.
        val content = ResGetter.stringFormat(R.string.register_confirm_email, etAccount.text.toString())
        DialogHelper.showConfirmWithCancel(title, content, {
            presenter.submitRegister()
            true
        })
    }

    override fun onAvatarUploaded(url: String) {
        ivAvatar.loadImage(url)
        // The image now loads from the uploaded url, so PictureSelector's local cache directory is
        // cleared to drop the compressed copies.
        PictureFileUtils.deleteCacheDirFile(activity)
    }

    override fun onRegisterSuccess(user: User) {
        val title = ResGetter.string(R.string.register_success_title)
        val content = ResGetter.string(R.string.register_success_content)
        DialogHelper.showConfirmWithCancel(title, content, {
            // The safe call skips finishing when the fragment is no longer attached.
            activity?.finish()
            true
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_register

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick is ignored, and only the first selected item is uploaded, using its
        // compressed file path.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val localMedia = PictureSelector.obtainMultipleResult(data)
                    if (localMedia.size > 0) {
                        presenter.uploadAvatar(localMedia[0].compressPath)
                    }
                }
            }
        }
    }
}
