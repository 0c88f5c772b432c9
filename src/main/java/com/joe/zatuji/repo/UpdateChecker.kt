/*
 * Checks a remote list of app versions and, when the first entry's version number is above the
 * installed version code, shows a download-only update dialog built from that entry. There are two
 * entry points, and both fetch the same list, keep only its first result, and add their
 * subscription to a shared disposable container. The silent path ignores every error. The
 * view-backed path reports progress and outcomes to a BaseView. The dialog builder reads the
 * installed version name, the file size and the download URL, and it attaches a listener that logs
 * an analytics event once an APK finishes downloading.
 */
package com.joe.zatuji.repo

import android.text.format.Formatter
import com.allenliu.versionchecklib.callback.APKDownloadListener
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener
import com.joe.zatuji.R
import com.joe.zatuji.api.NetworkApi
import com.joe.zatuji.base.BaseView
import com.joe.zatuji.exception.ApiResponseException
import com.joe.zatuji.helper.AnalyticsHelper
import com.joe.zatuji.repo.bean.BaseListBean
import com.joe.zatuji.repo.bean.UpdateBean
import com.privetra.cheetah.core.app.PackageUtils
import com.privetra.cheetah.core.async.builder.BuilderFactory
import com.privetra.cheetah.core.res.ResGetter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

object UpdateChecker {

    /**
     * Shared by both check paths; every subscription they start is added here.
     */
    private val disposables = CompositeDisposable()

    //==============================================================================================
    // Private methods
    //==============================================================================================
    private fun showUpdateDialog(version: UpdateBean) {
        // target_size is a string such as "1,234,567": commas are stripped, it is trimmed and
        // parsed to 1234567, then formatted as a readable size. A value that is not numeric throws
        // during this parse.
        val content = StringBuilder()
            .append("新版本:").append(version.version)
            .append("\n当前版本:").append(PackageUtils.getVersionName(PackageUtils.getContext().packageName))
            .append("\n大小:")
            .append(Formatter.formatFileSize(
                        PackageUtils.getContext(),
                        version.target_size.replace(",", "").trim().toLong()
            ))
            .append("\n\n").append(version.update_log)
            .toString()

        // Download-only mode: the dialog is built from the UIData here, with the APK taken from
        // version.path.url.
        val builder = AllenVersionChecker.getInstance()
            .downloadOnly(
                UIData.create()
                    .setTitle(ResGetter.string(R.string.found_new_version))
                    .setContent(content)
                    .setDownloadUrl(version.path.url)
            )

        // A forced update gets a listener whose callback does nothing.
        if (version.isforce) {
            builder.setForceUpdateListener(NoOpForceUpdateListener)
        }

        builder.executeMission(PackageUtils.getContext())
        builder.setApkDownloadListener(ApkDownloadCallback())
    }

    //==============================================================================================
    // Check For Update
    //==============================================================================================
    fun checkUpdate() {
        // Data flows from fetch to first result to version comparison; an empty list or a thrown
        // error reaches ErrorIgnoringConsumer, so nothing is shown.
        disposables.add(
            NetworkApi.getBmobService().appVersions
                .compose(BuilderFactory.create())
                .map(UpdateResultMapper)
                .subscribe(
                    UpdateDialogConsumer, ErrorIgnoringConsumer
                )
        )
    }

    object UpdateResultMapper : Function<BaseListBean<UpdateBean>, UpdateBean> {
        @Throws(Exception::class)
        override fun apply(t: BaseListBean<UpdateBean>): UpdateBean {
            // A null or empty result list turns into an error carrying the no-new-version text,
            // sending the stream to its error consumer.
            if (t.results == null || t.results.isEmpty()) {
                throw ApiResponseException(30001, ResGetter.string(R.string.no_new_version))
            }

            // Only the first entry is used, so the list order decides which version is offered.
            return t.results[0]
        }
    }

    object UpdateDialogConsumer : Consumer<UpdateBean> {
        @Throws(Exception::class)
        override fun accept(t: UpdateBean) {
            // Strictly greater: with version_i 12 and installed code 11 the dialog opens; with 11
            // against 11 nothing happens.
            if (t.version_i > PackageUtils.getVersionCode(PackageUtils.getContext().packageName)) {
                UpdateChecker.showUpdateDialog(t)
            }
        }
    }

    object ErrorIgnoringConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            // ignore all error
        }
    }

    /**
     * The interactive variant tells the view the check has started and reports either outcome back
     * to it.
     */
    fun checkUpdateWithView(view: BaseView) {
        val message = ResGetter.string(R.string.check_update)
        view.showError(message)
        // In this path, empty results and network errors both end in CheckFailureConsumer.
        disposables.add(
            NetworkApi.getBmobService().appVersions
                .compose(BuilderFactory.create())
                .map(CheckUpdateMapper)
                .compose(BuilderFactory.create())
                .subscribe(
                    CheckSuccessConsumer(view), CheckFailureConsumer(view)
                )
        )
    }

    /**
     * Applies the same first-result rule as UpdateResultMapper.
     */
    object CheckUpdateMapper : Function<BaseListBean<UpdateBean>, UpdateBean> {
        @Throws(Exception::class)
        override fun apply(t: BaseListBean<UpdateBean>): UpdateBean {
            if (t.results == null || t.results.isEmpty()) {
                throw ApiResponseException(30001, ResGetter.string(R.string.no_new_version))
            }

            return t.results[0]
        }

    }

    /**
     * Holds the view so it can clear its loading state before either opening the dialog or showing
     * a no-new-version toast.
     */
    class CheckSuccessConsumer(private val view: BaseView) : Consumer<UpdateBean> {
        @Throws(Exception::class)
        override fun accept(t: UpdateBean) {
            view.hideLoading()
            if (t.version_i > PackageUtils.getVersionCode(PackageUtils.getContext().packageName)) {
                UpdateChecker.showUpdateDialog(t)
            } else {
                view.showToast(ResGetter.string(R.string.no_new_version))
            }
        }

    }

    /**
     * Any error, including an empty result list, produces the same generic failure toast.
     */
    class CheckFailureConsumer(private val view: BaseView) : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            view.hideLoading()
            view.showToast(ResGetter.string(R.string.check_update_failed))
        }
    }

    object NoOpForceUpdateListener : ForceUpdateListener {
        override fun onShouldForceUpdate() {
            // no-op
        }
    }

    class ApkDownloadCallback : APKDownloadListener {
        override fun onDownloadSuccess(file: File) {
            // Fires only on a completed download; progress and failure are not tracked.
            AnalyticsHelper.onEvent("update")
        }

        override fun onDownloading(progress: Int) {
            // not used
        }

        override fun onDownloadFail() {
            // not used
        }
    }
}
