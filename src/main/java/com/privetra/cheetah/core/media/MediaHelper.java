/*
 * init must run first: every activity is started from the stored application context, which is not
 * an activity, hence FLAG_ACTIVITY_NEW_TASK. Each subscription to takePhoto, pickPhoto or scanCode
 * makes a fresh key and PublishSubject, gives both to its dispatcher, and starts the activity with
 * the key as an extra, so the activity's result can be routed back to that subscriber.
 */
package com.privetra.cheetah.core.media;

import android.content.Context;
import android.content.Intent;

import com.privetra.cheetah.core.media.photo.PhotoGetActivity;
import com.privetra.cheetah.core.media.photo.PhotoResultDispatcher;
import com.privetra.cheetah.core.media.scan.ScanCodeActivity;
import com.privetra.cheetah.core.media.scan.ScanResultDispatcher;

import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Starts the headless photo and scan activities; each call starts its activity when subscribed
 * and emits the one result (a file path, or the scanned text), or the failure.
 */
public class MediaHelper {

    private static Context context;

    public static void init(Context context) {
        MediaHelper.context = context.getApplicationContext();
    }

    public static Observable<String> takePhoto() {
        return getPhoto(1);
    }

    public static Observable<String> pickPhoto() {
        return getPhoto(2);
    }

    public static Observable<String> scanCode() {
        return start(ScanResultDispatcher.INSTANCE::register,
                key -> new Intent(context, ScanCodeActivity.class).putExtra("Scan_Result", key));
    }

    // type 1 opens the camera, 2 the gallery
    private static Observable<String> getPhoto(int type) {
        return start(PhotoResultDispatcher.INSTANCE::register,
                key -> new Intent(context, PhotoGetActivity.class).putExtra("subject_key", key).putExtra("type", type));
    }

    private static Observable<String> start(BiConsumer<String, Subject<String>> register, Function<String, Intent> intent) {
        // defer runs nothing until subscribe, and gives each subscriber its own key, subject and
        // launch.
        return Observable.defer(() -> {
            // A random UUID keeps two requests in flight apart.
            String key = UUID.randomUUID().toString();
            PublishSubject<String> subject = PublishSubject.create();
            // The subject is registered before the activity starts, so a result sent for this key
            // already has a receiver.
            register.accept(key, subject);
            context.startActivity(intent.apply(key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // One result ends the stream.
            return subject.take(1);
        });
    }
}
