/*
 * Wraps the Bmob network service in RxJava Singles for uploads, account actions (login, register,
 * profile and password changes, logout, session checks), image cache size and clearing, and
 * feedback. Most calls are finished with BuilderFactory.create(). The logged-in user is kept in
 * UserKeeper, which these methods read and rewrite. queryUserInfo is the shared refresh step that
 * updateUser and register chain into. It is also where the push alias and analytics sign-in are
 * set when the stored user changes identity.
 */
package com.joe.zatuji.repo

import android.text.format.Formatter
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.joe.zatuji.R
import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.cache.UserKeeper
import com.joe.zatuji.event.LogoutEvent
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.bean.BaseBmobBean
import com.joe.zatuji.repo.bean.BmobFile
import com.joe.zatuji.repo.bean.FeedBack
import com.joe.zatuji.repo.bean.User
import com.joe.zatuji.repo.bean.request.ChangePwdParams
import com.joe.zatuji.repo.bean.request.RegisterParams
import com.joe.zatuji.repo.bean.request.ResetPwdParams
import com.joe.zatuji.repo.bean.request.UserUpdateParams
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.async.RxBus
import com.privetra.cheetah.core.async.builder.BuilderFactory
import com.privetra.cheetah.core.storage.FileUtil
import com.privetra.cheetah.core.media.image.ImageLoader
import com.privetra.cheetah.core.ui.CToast
import com.privetra.cheetah.core.util.logDebug
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

