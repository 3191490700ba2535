/*
 * Runs the launch path once, StartupActivity and then the MainActivity it starts within two
 * seconds of looper time, and prints the landing activity's name, title and room count; it asserts
 * nothing.
 */
package com.zennoza.ai.room.designer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

/** Starts the app from its launcher under Robolectric and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupActivity(StartupActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Built with the intent StartupActivity started, so MainActivity gets whatever that intent
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rooms = main.findViewById(R.id.main_recycler);
        System.out.println(main.getLocalClassName() + " \"" + main.getTitle() + "\" lists " + rooms.getAdapter().getItemCount() + " rooms");
    }
}
