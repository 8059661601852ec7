/*
 * A LinkedList that holds at most capacity elements: add and offer first drop the head element
 * when the list is full, so the oldest entry is evicted before the new one is appended at the
 * tail.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import java.util.LinkedList;

/**
 * 有界链表，继承标准链表
 */
public class BoundedLinkedList<T> extends LinkedList<T> {
    public int capacity; // 定义初始容量

    public BoundedLinkedList(int capacity) {
        super();
        if (capacity <= 0) {
            throw new IllegalArgumentException("size cannot be less than or equal to 0");
        }
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    // 有界链表缓存自动删除方法：若数据缓存页面已满，则删除首位数据
    public boolean add(T e) {
        if (isFull()) {
            remove();
        }
        return super.add(e);
    }

    // 判断数据缓存页面是否已满
    public boolean isFull() {
        // Uses >= so a list that already exceeds capacity still counts as full.
        return size() >= getCapacity();
    }

    public boolean offer(T e) {
        // 当当前缓存页面已满时,删除原页面首位元素
        if (isFull()) {
            remove();
        }
        return super.offer(e);
    }
}
