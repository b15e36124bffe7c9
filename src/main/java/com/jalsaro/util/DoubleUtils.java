/*
 * Treats two doubles as equal when they differ by less than 1e-9.
 */
package com.jalsaro.util;

/**
 * 一些double的算数，主要是解决double在binary浮点数存在时的问题。
 */
public final class DoubleUtils {

    public static boolean approxEquals(double a, double b) {
        return Math.abs(a - b) < 1e-9;
    }
}
