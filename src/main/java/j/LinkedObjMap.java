package j;

import java.util.LinkedHashMap;

public class LinkedObjMap<K, V> extends LinkedHashMap<K, V> {
}
