/*
 * Response that holds a list of M_Resource entries next to the inherited result fields, read and
 * written through a plain getter and setter.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_GetResources extends RE_Result {
    private List<M_Resource> resources;

    public List<M_Resource> getResources() {
        return resources;
    }

    public void setResources(List<M_Resource> resources) {
        this.resources = resources;
    }
}
