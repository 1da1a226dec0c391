package com.lorratec.gatherapp.testing;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Compose tests resume a screen's coroutines on the thread that answered (OkHttp's), not on the
 * main thread as the app does; toasts made there get the main looper instead of failing.
 */
@Implements(Toast.class)
public class AnyThreadToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ReflectionHelpers.callConstructor(Toast.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(Looper.class, Looper.getMainLooper()));
        toast.setDuration(duration);
        toast.setText(text);
        return toast;
    }
}
