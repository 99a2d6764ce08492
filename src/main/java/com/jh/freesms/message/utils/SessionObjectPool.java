/*
 * Lazily created singleton that holds a list of reusable Session objects, looked up by position
 * under a lock on the list.
 */
package com.jh.freesms.message.utils;

import com.jh.freesms.message.framework.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionObjectPool {

  private static SessionObjectPool mSessionObjectPool = null;

  private static List<Session> sessionListCache = null;

  /**
   * getInstance must run before any lookup, because it also creates the list.
   */
  public static SessionObjectPool getInstance() {
    if (mSessionObjectPool == null) {
      mSessionObjectPool = new SessionObjectPool();
      sessionListCache = new ArrayList<Session>();
    }
    return mSessionObjectPool;
  }

  public Session getSessionObjectFromCache(int index) {
    synchronized (sessionListCache) {
      Session session = null;
      if (index > -1) {
        if (sessionListCache.size() > index) {
          session = sessionListCache.get(index);
        } else {
          session = new Session();
          sessionListCache.add(session);
        }
      } else {
        // A negative index gives a fresh Session that is never cached.
        session = new Session();
      }
      return session;
    }
  }
}
