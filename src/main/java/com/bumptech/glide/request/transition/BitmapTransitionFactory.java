package com.bumptech.glide.request.transition;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class BitmapTransitionFactory extends BitmapContainerTransitionFactory {
  public BitmapTransitionFactory(@NonNull TransitionFactory realFactory) {
    super(realFactory);
  }

  @NonNull
  @Override
  protected Bitmap a(@NonNull Object data) {
    // data must be a Bitmap; any other type throws ClassCastException here.
    Bitmap bitmap = (Bitmap) data;
    // Whatever b returns is dropped, so a always returns the cast input.
    b(bitmap);

    return bitmap;
  }

  /**
   * Override this method to perform operations.
   */
  @NonNull
  protected Bitmap b(@NonNull Bitmap bitmap) {
    return bitmap;
  }
}
