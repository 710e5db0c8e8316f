// Stand-in for Glide's DataSource: where a loaded picture came from.
package com.bumptech.glide.load;

public enum DataSource {
    /**
     * Glide also has disk-cache and memory-cache sources; this stub has only these two.
     */
    LOCAL, REMOTE
}
