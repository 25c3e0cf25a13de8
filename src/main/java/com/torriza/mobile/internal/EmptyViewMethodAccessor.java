/*
 * Declares two hooks for attaching an empty-state view to a host view.
 */
package com.torriza.mobile.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
  void setEmptyViewInternal(View emptyView);
  void setEmptyView(View emptyView);
}
