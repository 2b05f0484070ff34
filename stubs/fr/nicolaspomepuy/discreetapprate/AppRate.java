/*
 * Small working replacement for the discreetapprate library's AppRate (outside code that isn't
 * served). It counts launches in the app's preferences and prompts from the given launch on.
 * "Rate" opens the app's store page and ends the prompts; a prompt turned down comes back later,
 * as the retry policy says.
 */
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
    private static final String PREFS = "app_rate", LAUNCHES = "launches", DECLINES = "declines",
            NEXT_PROMPT = "next_prompt", RATED = "rated";

    private final Activity activity;
    private final SharedPreferences prefs;
    private int initialLaunchCount;
    private RetryPolicy retryPolicy;

    private AppRate(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    public AppRate initialLaunchCount(int initialLaunchCount) {
        this.initialLaunchCount = initialLaunchCount;
        return this;
    }

    public AppRate retryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Counts this launch and prompts once the launch count reaches the next prompt.
     */
    public void checkAndShow() {
        if (prefs.getBoolean(RATED, false)) return;
        final int launches = prefs.getInt(LAUNCHES, 0) + 1;
        prefs.edit().putInt(LAUNCHES, launches).apply();
        if (launches < prefs.getInt(NEXT_PROMPT, initialLaunchCount)) return;
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Please rate it.")
                .setCancelable(false)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(RATED, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int declines = prefs.getInt(DECLINES, 0) + 1;
                        prefs.edit().putInt(DECLINES, declines).putInt(NEXT_PROMPT,
                                launches + retryPolicy.launchesUntilRetry(initialLaunchCount, declines)).apply();
                    }
                })
                .show();
    }
}
