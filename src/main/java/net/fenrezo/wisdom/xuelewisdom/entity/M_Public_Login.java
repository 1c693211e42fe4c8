/*
 * Serializable record of one login entry: its address, numeric id, display name and icon address.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;

public class M_Public_Login implements Serializable {

    /**
     "dockingUrl":"登录地址",
     "dockingId":"6",
     "name":"系统名称",
     "icon":"图标地址"
     */
    public String dockingUrl;
    public int dockingId;
    public String name;
    public String icon;
}
