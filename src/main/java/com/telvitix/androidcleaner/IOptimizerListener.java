/*
 * Dashboard hands one to Optimizer.setListener and reloads stats on onComplete.
 */
package com.telvitix.androidcleaner;

import java.util.EventListener;

public interface IOptimizerListener extends EventListener
{
  void onComplete(String item);
}