class UserRepository {
    fun uploadFile(filePath: String): Single<BmobFile> {
        return Single.create<RequestBody> {
            val file = File(filePath)
            if (file.exists()) {
                it.onSuccess(
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
            } else {
                throw ApiResponseException(10002, "文件不存在")
            }
        }.flatMap { requestBody ->
            NetworkApi.getBmobService().uploadFile(FileUtil.encode(filePath) + ".JPEG", requestBody)
                    .map { bmobFile ->
                        // Put the CDN host in front of the path that follows ".com/" in the file URL
                        bmobFile.cdn =
                                bmobFile.cdn + "/" + bmobFile.url.substring(bmobFile.url.indexOf(".com/") + 5)
                        bmobFile
                    }
        }.compose(BuilderFactory.create())
    }

    /**
     * Sums file lengths recursively, since the length of a directory itself does not include its
     * contents. Any exception while listing is printed, and the total gathered up to that point is
     * returned.
     */
    private fun dirSize(file: File): Long {
        var result: Long = 0
        try {
            val files = file.listFiles()
            for (child in files) {
                result += if (child.isDirectory) {
                    dirSize(child)
                } else {
                    child.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns the fetched user in every case, but writes it to UserKeeper only when its objectId
     * matches the stored user. The server copy is given the locally held token and password before
     * it replaces the stored one.
     */
    fun queryUserInfo(objectId: String): Single<User> {
        return NetworkApi.getBmobService().getUser(objectId).map { user ->
            // Only the logged-in user is stored; its session token and password are carried over
            if (user.objectId == UserKeeper.user?.objectId) {
                user.sessionToken = UserKeeper.user?.sessionToken
                user.password = UserKeeper.user?.password
                UserKeeper.user = user
                // The alias and analytics sign-in run once per user id. A refresh of the same user
                // skips them, and a different id switches the alias.
                if (UserKeeper.pushAliasUserId != user.objectId) {
                    JPushInterface.setAlias(PackageUtils.getContext(), 0, user.objectId)
                    UserKeeper.pushAliasUserId = user.objectId
                    AnalyticsHelper.onProfileSignIn(user.objectId)
                }
            }
            user
        }.compose(BuilderFactory.create())
    }

    /**
     * Requires a logged-in user. The update response is dropped and the user is fetched again, so
     * UserKeeper ends up holding the server's merged state.
     */
    fun updateUser(params: UserUpdateParams): Single<User> {
        return NetworkApi.getBmobService().updateUser(UserKeeper.user!!.objectId, params)
                .flatMap { baseBean ->
                    queryUserInfo(UserKeeper.user!!.objectId)
                }.compose(BuilderFactory.create())
    }

    fun login(account: String, password: String): Single<User> {
        return NetworkApi.getBmobService().login(account, password)
                .doOnSuccess {
                    // The password is not in the login response, so it is kept from the argument
                    // for later use.
                    it.password = password
                    UserKeeper.user = it
                }.compose(BuilderFactory.create())
    }

    fun resetPassword(email: String): Single<Boolean> {
        return NetworkApi.getBmobService().requestPasswordReset(ResetPwdParams(email))
                .map { checkResetPwdResult(it) }
                .compose(BuilderFactory.create())
    }

    fun register(params: RegisterParams): Single<User> {
        // queryUserInfo carries a token over only for the already-stored user. The token from the
        // register response is therefore held here and put back in doOnSuccess, together with the
        // password.
        var sessionToken = ""
        return NetworkApi.getBmobService().register(params)
                .flatMap { loginUser ->
                    sessionToken = loginUser.sessionToken
                    queryUserInfo(loginUser.objectId)
                }.doOnSuccess {
                    it.password = params.pwd
                    it.sessionToken = sessionToken
                    UserKeeper.user = it
                }.compose(BuilderFactory.create())
    }

    /**
     * checkChangePwdResult turns any reply other than "ok" into an error, so the local password is
     * updated only after the server confirms the change.
     */
    fun changePassword(params: ChangePwdParams): Single<Boolean> {
        return NetworkApi.getBmobService()
                .updatePassword(UserKeeper.user!!.objectId, params)
                .map { checkChangePwdResult(it) }
                .doOnSuccess {
                    if (it) {
                        UserKeeper.updatePassword(params.newPwd)
                    }
                }
                .compose(BuilderFactory.create())
    }

    fun logout(): Single<Boolean> {
        // The local state is cleared before success is signalled. LogoutEvent is posted in
        // doAfterSuccess, so the subscriber receives the result before the bus listeners hear
        // about it.
        return Single.create<Boolean> {
            UserKeeper.logout()
            it.onSuccess(true)
            AnalyticsHelper.onProfileSignOff()
        }.doAfterSuccess { ev -> RxBus.getInstance().post(LogoutEvent()) }
                .compose(BuilderFactory.create())
    }

    /**
     * Checks the session of the stored user, where any reply other than "ok" counts as expired. On
     * expiry it starts a logout of its own, shows the token_expired toast when that succeeds, and
     * ignores any error from it.
     */
    fun checkTokenExpired(): Single<Boolean> {
        return NetworkApi.getBmobService().checkSession(UserKeeper.user?.objectId)
                .map { isSessionExpired(it) }
                .compose(BuilderFactory.create())
                .doAfterSuccess {
                    if (it) {
                        logout().subscribe(
                                Consumer { CToast.show(R.string.token_expired) },
                                Consumer { ignore -> }
                        )
                    }
                }
    }

    private fun checkChangePwdResult(it: BaseBmobBean): Boolean {
        if ("ok" == it.msg) {
            return true
        } else {
            throw ApiResponseException(10004, it.msg)
        }
    }

    private fun isSessionExpired(it: BaseBmobBean): Boolean {
        return "ok" != it.msg
    }

    private fun checkResetPwdResult(it: BaseBmobBean): Boolean {
        if ("ok" == it.msg) {
            return true
        } else {
            throw ApiResponseException(10005, it.msg)
        }
    }

    /**
     * The reported size is the recursive total from dirSize, formatted for the top activity's
     * locale. The logs record only the directory entry's own length.
     */
    fun getCacheSize(): Single<String> {
        return Single.create<String> {
            val context = PackageUtils.getTopActivity()
            val cacheFile = Glide.getPhotoCacheDir(context)!!

            logDebug("cache", cacheFile.length().toString() + "")
            logDebug("cache", "" + Formatter.formatFileSize(context, cacheFile.length()))

            it.onSuccess(Formatter.formatFileSize(context, dirSize(cacheFile)))
        }.compose(BuilderFactory.create())
    }

    /**
     * After the disk cache is cleared, the chain continues into getCacheSize. The emitted string
     * is therefore the size measured after clearing, not a Boolean.
     */
    fun clearCache(): Single<String> {
        return Single.create<Boolean> {
            ImageLoader.get(PackageUtils.getContext()).clearDiskCache()
            it.onSuccess(true)
        }.flatMap { getCacheSize() }.compose(BuilderFactory.create())
    }

    /**
     * Without a logged-in user, the account, email and objectId fields are sent as empty strings.
     * The SDK level is sent as a number string, such as "29".
     */
    fun sendFeedback(feedBack: String): Single<BaseBmobBean> {
        val user = UserKeeper.user
        val userAccount = user?.username ?: ""
        val email = user?.email ?: ""
        val topActivity = PackageUtils.getTopActivity()
        val appVersion = PackageUtils.getVersionName(topActivity.packageName)
        val deviceNo = user?.objectId ?: ""
        val deviceSysVersion = android.os.Build.VERSION.SDK_INT.toString()
        val deviceType = "反馈"
        val feedBackBean = FeedBack(userAccount, email, appVersion, deviceNo, deviceType, deviceSysVersion, feedBack)
        return BmobRepository().addRecord("FeedBackBean", feedBackBean)
    }
}
