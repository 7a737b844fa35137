/*
 * A category identified by its name alone: equals and hashCode use only name, and two null names
 * are equal.
 */
package com.selvarel.datas;

import java.util.Objects;

public class Kind {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //按名称查找
    @Override
    public boolean equals(Object o) {
        return o instanceof Kind && Objects.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
