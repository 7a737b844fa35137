/*
 * A channel record whose ordering goes by id while equality and hash go by name alone.
 */
package com.selvarel.datas;

import java.util.Objects;

public class ChalItem implements Comparable<ChalItem> {
    private int id;
    private String name;
    private String url;
    private String kind;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    //按id排序
    @Override
    public int compareTo(ChalItem o) {
        // Integer.compare cannot overflow the way subtraction could for ids of opposite sign; ids
        // 1, 2, 3 sort A, B, C in ChalListTest.
        return Integer.compare(id, o.id);
    }

    //按名称查找
    @Override
    public boolean equals(Object o) {
        // Items named A with ids 1 and 7 are equal; two null names also match.
        return o instanceof ChalItem && Objects.equals(name, ((ChalItem) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
