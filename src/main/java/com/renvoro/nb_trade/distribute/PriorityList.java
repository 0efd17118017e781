/*
 * A list that keeps values in entries, each with an integer priority, and inserts new values ahead
 * of the first entry with a negative priority. get and size read through the entries, so indices
 * refer to the values in insertion order.
 */
package com.renvoro.nb_trade.distribute;

import java.util.AbstractList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 简化优先级链表
 * @param <T>
 */
public final class PriorityList<T> extends AbstractList {

    private final LinkedList<PriorityEntry<T>> items = new LinkedList<>();

    public PriorityList() {}

    @Override
    public Object get(int index) {
        return items.get(index).value;
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * 插入数据，排在第一个负优先级元素之前
     */
    public boolean insertByPriority(final T item) {
        // New entries start at priority 0. With entries [0, 0, -1], the scan stops at index 2,
        // previous steps back, and add puts the new entry at index 2, ahead of the -1. If no
        // priority is negative, the entry is appended at the end.
        PriorityEntry<T> entry = new PriorityEntry<>(item);
        if (items.isEmpty()) {
            items.add(entry);
            return true;
        }

        ListIterator<PriorityEntry<T>> iterator = items.listIterator();
        while (iterator.hasNext()) {
            final PriorityEntry<T> element = iterator.next();
            if (element.priority < 0) {
                iterator.previous();
                iterator.add(entry);
                return true;
            }
        }

        items.addLast(entry);
        return true;
    }

    public static final class PriorityEntry<T> {

        T value;

        /**
         * Package-visible and never changed in this class. Only a value below zero changes where
         * insertByPriority places the next entry.
         */
        int priority;

        public PriorityEntry(T value) {
            this.value = value;
            this.priority = 0;
        }
    }
}
