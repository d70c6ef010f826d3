package RenvaLin;

import java.util.Hashtable;

/**
 * 按整数键缓存结果。<br>
 */
class ResultCache {
	/**
	 * 缓存键值对。<br> 
	 */
	private Hashtable<Integer, CacheEntry> mEntries;

	/**
	 * 缓存辅助对象，按需创建。<br> 
	 */
	private CacheSupport mHelper;

	/**
	 * 构造。<br>
	 */
	public ResultCache() {
		mEntries = new Hashtable<Integer, CacheEntry>();
	}

	/**
	 * 设置缓存对象。<br> 
	 * @param key 键。
	 * @param value 值，为 null 时不做处理。
	 */
	public void put(int key, Object[] value) {
		// A null value is ignored, leaving any existing entry for the key in place.
		if (value != null) {
			if (contains(key)) // 更新
			{
				remove(key); // 移除
			}

			// Each entry is built with a reference to this cache.
			CacheEntry temp = new CacheEntry(this, value);
			mEntries.put(key, temp);
		}
	}

	/**
	 * 根据键移除缓存。<br> 
	 * @param key 键。
	 */
	public void remove(int key) {
		if (contains(key)) {
			mEntries.remove(key);
		}
	}

	/**
	 * 判断给定的缓存是否存在。<br> 
	 * @param key 键。
	 */
	public boolean contains(int key) {
		if (mEntries.containsKey(key)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取缓存的结果集。<br> 
	 * @param key 键。
	 * @return 结果，不存在则返回 null。
	 */
	public CacheEntry get(int key) {
		CacheEntry result = null;
		if (contains(key)) {
			result = mEntries.get(key);
		}

		return result;
	}

	/**
	 * 获取缓存辅助实例。<br> 
	 * @return 对象辅助实例。
	 */
	CacheSupport getSupport() {
		// Created on first request; later calls return the same instance.
		if (mHelper == null) {
			mHelper = new CacheSupport();
		}

		return mHelper;
	}
}
