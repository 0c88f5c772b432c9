/*
 * Drives the library's media helpers through Robolectric the way the system would. Each
 * MediaHelper call returns an Observable, and subscribing to it starts a host activity. The test
 * builds that activity from the recorded intent, answers the camera, gallery or scanner request it
 * made, and checks what the observer receives. The dispatcher's media directory and the provider
 * roots are fixed once per JVM, so every test first points external storage at them. The face
 * drawable and the event and task manager are checked directly, on a native-graphics canvas and on
 * the main looper.
 */
package com.joe.zatuji;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import com.google.zxing.client.android.Intents;
import com.privetra.cheetah.core.async.IAsyncExecutor;
import com.privetra.cheetah.core.async.RxJavaManager;
import com.privetra.cheetah.core.media.MediaHelper;
import com.privetra.cheetah.core.media.photo.PhotoGetActivity;
import com.privetra.cheetah.core.media.photo.PhotoResultDispatcher;
import com.privetra.cheetah.core.media.photo.PhotoTakeFailException;
import com.privetra.cheetah.core.media.scan.ScanCodeActivity;
import com.privetra.cheetah.core.media.scan.ScanCodeCancelException;
import com.privetra.cheetah.core.ui.face.FaceRecognitionDrawable;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cheetah library calls nothing in the app uses yet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @BeforeClass public static void server() {
        // The stub server is set up once for the whole class, before any test subscribes to a
        // helper.
        AppHost.server();
    }

    /**
     * On a device the photo directory lies below the external storage root that the app's
     * FileProvider shares; Robolectric gives the two different temp dirs per test, while the
     * dispatcher's directory and the provider's roots are fixed once per JVM: line them up.
     */
    @Before public void externalStorageAsOnADevice() throws Exception {
        // The media directory's grandparent is taken as the storage root, so the directory sits
        // two levels below what the provider shares and camera URIs resolve inside it.
        AppHost.externalStorage(PhotoResultDispatcher.INSTANCE.getMediaDirectory().getParentFile().getParentFile().toPath());
    }

    /** Starts the activity MediaHelper asked for, as the system would, and returns its request for a result. */
    private static ShadowActivity.IntentForResult launch(Class<? extends Activity> cls, Activity[] out) {
        Application app = RuntimeEnvironment.getApplication();
        // Consumes the head of the application's started-activity queue; if the subscription
        // started nothing, this is null and the next line throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, which is where the host issues its own request for
        // a result; out[0] hands the activity back so callers can deliver the answer and check
        // that it finishes.
        out[0] = Robolectric.buildActivity(cls, started).setup().get();
        return shadowOf(out[0]).getNextStartedActivityForResult();
    }

    @Test public void takePhotoReturnsTheCameraFile() throws Exception {
        // Subscribing is what starts the host activity; nothing is emitted until its result
        // arrives.
        TestObserver<String> photo = MediaHelper.takePhoto().test();
        Activity[] act = new Activity[1];
        ShadowActivity.IntentForResult camera = launch(PhotoGetActivity.class, act);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI is a content URI from the app's FileProvider authority, not a plain file
        // URI.
        assertEquals("com.joe.zatuji.fileprovider", output.getAuthority());
        // The camera writes the file the uri names.
        File shot = new File(PhotoResultDispatcher.INSTANCE.getMediaDirectory(), output.getLastPathSegment());
        // The file is created before the result is delivered, as a camera would have done.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // RESULT_OK with no data intent: the path can only come from the file the host prepared,
        // not from the result.
        shadowOf(act[0]).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Exactly one value, equal to that file's path, then completion.
        photo.assertResult(shot.getPath());
        assertTrue(act[0].isFinishing());
    }

    /** Recreated while the camera is open (a rotation): no second camera, and the prepared file is still the result. */
    @Test public void photoActivityRecreatedKeepsItsCameraFile() throws Exception {
        TestObserver<String> photo = MediaHelper.takePhoto().test();
        // The host is built directly from the started intent, and the controller is kept so the
        // activity can be recreated.
        ActivityController<PhotoGetActivity> act = Robolectric.buildActivity(PhotoGetActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult camera = shadowOf(act.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(PhotoResultDispatcher.INSTANCE.getMediaDirectory(), output.getLastPathSegment());
        Thread.sleep(1100); // a second camera would name another file
        // Drains any further camera requests so the check after recreation only sees what the new
        // instance starts.
        while (shadowOf(act.get()).getNextStartedActivityForResult() != null) { }

        // recreate destroys and rebuilds the activity through saved state; the test passes only if
        // the prepared file name comes through that round trip.
        act.recreate();
        // Null means the recreated instance started no second camera.
        assertNull(shadowOf(act.get()).getNextStartedActivityForResult());
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        shadowOf(act.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        photo.assertResult(shot.getPath());
    }

    @Test public void pickPhotoReturnsTheGalleryFilePath() {
        // Registering under the media store's authority routes the resolver's query for the picked
        // URI to the Media provider below.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        TestObserver<String> photo = MediaHelper.pickPhoto().test();
        Activity[] act = new Activity[1];
        ShadowActivity.IntentForResult gallery = launch(PhotoGetActivity.class, act);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A picked URI ending in 7 makes Media answer /sdcard/DCIM/picked7.jpg, which is the path
        // expected below.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(act[0]).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        photo.assertResult("/sdcard/DCIM/picked7.jpg");
        assertTrue(act[0].isFinishing());
    }

    /** The media store's answer to the DATA column of a picked picture. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            // The row carries one value, so the caller must ask for exactly one column, because
            // MatrixCursor rejects a row whose length differs from the column count; selection,
            // arguments and order are ignored.
            c.addRow(new Object[] {"/sdcard/DCIM/picked" + uri.getLastPathSegment() + ".jpg"});
            return c;
        }
        /**
         * The remaining operations change nothing and report no change.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void scanCodeReturnsTheScannedText() {
        TestObserver<String> scan = MediaHelper.scanCode().test();
        Activity[] act = new Activity[1];
        ShadowActivity.IntentForResult capture = launch(ScanCodeActivity.class, act);
        // The scanner host must start the barcode capture activity, which is checked by class name
        // only.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", capture.intent.getComponent().getClassName());
        // The scanned text travels in the Intents.Scan.RESULT extra of the data intent.
        shadowOf(act[0]).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://example.org/qr"));

        scan.assertResult("https://example.org/qr");
        assertTrue(act[0].isFinishing());
    }

    @Test public void cancelledCameraGalleryAndScanFail() {
        Activity[] act = new Activity[1];
        // Both observables are built before either is subscribed; each subscription starts its own
        // host, and the shared act slot is overwritten on every launch.
        for (Observable<String> call : new Observable[] {MediaHelper.takePhoto(), MediaHelper.pickPhoto()}) {
            TestObserver<String> photo = call.test();
            ShadowActivity.IntentForResult req = launch(PhotoGetActivity.class, act);
            // A cancelled result with no data must end the stream with an error rather than with a
            // value or plain completion.
            shadowOf(act[0]).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
            photo.assertError(PhotoTakeFailException.class);
        }
        // The scanner reports cancellation with its own exception type.
        TestObserver<String> scan = MediaHelper.scanCode().test();
        ShadowActivity.IntentForResult req = launch(ScanCodeActivity.class, act);
        shadowOf(act[0]).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        scan.assertError(ScanCodeCancelException.class);
    }

    @Test public void faceDrawableErasesItsPathsOnly() {
        FaceRecognitionDrawable face = new FaceRecognitionDrawable(new ColorDrawable(Color.RED));
        // Bounds 0..20 on a 40-pixel-wide bitmap and a path covering x 0..10 give three regions:
        // inside the path, inside the bounds only, and outside the bounds.
        face.setBounds(0, 0, 20, 20);
        Path left = new Path();
        left.addRect(0, 0, 10, 20, Path.Direction.CW);
        face.setSrcPath(Collections.singletonList(left));

        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue is the background that the erased area must reveal.
        canvas.drawColor(Color.BLUE);
        face.draw(canvas);
        // The erased part shows what lay beneath; the rest is the inner drawable.
        assertEquals(Color.BLUE, bitmap.getPixel(5, 10));
        assertEquals(Color.RED, bitmap.getPixel(15, 10));
        // x 30 is outside the bounds, so the drawable never touched it.
        assertEquals(Color.BLUE, bitmap.getPixel(30, 10));

        // With an empty path list nothing is erased, so drawing again over the same canvas paints
        // x 5 red.
        face.setSrcPath(Collections.emptyList());
        face.draw(canvas);
        assertEquals(Color.RED, bitmap.getPixel(5, 10));
    }

    /**
     * Event type for the bus test; posting it reaches subscribers registered for this class.
     */
    public static class LibEvent {
        final String text;
        LibEvent(String text) { this.text = text; }
    }

    @Test public void rxManagerDeliversEventsOnMainUntilCancelled() {
        // Events posted through one manager reach subscriptions made on the other, so the bus is
        // shared between instances.
        RxJavaManager subscriber = new RxJavaManager(), poster = new RxJavaManager();
        List<String> got = new ArrayList<>();
        subscriber.subscribe(LibEvent.class, e -> got.add("first " + e.text));
        // A second subscription for the same type on the same manager receives nothing, so only
        // first a is recorded.
        subscriber.subscribe(LibEvent.class, e -> got.add("second " + e.text));
        poster.post(new LibEvent("a"));
        // Delivery is posted to the main looper, so nothing arrives until the looper is idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("first a"), got);

        // cancelAll drops this manager's subscriptions, so b is lost, while a later subscribe
        // works again and receives c.
        subscriber.cancelAll();
        poster.post(new LibEvent("b"));
        shadowOf(Looper.getMainLooper()).idle();
        subscriber.subscribe(LibEvent.class, e -> got.add("again " + e.text));
        poster.post(new LibEvent("c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("first a", "again c"), got);
    }

    @Test public void rxManagerRunsTasksInBackgroundAndReportsOnMain() throws Exception {
        RxJavaManager manager = new RxJavaManager();
        List<Object> out = Collections.synchronizedList(new ArrayList<>());
        Thread[] ran = new Thread[1];
        // The first task records its thread and succeeds; the second throws, and its message
        // reaches onError.
        manager.execute(() -> ran[0] = Thread.currentThread(), callback(out));
        manager.execute(() -> { throw new IOException("disk full"); }, callback(out));
        AppHost.idleUntil(() -> out.size() == 2);
        // RxJava names its io scheduler's threads RxCachedThreadScheduler, so this shows the work
        // ran off the main thread.
        assertTrue(ran[0].getName(), ran[0].getName().startsWith("RxCachedThreadScheduler"));
        // Both outcomes were reported on the main looper, as the suffix added by callback shows.
        assertTrue(out.contains("ok on main"));
        assertTrue(out.contains("disk full on main"));

        // Cancelled work reports nothing.
        manager.execute(() -> Thread.sleep(200), callback(out));
        // Cancelled while the 200 ms task is still asleep; waiting 400 ms and idling the looper
        // gives any late callback its chance, and the count must stay at 2.
        manager.cancelAll();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, out.size());
    }

    /**
     * Each callback records its outcome plus where it ran, for example ok on main or disk full on
     * main, so the tests can check both the result and the thread.
     */
    private static IAsyncExecutor.Callback callback(List<Object> out) {
        return new IAsyncExecutor.Callback() {
            private String where() {
                return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
            }
            @Override public void onSuccess() { out.add("ok" + where()); }
            @Override public void onError(Throwable t) { out.add(t.getMessage() + where()); }
        };
    }
}
