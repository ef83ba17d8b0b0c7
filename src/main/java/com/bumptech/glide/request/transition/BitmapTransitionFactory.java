package com.bumptech.glide.request.transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class BitmapTransitionFactory extends BitmapContainerTransitionFactory<Bitmap> {
  public BitmapTransitionFactory(@NonNull TransitionFactory<Drawable> realFactory) {
    super(realFactory);
  }

  @NonNull
  @Override
  protected Bitmap getBitmap(@NonNull Bitmap data) {
    // Whatever b returns is dropped, so getBitmap always returns its input.
    b(data);

    return data;
  }

  /**
   * Override this method to perform operations.
   */
  @NonNull
  protected Bitmap b(@NonNull Bitmap bitmap) {
    return bitmap;
  }
}
