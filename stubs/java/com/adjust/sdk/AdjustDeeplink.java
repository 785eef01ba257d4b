// Stand-in for an Adjust deep link: wraps the link's Uri (may be null).
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    final Uri uri;

    public AdjustDeeplink(Uri uri) { this.uri = uri; }
}
