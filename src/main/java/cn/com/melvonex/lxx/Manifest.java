/*
 * Declares the app-specific MIPUSH_RECEIVE permission name as a string constant.
 */
package cn.com.melvonex.lxx;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "cn.com.melvonex.lxx.permission.MIPUSH_RECEIVE";
  }
}
