/*
 * Application class that reports whether background location access is granted and builds a
 * default WorkManager configuration on demand.
 */
package net.welvivan.shifttracking;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

/**
 * The application: holds the request code of the permission requests that the intro sends, and
 * gives WorkManager its configuration where its initializer has not run.
 */
public class ShiftTrackingApp extends Application implements Configuration.Provider {

    public static final int PENDING_REQUEST_CODE = 1002;

    /** Background location: its own permission from Android 10, part of fine location before. */
    public boolean checkHasBackgroundPermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION
                : Manifest.permission.ACCESS_FINE_LOCATION;
        // Only PERMISSION_GRANTED counts; a denied or never-requested permission returns false.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // A fresh default configuration is built on each call, with no custom executor, worker
        // factory or logging level set.
        return new Configuration.Builder().build();
    }
}
