package cn.com.melvonex.lxx.common.multibaseadapter;

/**
 * Supports multiple item layouts depending on the viewtype
 *
 * @param <T>
 */
public interface MultiItemTypeSupport<T> {

	public int getLayoutId(int position, T item);

	public int getViewTypeCount();

	/**
	 * As with BaseAdapter, returned types should lie between 0 and getViewTypeCount() minus 1.
	 */
	int getItemViewType(int position, T item);
}
