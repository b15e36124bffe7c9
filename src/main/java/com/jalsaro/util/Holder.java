/*
 * Holds one mutable value of type T, null until assigned.
 */
package com.jalsaro.util;

/**
 * 可变的值容器。
 */
public final class Holder<T> {

    public T value;
}
