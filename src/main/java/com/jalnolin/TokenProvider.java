package com.jalnolin;

import com.google.android.gms.tasks.Task;

/**
 * Interface to expose token fetching methods.
 *
 */
public interface TokenProvider {

  /**
   * Both methods return a raw Task, so the result type is not checked at compile time.
   */
  Task getId();

  Task refreshToken(boolean forceRefresh);

}
