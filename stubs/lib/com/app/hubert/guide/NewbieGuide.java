// Stand-in for the NewbieGuide library's entry point (com.app.hubert.guide): starts a Builder for
// the guide pages of one activity.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
