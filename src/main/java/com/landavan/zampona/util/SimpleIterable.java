package com.landavan.zampona.util;

import java.util.Iterator;

/**
 * Lets a for-each loop walk an Iterator, such as the keys of a JSONObject. It can be walked once.
 */
public class SimpleIterable<T> implements Iterable<T> {

	private final Iterator<T> iterator;

	public SimpleIterable(Iterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public Iterator<T> iterator() {
		return iterator;
	}
}
