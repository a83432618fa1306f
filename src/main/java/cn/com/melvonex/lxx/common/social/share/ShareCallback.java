/*
 * Callback reporting whether a share succeeded, was cancelled or failed, by request code.
 */
package cn.com.melvonex.lxx.common.social.share;

public interface ShareCallback {
	
	
	public abstract void onSuccess(int requestCode);
	public abstract void onCancelled(int requestCode);
	public abstract void onFailure(int requestCode, String message);
	
}
