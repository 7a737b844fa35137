package com.utils;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap that adds nothing, so its keys iterate in insertion order.
 */
public class LinkedObjMap<K, V> extends LinkedHashMap<K, V> {
}
