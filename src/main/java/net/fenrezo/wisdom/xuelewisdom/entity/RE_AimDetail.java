package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_AimDetail extends RE_Result {


    /**
     * {"wrapper":{"describe":"附加说明","fileUrl":"测评单元","fileKey":"单元测试","copy":"测评模式"}}
     */

    public AimDetail wrapper;

    /**
     * Static nested, so it can be built without an RE_AimDetail instance.
     */
    public static class AimDetail {
        /**
         * describe : 附加说明
         * fileUrl : 测评单元
         * fileKey : 单元测试
         * copy : 测评模式
         * "startStatus": variable, ----(0 : 可以开始, 1 : 避免重复提交)
         "updateStatus": 0, ----(0 : 未提交, 1: 已提交)
         */

        public String describe;
        public String fileUrl;
        public String fileKey;
        public int copy;//1 May not copy 0free copy
        /**
         * 0 allows starting. 1 blocks a repeated submission.
         */
        public int startStatus;
        public int uploadStatus;
    }
}
