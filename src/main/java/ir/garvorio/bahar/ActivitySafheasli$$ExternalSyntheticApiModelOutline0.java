/*
 * Static one-line helpers that forward to platform calls: a permission check on either of two
 * activity types, building a NotificationChannel, and starting an AudioFocusRequest.Builder for a
 * focus-gain value; the overload that takes no arguments does nothing.
 */
package ir.garvorio.bahar;

import android.app.NotificationChannel;
import android.media.AudioFocusRequest;

import ir.garvorio.bahar.Quiz.ActivitiesQ.ActivityRegisterReshte;

public final class ActivitySafheasli$$ExternalSyntheticApiModelOutline0 {
    /**
     * Both overloads call checkSelfPermission on the given activity and return its result
     * unchanged, either PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static /* synthetic */ int m(ActivitySafheasli activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static /* synthetic */ int m(ActivityRegisterReshte activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static /* synthetic */ NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static /* synthetic */ AudioFocusRequest.Builder m(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static /* synthetic */ void m() {
    }

}
