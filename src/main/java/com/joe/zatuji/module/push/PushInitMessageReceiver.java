/*
 * JPush receiver that overrides no callbacks, so the base behaviour applies.
 */
package com.joe.zatuji.module.push;

import cn.jpush.android.service.JPushMessageReceiver;

public final class PushInitMessageReceiver extends JPushMessageReceiver{
}
