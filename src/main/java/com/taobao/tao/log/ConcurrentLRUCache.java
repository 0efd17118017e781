/*
 * Fixed-capacity ring buffer: add writes into the slot at next and advances it modulo capacity,
 * overwriting the oldest entry once full. add, clear and iterator creation lock on the instance,
 * while size checks read volatile counters. Iterators walk a snapshot, oldest to newest.
 */
package com.taobao.tao.log;

import java.util.Iterator;

/**
 * 队列
 *
 */
public class ConcurrentLRUCache<T> implements Iterable<T> {

    private volatile int next = 0;
    private volatile int count = 0;

    private final int maxSize;
    private final Object[] elements;

    /**
     * maxSize must be positive: zero makes add fail on the empty array, and a negative value fails
     * here.
     */
    public ConcurrentLRUCache(int maxSize) {
        elements = new Object[maxSize];
        this.maxSize = maxSize;
    }

    /**
     * 添加对象，当队列满后覆盖最旧的对象，并返回覆盖的对象
     */
    public T add(T object) {
        synchronized (this) {
            @SuppressWarnings("unchecked")
            T o = (T) elements[next];

            elements[next] = object;
            // With maxSize 3 after adding a, b, c, next wraps to 0, so adding d replaces a and
            // returns it; before the buffer fills the return is null.
            next = ++next % maxSize;
            if (count < maxSize) {
                count++;
            }

            return o;
        }
    }

    /**
     * 获取当前队列的大小
     */
    public int size() {
        return count;
    }

    /**
     * 队列是否为空
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * 队列是否已经被填满
     */
    public boolean isFull() {
        return count == maxSize;
    }

    /**
     * 清空队列
     */
    public void clear() {
        synchronized (this) {
            // Clearing the first count slots covers every filled one, since filling starts at slot
            // 0.
            for (int i = 0; i < count; i++) {
                elements[i] = null;
            }
            count = 0;
            next = 0;
        }
    }

    @Override
    public Iterator<T> iterator() {
        synchronized (this) {
            return new PageIterator<T>(elements, maxSize, count, next);
        }
    }

    /**
     * 提供从队列中取值的迭代器
     *
     */
    public static class PageIterator<T> implements Iterator<T> {

        private final Object[] mCopyElements;
        private final int mCopyMaxSize;
        private final int next;

        private int left;

        private PageIterator(Object[] elements, int maxSize, int size, int next) {
            mCopyElements = new Object[size];
            System.arraycopy(elements, 0, mCopyElements, 0, size);
            this.mCopyMaxSize = maxSize;
            this.left = size;
            this.next = next;
        }

        @Override
        public boolean hasNext() {
            return left > 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            // With maxSize 3, count 3, next 1, this reads slots 1, 2, 0.
            T t = (T) mCopyElements[(next - left + mCopyMaxSize) % mCopyMaxSize];
            left--;
            return t;
        }
    }

}
