// Stand-in for Glide's Target: the stand-in hands null, as it loads straight into an ImageView.
package com.bumptech.glide.request.target;

/**
 * Empty, whereas Glide's Target declares load and sizing callbacks.
 */
public interface Target<R> {
}
