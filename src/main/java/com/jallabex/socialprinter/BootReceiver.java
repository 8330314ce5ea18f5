/*
 * Starts the main activity once the device reports that booting has completed, and ignores any
 * other broadcast.
 */
package com.jallabex.socialprinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallabex.youframe.utils.DebugLog;

public class BootReceiver extends BroadcastReceiver {

    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BOOT_ACTION)) {
            DebugLog.elog("socialprinter onReceive BOOT_COMPLETED");
            Intent intentBoot = new Intent(context, SocialPrinterMainActivity.class);
            // A receiver's context has no activity task, so NEW_TASK is needed to start one;
            // SINGLE_TOP reuses the activity if it is already on top.
            intentBoot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentBoot.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            context.startActivity(intentBoot);
        }
    }
}
