/*
 * Holds a reflected method, its target and its argument array for a later call; the reader
 * argument is not stored.
 */
package de.quanelia.anifun3.io;

import java.lang.reflect.Method;

class PendingInvocation {

  Method  ivMethod = null;
  Object  ivTarget = null;
  Object[] ivArgs   = null;

  public PendingInvocation(AniReader pAniReader, Method pMethod, Object pTarget, Object[] pArgs) {
    ivMethod = pMethod;
    ivTarget = pTarget;
    ivArgs   = pArgs;
  }


}
