/*
 * Listener with one no-argument callback, fired when a checked state changes.
 */
package com.telvitix.androidcleaner;

import java.util.EventListener;

public interface ICheckListener extends EventListener
{
  void onCheckChange();
}
