/*
 * Holds the server's upgrade check result: whether an upgrade exists, whether it is forced, the
 * package version and download address, a guide page address and explanatory text. All values are
 * plain strings with getters and setters and no parsing, so the flags hold text codes such as "0"
 * or "1".
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 *   "ver": "1.1"
 * 	"upgrade": "1"  // 0 没有可升级可以进入首页  1有可升级界面设置为retain",
 * 	"upgradeurl": "升级包地址",
 * 	"force": "0"//0  升级对话框消失仍可进入首页 1 对话框消失进入不了首页
 *    "guideurl": "string",引导页上传则替换
 *    "upexplain": "string"//说明内容
 */
public class M_UpDetail {
    private String upgrade   ;                      //0 没有可升级  1 有可升级
    private String force ;                          //0 非强制升级  1 强制升级

    //安装包信息
    private String ver ;
    private String upgradeurl ;                    //升级包地址
    private String guideurl ;                     //引导页地址
    private String upexplain ;                     //升级说明

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUpexplain() {
        return upexplain;
    }

    public void setUpexplain(String upexplain) {
        this.upexplain = upexplain;
    }

    /**
     * The flag is compared as text, since no conversion happens here, and it is null if the field
     * was never set.
     */
    public String getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getUpgradeurl() {
        return upgradeurl;
    }

    public void setUpgradeurl(String upgradeurl) {
        this.upgradeurl = upgradeurl;
    }

    public String getGuideurl() {
        return guideurl;
    }

    public void setGuideurl(String guideurl) {
        this.guideurl = guideurl;
    }
}
