/*
 * Keeps up to capacity key-value pairs and evicts the least frequently read one when full. Each
 * distinct read count has a bucket, a doubly linked list of data nodes with the newest arrival at
 * its head. The buckets are chained in ascending count order in nodeList and indexed by count in
 * countNodeMap, while cacheData maps each key to its node. A read moves a node from its bucket to
 * the next count's bucket. Eviction takes the tail of the lowest non-empty bucket. Public methods
 * are synchronized, and each catches and logs any exception.
 */
package com.alibaba.triver.kit.api.cache;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LFUCache<K, V> implements Serializable {

    private Map<K, DataNode<K, V>> cacheData;//实际上存储缓存数据的map
    private Map<Integer, CountNode<K, V>> countNodeMap;//频次 -> 次数节点
    private CountNodeList<K,V> nodeList;//所有频次的头节点数据链表
    private int capacity;//容量
    private int size;//当前大小

    public LFUCache(int capacity) {
        this.capacity = capacity;
        this.size = 0;
        this.cacheData = new HashMap<>();
        this.countNodeMap = new HashMap<>();
        this.nodeList = new CountNodeList<>();
    }

    public LFUCache() {
        this(100);
    }

    /**
     * 获取缓存数据
     */
    public synchronized V get(K key) {
        // Null is returned both for a missing key and when an exception is caught during the move.
        V v = null;
        try {
            DataNode<K, V> dataNode = cacheData.get(key);
            if (dataNode == null) {
                return null;
            }
            //更新数据的次数，更新次数列表，放到频数+1的列表中
            removeDataNodeFromCountNode(dataNode);
            // The unlink above dropped the key from cacheData and decremented size, and
            // addDataNodeToCountNode restores both, so size is unchanged. For example, a node at
            // count 2 leaves bucket 2 and becomes the head of bucket 3, which is created if
            // absent; bucket 2 stays linked even if it is now empty.
            dataNode.count += 1;
            addDataNodeToCountNode(dataNode, dataNode.count);
            v = dataNode.data;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return v;
    }

    /**
     * 添加缓存数据
     */
    public synchronized void put(K key, V data) {
        try {
            // A full cache evicts one entry before the key is looked up. For example, with
            // capacity 2 holding A and B, put(C) first evicts the tail of the lowest-count bucket,
            // then adds C at count 1, leaving size at 2.
            if (size >= capacity) {
                removeLittleDataNode();//需要删除末尾数据和相应的链表
            }

            DataNode<K, V> dataNode = cacheData.get(key);
            // New keys start at count 1 at the head of that bucket; an existing key only gets its
            // value replaced and keeps its count and position.
            if (dataNode == null) {
                //头部节点添加数据
                DataNode<K, V> newData = new DataNode<>();
                newData.count = 1;
                newData.data = data;
                newData.key = key;
                addDataNodeToCountNode(newData, newData.count);
            } else {
                //更新已有节点的数据
                dataNode.data = data;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * 删除指定缓存
     */
    public synchronized void remove(K key) {
        try {
            DataNode<K, V> dataNode = cacheData.get(key);
            if (dataNode == null) {
                return;
            }
            // The bucket stays in the list even when emptied; removeLittleDataNode unlinks such
            // buckets when its scan reaches them.
            removeDataNodeFromCountNode(dataNode);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    public synchronized int getCapacity() {
        return capacity;
    }

    public synchronized int getSize() {
        return size;
    }

    /**
     * 数据节点 数据写入到 次数链表中，指定新次数节点在列表中的位置
     */
    private void addDataNodeToCountNode(DataNode<K, V> node, int count) {
        // Pairs with removeDataNodeFromCountNode: this method adds the key to cacheData and
        // increments size, and the other removes the key and decrements size.
        CountNode<K, V> countNode = countNodeMap.get(count);
        if (countNode == null) {
            //创建当前节点
            countNode = new CountNode<>();
            countNode.count = count;
            countNode.head = node;
            countNode.tail = node;
            //创建新节点,将其放到整个次数链表相应位置
            addCountNodeInNodeList(countNode);
        } else {
            //放在头部节点位置的写法
            if (countNode.head != null) {
                countNode.head.pre = node;
                node.next = countNode.head;
                countNode.head = node;
                node.pre = null;
            } else {
                countNode.head = node;
                countNode.tail = node;
            }
        }

        cacheData.put(node.key, node);//缓存数据
        size++;//更新当前大小
    }

    /**
     * 删除频次最少的 尾部节点
     */
    private void removeLittleDataNode() {
        // Buckets run in ascending count, so the scan starts at the least used one, and empty
        // buckets met on the way are unlinked and skipped. For example, with bucket 1 empty and
        // bucket 3 holding A then B, bucket 1 is unlinked and B, the tail of bucket 3, is evicted;
        // bucket 3 stays because A remains.
        if (nodeList.head == null) {
            return;
        }
        boolean isRemoved = false;
        CountNode<K, V> nowCNode = nodeList.head;//头部
        while (!isRemoved) {//一直找到可用的尾部节点
            if (nowCNode == null) {
                break;
            }
            // Read before the current bucket may be unlinked, because unlinking clears its next
            // pointer.
            CountNode<K, V> nextCNode = nowCNode.next;//下一个节点

            DataNode<K, V> littleNode = nowCNode.tail;//当前节点的尾部数据节点
            if (littleNode == null) {
                removeCountNodeInNodeList(nowCNode);//删除当前节点
            } else {
                removeDataNodeFromCountNode(littleNode);//删除末尾数据
                if (nowCNode.head == null) {
                    removeCountNodeInNodeList(nowCNode);//尾部数据被删除完之后，也要删除当前节点
                }
                isRemoved = true;
            }

            nowCNode = nextCNode;
        }
    }

    /**
     * 从次数链表中删除节点
     */
    private void removeDataNodeFromCountNode(DataNode<K, V> node) {
        if (node == null) {
            return;
        }
        // The bucket is found by the node's current count, so callers must unlink a node before
        // changing its count, as get does.
        CountNode<K, V> countNode = countNodeMap.get(node.count);
        if (countNode == null) {
            return;
        }

        if (node.pre == null) {//头节点：1个节点或多个节点
            countNode.head = node.next;
            if (node.next == null) {
                countNode.tail = null;//1个节点
            } else {
                node.next.pre = null;
            }
        } else {
            if (node.next == null) {
                node.pre.next = null;//尾节点
                countNode.tail = node.pre;
            } else {
                node.pre.next = node.next;//中间节点
                node.next.pre = node.pre;
            }
        }
        // Clearing both links lets the node be pushed onto another bucket's head without stale
        // neighbours.
        node.pre = null;
        node.next = null;
        cacheData.remove(node.key);
        size--;
    }

    /**
     * 从大链表中删除节点
     */
    private void removeCountNodeInNodeList(CountNode<K, V> cNode) {
        // Unlinks a bucket at the head, at the tail, in the middle or as the only bucket, and
        // drops its countNodeMap entry, so a later add at that count creates a fresh bucket.
        if (cNode == null) {
            return;
        }
        // 只有1个节点--->链表头尾置为空
        if (nodeList.head == cNode && nodeList.tail == cNode) {
            nodeList.head = null;
            nodeList.tail = null;
        } else if (nodeList.head == cNode) {
            //链表2个以上，删除首节点
            nodeList.head = cNode.next;
            cNode.next.pre = null;
            cNode.next = null;
        } else if (nodeList.tail == cNode) {
            nodeList.tail = cNode.pre;
            cNode.pre.next = null;
            cNode.pre = null;
        } else {
            //到这里起码有3个节点了
            cNode.pre.next = cNode.next;
            cNode.next.pre = cNode.pre;
            cNode.next = null;
            cNode.pre = null;
        }
        countNodeMap.remove(cNode.count);
    }

    /**
     * 将次数节点放到相应的位置
     */
    private void addCountNodeInNodeList(CountNode<K, V> cNode) {
        // Keeps buckets in ascending count order. For example, with buckets 1 and 4 and a new
        // bucket 2, 2 is not above the tail 4, so the walk stops at 4, and since 2 < 4 the new
        // bucket is linked before 4.
        if (nodeList.head == null) {
            nodeList.head = cNode;
            nodeList.tail = cNode;
            countNodeMap.put(cNode.count, cNode);
            return;
        }
        //情况1，频次大于尾节点，直接放到尾部
        if (cNode.count > nodeList.tail.count) {
            nodeList.tail.next = cNode;
            nodeList.tail = cNode;
            countNodeMap.put(cNode.count, cNode);
            return;
        } else {
            //情况2，找到插入位置
            CountNode<K, V> nodeI = nodeList.head;
            // Stops at the first bucket whose count is not smaller than the new one, or at the
            // last bucket.
            while (nodeI != null && cNode.count > nodeI.count) {
                if (nodeI.next == null) {
                    break;
                }
                nodeI = nodeI.next;
            }
            if (cNode.count < nodeI.count) {
                if (nodeI.pre == null) {//第一个节点
                    cNode.next = nodeI;
                    nodeI.pre = cNode;
                    nodeList.head = cNode;
                } else {
                    cNode.next = nodeI;
                    cNode.pre = nodeI.pre;
                    nodeI.pre.next = cNode;
                    nodeI.pre = cNode;
                }
            } else {//就是相等或者更大之后，仅仅放到下一个节点
                if (nodeI.pre == null) {//第一个节点
                    //只有1个节点的情况
                    if (nodeI.next == null) {
                        cNode.next = null;
                        nodeList.tail = cNode;
                        nodeI.next = cNode;
                    } else {
                        cNode.next = nodeI.next;
                        cNode.pre = nodeI;
                        nodeI.next = cNode;
                    }
                } else {
                    if (nodeI.next == null) {//最后一个节点
                        cNode.next = null;
                        nodeI.next = cNode;
                        cNode.pre = nodeI;
                        nodeList.tail = cNode;
                    } else {
                        cNode.next = nodeI.next;
                        cNode.pre = nodeI;
                        nodeI.next = cNode;
                    }
                }
            }

            countNodeMap.put(cNode.count, cNode);
        }
    }

    /**
     * 次数链表的节点类
     */
    private static class CountNode<K, V> implements Serializable {
        //下一个次数节点 上一个次数节点 头尾是null
        CountNode<K, V> next;
        CountNode<K, V> pre;
        //次数
        int count;
        //数据节点类型
        DataNode<K, V> head;//节点头指针
        DataNode<K, V> tail;
    }

    /**
     * 数据链表的节点类
     */
    private static class DataNode<K, V> implements Serializable {
        //次数 key 值 next pre
        int count;
        K key;
        V data;
        DataNode next;
        DataNode pre;

        @Override
        public String toString() {
            return "DataNode{" +
                    "count=" + count +
                    ", key=" + key +
                    ", data=" + data +
                    ", next=" + next +
                    ", pre=" + pre +
                    '}';
        }
    }


    /**
     * 次数节点链表 CountNode List
     */
    private static class CountNodeList<K, V> implements Serializable {
        CountNode<K, V> head;
        CountNode<K, V> tail;
    }
}
