package com.google.android.gms.internal.ads;

// Listener that ignores both callbacks.
final class l11 implements w91 {
   @Override
   public final void O(de0 data) {
   }

   @Override
   public final void y(cy2 value) {
   }

   /**
    * The owner argument is not stored, so instances hold no state.
    */
   l11(m11 owner) {
   }
}
