/*
 * A fluent Intent holder: the make overloads choose how the intent is built, putExtra and addFlags
 * change it in place, and start or startForResult launch it from the stored activity. getIntent
 * and build both return the same live object, not a copy.
 */
package com.privetra.cheetah.core.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Builds an intent and starts it from the activity it was made with.
 */
public class Jumper {

    private final Activity activity;
    private final Intent intent;

    private Jumper(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * A bare intent with no component and no activity to start it: use build().
     */
    public static Jumper make() {
        return new Jumper(null, new Intent());
    }

    public static Jumper make(Activity activity, String action) {
        return new Jumper(activity, new Intent(action));
    }

    /**
     * The caller's intent is used as is, so extras and flags added here change it too.
     */
    public static Jumper make(Activity activity, Intent intent) {
        return new Jumper(activity, intent);
    }

    public static Jumper make(Activity activity, Class<? extends Activity> target) {
        // The component comes from the activity's package and the target class, so the intent is
        // explicit.
        return new Jumper(activity, new Intent(activity, target));
    }

    public Jumper putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Jumper putExtra(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public Jumper putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public Jumper addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public Intent build() {
        return intent;
    }

    public void start() {
        activity.startActivity(intent);
    }

    public void startForResult(int requestCode) {
        // The result comes back to that activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
