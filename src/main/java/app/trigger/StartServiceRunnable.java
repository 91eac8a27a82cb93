/*
 * Starts a service intent from a Runnable: on Android O and later it uses startForegroundService,
 * after which the service must call startForeground; earlier versions use plain startService.
 */
package app.trigger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Starts the given service intent, as a foreground service on Android O and later.
 */
public final class StartServiceRunnable implements Runnable {
  public final Context context;
  public final Intent intent;

  @Override
  public final void run() {
    Context context = this.context;
    Intent intent = this.intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ContextCompat.startForegroundService(context, intent);
      // The return keeps the service from also being started a second time.
      return;
    }
    context.startService(intent);
  }

  public StartServiceRunnable(Context context, Intent intent) {
    this.context = context;
    this.intent = intent;
  }
}
