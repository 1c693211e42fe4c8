/*
 * Builds and parses frames for a binary socket protocol: a 12-byte little-endian header, then an
 * "extend" section of offset bytes, then a payload. Each outgoing builder fills the shared
 * socketParam field with header values, a one-character frame type in extra and a JSON or raw
 * payload, then calls packSendData. packSendData computes the lengths, XOR-chains the bytes when
 * f4 is set, adds two checksums and serializes the frame. Incoming frames go through parseHeadData
 * and then parseBodyData, directly or via readData(byte[]), which undo the chain and turn both
 * sections into strings. The login user is cached in a field, and packScreenParam keeps packet
 * counters between calls.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import net.fenrezo.wisdom.xuelewisdom.entity.AimDTO;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.SendJoinClass;
import net.fenrezo.wisdom.xuelewisdom.entity.SendUdpUserState;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class WisdomProtocol {
    /**
     * Frame being built: every builder replaces it and packSendData then reads it and writes
     * offset, lengths and checksums into it, so two builders running at once on one instance would
     * overwrite each other's frame.
     */
    private SocketParam socketParam;
    /**
     * Screen-stream state kept across packScreenParam calls: frameNum counts frames,
     * identification counts packets (wrapping through 16 bits), nalNum indexes packets within the
     * current frame, packageFirstNum remembers the identification of that frame's first packet.
     */
    private int frameNum;
    private short identification;
    private int nalNum;
    private int packageFirstNum;
    /**
     * Reused list for the screen extend array; it is cleared on every call, so its contents are
     * only valid until the next packScreenParam.
     */
    private ArrayList<String> extend = new ArrayList<>();

    /**
     * Reads 4 bytes at offset as an unsigned value into a long; descByteOrder true treats
     * value[offset] as least significant (little-endian), false as most significant. Example:
     * bytes 01 02 03 04 give 0x04030201 = 67305985 with true and 0x01020304 = 16909060 with false.
     */
    public static  long unlongFrom4Bytes(byte[] value,int offset,boolean descByteOrder) {
        long ret = 0;
        long tmp;
        for (int i = 0; i < 4; i++) {
            int shift = (descByteOrder ? i : 3 - i) * 8;
            // Masking with 0xff stops sign extension, so a byte 0x80 contributes 128 instead of
            // setting every higher bit of the result.
            tmp = 0x00ff &value[offset+i];
            long one = tmp << shift;
            ret |= one;
        }
        return ret;
    }

    /**
     * Splits a complete frame held in one array into the fixed 12-byte header and a body of
     * bodyLen bytes, then decodes the body with the header's lengths.
     */
    public SocketParam readData(byte[] readByte) throws Exception {
        byte[] head = Arrays.copyOf(readByte, 12);
        SocketParam socketParam = parseHeadData(head);
        // Arrays.copyOf and copyOfRange pad with zeros when readByte is shorter than 12 + bodyLen,
        // so the length checks in parseBodyData still see a body of full length.
        byte[] body = Arrays.copyOfRange(readByte, 12, socketParam.bodyLen + 12);
        return parseBodyData(body, socketParam);
    }


    /**
     * Expects param from parseHeadData, which sized bytedata to dataLen; the check rejects
     * negative lengths or a body too short to hold extendLen + dataLen bytes before any copy is
     * attempted.
     */
    public SocketParam parseBodyData(byte[] bytes, SocketParam param) {
        if (param.extendLen < 0 || param.dataLen < 0
                || param.bytedata == null || param.bytedata.length < param.dataLen
                || bytes.length < param.extendLen + param.dataLen) {
            throw new IllegalArgumentException("invalid frame length");
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();

        // The body is laid out as the extend section first and the payload after it, so the two
        // reads must happen in this order.
        byte[] extendData = new byte[param.extendLen];
        byteBuffer.get(extendData, 0, param.extendLen);
        byteBuffer.get(param.bytedata, 0, param.dataLen);
        //	如果signextern为真需解密
        if (param.f4) {
            //解密
            int tempa = param.extra ^ param.identification; //补位字节
            short addtag = param.offset;
            int i;
            if (param.dataLen > 0) {
                // On sending, each byte was XORed with the previous encrypted byte; walking
                // backwards keeps bytedata[i-1] still encrypted when it is used, so one pass
                // restores bytes dataLen-1 down to 1.
                for (i = param.dataLen - 1; i > 0; --i) {
                    param.bytedata[i] ^= param.bytedata[i - 1];
                }
                // The payload chain continues from the last encrypted extend byte, which is why
                // the payload is decoded before the extend section is touched; with no extend
                // section it starts from the seed.
                if (addtag > 0) {
                    param.bytedata[0] ^= extendData[addtag - 1];
                } else {
                    param.bytedata[0] ^= tempa;
                }
            }

            // Same backward pass over the extend section, whose first byte was chained from the
            // seed.
            if (addtag > 0) {
                for (i = addtag - 1; i > 0; --i) {
                    extendData[i] ^= extendData[i - 1];
                }
                extendData[0] ^= tempa;
            }
        }
        // 82 is the code of 'R'; such frames carry a 4-byte little-endian number in the extend
        // section, rendered in decimal (bytes 01 00 00 00 give "1"), and fewer than 4 bytes are
        // rejected.
        if (param.extra==82){
            if (extendData.length < 4) {
                throw new IllegalArgumentException("invalid frame length");
            }
            long extendDataLong = unlongFrom4Bytes(extendData,0,true);
            param.extendData = Long.toString(extendDataLong);
        }else {
            // Other frame types decode the extend bytes with the platform default charset.
            param.extendData = new String(extendData);
        }

        param.data = new String(param.bytedata);

        return param;
    }


    /**
     * 解析头数据
     */

    public SocketParam parseHeadData(byte[] headdata) {
        // Header layout, little-endian: byte 0 version/headLength nibbles, byte 1 frame type,
        // bytes 2-3 total length, 4-5 identification, 6 flags plus the low nibble of offset, 7 the
        // high bits of offset, 8-9 hcs, 10-11 cs.
        SocketParam socketParam = new SocketParam();
        ByteBuffer byteBuffer = ByteBuffer.wrap(headdata);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();
        // Byte 0 holds version in the low nibble and headLength in the high one; 0x31 gives
        // version 1 and headLength 3, as the builders write it.
        int versionhead = byteBuffer.get();
        socketParam.version = versionhead & 0x0f;
        socketParam.headLength = (versionhead & 0xf0) >> 4;
        // The frame type is kept as a signed byte, so codes above 127 arrive negative.
        socketParam.extra = byteBuffer.get();
        int data2 = byteBuffer.getShort();
        int data3 = byteBuffer.getShort();
        // getShort is signed; adding 65536 restores the unsigned value, for example bytes FF FF
        // read as -1 become 65535.
        if (data2 < 0) {
            socketParam.length = data2 + 65536;

        } else {
            socketParam.length = data2;
        }
        if (data3 < 0) {
            socketParam.identification = data3 + 65536;
        } else {
            socketParam.identification = data3;
        }
        // Low four bits are flags f1 to f4 (bit 0 to bit 3); the high four bits belong to offset.
        int eflagdata = byteBuffer.get();

        socketParam.f1 = (eflagdata & 0x01) == 1;
        socketParam.f2 = (eflagdata >> 1 & 0x01) == 1;
        socketParam.f3 = (eflagdata >> 2 & 0x01) == 1;
        socketParam.f4 = (eflagdata >> 3 & 0x01) == 1;

        int offchar = byteBuffer.get() & 0xff; //对齐偏移字节单位为8位


        int shift = (eflagdata & 0xf0) >> 4;//获取高4位

        // offset = byte7 * 16 + high nibble of byte 6; byte 7 = 2 with nibble 8 gives 40, the
        // inverse of how packSendData splits it.
        socketParam.offset = (short) (offchar * 0x10 + shift);

        socketParam.hcs = byteBuffer.getShort();
        socketParam.cs = byteBuffer.getShort();

        //数据总长度
        socketParam.extendLen = socketParam.offset;
        // The header is taken as a fixed 12 bytes here, whatever headLength says.
        socketParam.bodyLen = socketParam.length - 12;
        socketParam.dataLen = socketParam.bodyLen - socketParam.extendLen;

        // A length below 12, or an offset longer than the body, makes a section negative and is
        // rejected.
        if (socketParam.extendLen < 0 || socketParam.bodyLen < 0 || socketParam.dataLen < 0) {
            throw new IllegalArgumentException("invalid frame length");
        }

        // Allocated empty for parseBodyData to fill.
        socketParam.bytedata = new byte[socketParam.dataLen];
        return socketParam;
    }

    /**
     * Captured when the instance is constructed, so the login info must already exist; builders
     * that do not reload it use this snapshot.
     */
    private M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();


    /**
     * Returns null when no user is logged in; otherwise sends the user's name, class, avatar and
     * id as JSON in a type 'C' frame.
     */
    public byte[] packUdpUserState() {

        user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        if (user != null) {

            SendUdpUserState sendUdpUserState = new SendUdpUserState();
            sendUdpUserState.username = user.getUsername();
            sendUdpUserState.classid = user.getClassId();
            sendUdpUserState.head = user.getUserhead();
            sendUdpUserState.userid = user.getUserid();

            socketParam = new SocketParam();
            socketParam.version = 1;
            socketParam.headLength = 3;
            socketParam.extra = 'C';
            socketParam.identification = 2;
            socketParam.f1 = true;
            socketParam.f2 = false;
            socketParam.f3 = true;
            // f4 makes packSendData XOR-chain the payload: the seed is 'C' (67) ^ 2 = 65, so the
            // leading '{' (123) goes out as 58 and the following '"' (34) as 34 ^ 58 = 24.
            socketParam.f4 = true;
            socketParam.extendData = "";
            Gson gson = new Gson();
            socketParam.data = gson.toJson(sendUdpUserState);
            return packSendData(null);
        } else {
            return null;
        }
    }

    /**
     * Heartbeat with empty extend and payload, so the frame is exactly the 12-byte header; f4 is
     * set but there are no bytes to chain.
     */
    public byte[] packHeartBeatParam() {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'ÿ';
        socketParam.identification = 2;
        socketParam.f1 = false;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = true;
        socketParam.extendData = "";
        socketParam.data = "";
        return packSendData(null);
    }
    /**
     * Uses the frame number as identification; the short cast keeps only the low 16 bits, for
     * example 65537 becomes 1.
     */
    public byte[] packGetPackageParam(int frameNum) {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'G';
        socketParam.identification = (short) frameNum;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        socketParam.extendData = "";
        socketParam.data = "";
        return packSendData(null);
    }



    /**
     * Reloads the user before building, because InitPack reads the outer user field.
     */
    public byte[] packInitPackageParam(String guid) {
        user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 0;
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        socketParam.extendData = "";
        Gson gson = new Gson();
        socketParam.data = gson.toJson(new InitPack(guid,1));
        return packSendData(null);
    }

    /**
     * Same frame as packInitPackageParam except that the school id comes from the received wisdom
     * info instead of the user.
     */
    public byte[] packInitAssistPackageParam(String guid) {
        user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 0;
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        socketParam.extendData = "";
        Gson gson = new Gson();
        socketParam.data=gson.toJson(new InitPack(guid,2));
        return packSendData(null);
    }

    /**
     * Serialized by Gson; type is always 32 and schoolName is always empty.
     */
    class InitPack{
        public String guid;
        public String schoolId;
        public String schoolName ="";
        public int type =32;
        InitPack(String guid,int flag){
            // flag 1 takes the school from the logged-in user, any other value from
            // ReceiveMsgHelper's mainSchoolId.
            if (flag==1){
                this.schoolId=user.getSchoolId();
                this.guid=guid;}
            else {
                this.schoolId= ReceiveMsgHelper.getInstance().getWisdomInfo().mainSchoolId;
                this.guid=guid;
            }
        }

    }

    /**
     * Login body for the 'L' frame with fixed identity fields; status, identity and empty strings
     * keep their defaults in the JSON.
     */
    class LoginPack {
        public String mobile;
        public int status=1;
        public String identityId="STUDENT";
        public String identityDescription="学生";
        public String schoolId;
        public String schoolName ="";
        public String userId;
        public String positionId ="";
        public String positionName="";
        public String realName;
        public String area="";
        public String areaName="";
        public String icon;
        public String relativeid;
        public String relativename="";
        public String email;
        public int isCountryUser = 0;

        LoginPack(int flag) {
            // Only schoolId depends on flag: 1 uses the user's school, anything else the main
            // school from the wisdom info; relativeid is always the user's school.
            if (flag==1){
                this.userId = user.getUserid();
                this.realName = user.getUsername();
                this.schoolId = user.getSchoolId();
                this.icon = user.getUserhead();
                this.relativeid = user.getSchoolId();
                this.email = user.getEmail();
            }else {
                this.userId = user.getUserid();
                this.realName = user.getUsername();
                this.schoolId = ReceiveMsgHelper.getInstance().getWisdomInfo().mainSchoolId;
                this.icon = user.getUserhead();
                this.relativeid = user.getSchoolId();
                this.email = user.getEmail();
            }
        }
    }

    /**
     * Gson serializes these package-private fields too, so they all appear in the JSON sent by
     * packLocalLoginPackageParam.
     */
    class LocalLoginPack {
        int usertype = 1;
        int use = 1;
        String schoolid;
        String classid;
        String userid;
        String username;
        String head;
        String guid;

        /**
         * Every value except guid comes from the user field, which must be non-null.
         */
        LocalLoginPack(String guid) {
            this.schoolid = user.getSchoolId();
            this.classid = user.getClassId();
            this.userid = user.getUserid();
            this.username = user.getUsername();
            this.head = user.getUserhead();
            this.guid = guid;
        }
    }

    /**
     * Does not reload the user, so it relies on the snapshot taken at construction or by an
     * earlier reload.
     */
    public byte[] packLoginPackageParam( int flag) {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'L';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;

        LoginPack loginPack = new LoginPack(flag);
        socketParam.extendData = "";
        Gson gson = new Gson();
        socketParam.data = gson.toJson(loginPack);
        return packSendData(null);
    }

    public byte[] packLocalLoginPackageParam(String guid) {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'L';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;

        socketParam.extendData = "";
        Gson gson = new Gson();
        socketParam.data = gson.toJson(new LocalLoginPack(guid));
        // Writes the whole login JSON to the error log.
        Log.e("login", socketParam.data);
        return packSendData(null);
    }

    class ChannelPack {
        String channelid = "1111";

        /**
         * The constructor always replaces the "1111" default.
         */
        ChannelPack(String id) {
            this.channelid = id;
        }
    }

    /**
     * flag 1 sends only the user's class id and name; any other value sends the main school and
     * class from the wisdom info.
     */
    public byte[] packJoinClass( int flag) {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'T';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        socketParam.extendData = "";

        SendJoinClass sendJoinClass = new SendJoinClass();
        if (flag==1){
            sendJoinClass.classId= user.getClassId();
            sendJoinClass.className= user.getClassName();
        }
        else {
            sendJoinClass.schoolId = ReceiveMsgHelper.getInstance().getWisdomInfo().mainSchoolId;
            sendJoinClass.schoolName = ReceiveMsgHelper.getInstance().getWisdomInfo().mainSchoolName;
            sendJoinClass.classId = ReceiveMsgHelper.getInstance().getWisdomInfo().mainClassId;
            sendJoinClass.className = ReceiveMsgHelper.getInstance().getWisdomInfo().mainClassName;
        }
        Gson gson = new Gson();
        String json = gson.toJson(sendJoinClass);

        // Reads the user field whatever the flag, so a null user fails here even on the flag 2
        // path.
        Log.e("JoinClass", user.getClassId()+user.getClassName()+ json );
        socketParam.data = json;
        return packSendData(null);
    }

    /**
     * Query frame with only an extend section; the empty payload makes cs 0. The 13-byte extend
     * {"cmd":"gls"} gives offset 13 and a total length of 25.
     */
    public byte[] packGetClassStateParam() {
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'I';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        //参数说明
        //gls:getclassstate, gss:getschoolstate
        socketParam.data = "";
        socketParam.extendData = "{\"cmd\":\"gls\"}";
        return packSendData(null);
    }

    /**
     * 获取当前频道用户状态    I
     */
    public byte[] packGetChannelStateParam() {
        // Identical to packGetClassStateParam except for the command in the extend section.
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'I';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        //参数说明
        //gls:getclassstate, gss:getschoolstate
        socketParam.data = "";
        socketParam.extendData = "{\"cmd\":\"gss\"}";
        return packSendData(null);
    }

    /**
     * 设置学生答案详情    扩展种类 R
     */
    public byte[] setAnswerDetail(M_Answer result) {
        // Answer fields are joined into the JSON text without escaping, so the payload is valid
        // JSON only when they contain no quote or backslash; time and taking go in as bare
        // numbers.
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'R';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        //参数说明
        //cmd:successanswer
        //params:["answerid","studentid","studentname","studenticon",time,taking,"classid"]
        socketParam.extendData = "{\"type\":33,\"cmd\":\"successanswer\"}";
        socketParam.data = "{\"cmd\":\"successanswer\",\"params\":[\"" + result.answerId + "\",\"" +
                                    result.studentId+"\",\""+result.studentName+"\",\""+result.studentIcon+"\"," +
                                    result.time+","+result.taking+",\""  + user.getClassId() + "\"]}";
        return packSendData(null);
    }

    /**
     * 设置投票内容详情    扩展种类 R
     */
    public byte[] setVoteDetail(String id) {
        // Vote id is placed unescaped in the single-element params array.
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'R';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        //参数说明
        //cmd:successballot
        //params:id投票id
        socketParam.extendData = "{\"type\":1,\"cmd\":\"successballot\"}";
        socketParam.data = "{\"cmd\":\"successballot\",\"params\":[\"" + id + "\"]}";

        return packSendData(null);
    }

    /**
     * 创建通用扩展数据帧信息。
     */
    public byte[] setCommon(String extendData,String data) {
        // Caller-provided sections; an empty or null string leaves that section out and sets
        // offset or the payload length to 0.
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'R';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        
        socketParam.data=data;
        socketParam.extendData=extendData;
        return packSendData(null);
    }

    /**
     * ASM查询周围学生
     */
    public byte[] getDynamic( ) {
        // Query frame of type 'M' with only an extend section and an empty payload.
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'M';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        //参数说明
        //gar:getaroundstudent
        socketParam.data = "";
        socketParam.extendData = "{\"cmd\":\"gar\"}";

        return packSendData(null);
    }

    public byte[] packFinishFeedback(){
        socketParam=new SocketParam();
        socketParam.version=1;
        socketParam.headLength=3;
        socketParam.extra = 'R';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;

        // The extend section addresses the frame to the teacher id held in the wisdom info.
        socketParam.extendData = "{\"type\":9,\"sendto\":[\"" + ReceiveMsgHelper.getInstance().getWisdomInfo().teacherId + "\"],\"cmd\":\"feedback\"}";
        socketParam.data = "{\"cmd\":\"feedback\",\"studentName\":\"" + user.getUsername() + "\"}";

        return packSendData(null);
    }

    //    groupId教师端随课传的groupId, groupChildId学生分组id
    public byte[] packFinishGroupFeedback(String groupId,String groupChildId){
        // Same addressing as packFinishFeedback, with command gfb and the group ids added to the
        // payload.
        socketParam=new SocketParam();
        socketParam.version=1;
        socketParam.headLength=3;
        socketParam.extra = 'R';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;

        socketParam.extendData = "{\"type\":9,\"sendto\":[\"" + ReceiveMsgHelper.getInstance().getWisdomInfo().teacherId + "\"],\"cmd\":\"gfb\"}";
        socketParam.data = "{\"cmd\":\"gfb\",\"studentName\":\"" + user.getUsername() + "\"," +
                            "\"groupId\":\"" + groupId + "\",\"groupChildId\":\"" + groupChildId + "\"}";

        return packSendData(null);
    }

    //    整合到控制帧中
    public byte[] packControl(int flag,double x,double z){
        // The z argument is written under the key "y"; flag 2, x 0.5, z -1.0 give
        // {"action":2,"x":0.5,"y":-1.0}.
        socketParam=new SocketParam();
        socketParam.version=1;
        socketParam.headLength=3;
        socketParam.extra = 'D';
        socketParam.identification = 2;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;
        socketParam.extendData = "";
        socketParam.data = "{\"action\":"+flag+
                ",\"x\":"+x+",\"y\":"+z+"}";

        return packSendData(null);
    }

   public  byte[] packAimFinish(AimDTO aimDTO){
       socketParam=new SocketParam();
       socketParam.version=1;
       socketParam.headLength=3;
       socketParam.extra = 'R';
       socketParam.identification = 2;
       socketParam.f1 = true;
       socketParam.f2 = false;
       socketParam.f3 = true;
       socketParam.f4 = false;

       socketParam.extendData="{\"cmd\":\"aimStudentCopy\", \"type\":1}";
       // studentId is written without quotes while the other fields are quoted strings.
       socketParam.data="{\"cmd\":\"aimStudentCopy\",\"studentName\":\"" + aimDTO.studentName + "\"," +
               "\"aimId\":\"" + aimDTO.aimId + "\",\"aimLogId\":\""+aimDTO.aimLogId+"\",\"copyFileKey\":\""+aimDTO.copyFileKey+"\"," +
               "\"finishTime\":\""+aimDTO.finishTime+"\",\"act\":\"finishAimCopy\",\"studentId\":"+aimDTO.studentId+"}";

       return packSendData(null);
   }

    /**
     * 录屏数据包    V
     * identification counts the packets sent; a frame starts at the packet where first is true.
     * extend = ["frameNum","isIFrame","nalNum","last","packageFirstNum","packCount"]: frame counter,
     * "1" key frame / "0" other, packet index in the frame, "1" on the frame's last packet, number of
     * the frame's first packet, packets in the frame (VideoStream reads 1, 4 and 5). data is sent raw.
     */
    public byte[] packScreenParam(byte[] data, String isIFrame, int packCount, boolean first, boolean last) {
        // A new frame bumps frameNum and restarts the packet index; for example, the first key
        // frame of 3 packets starting at identification 0 gets extend ["1","1","0","0","0","3"] on
        // its first packet and ["1","1","2","1","0","3"] on its third.
        if (first) {
            frameNum++;
            nalNum = 0;
            // Masked to read as unsigned after the short counter wraps past 32767.
            packageFirstNum = identification & 0xffff;
        }
        socketParam = new SocketParam();
        socketParam.version = 1;
        socketParam.headLength = 3;
        socketParam.extra = 'V';
        socketParam.identification = identification & 0xffff;
        socketParam.f1 = true;
        socketParam.f2 = false;
        socketParam.f3 = true;
        socketParam.f4 = false;

        extend.clear();
        extend.add("" + frameNum);
        extend.add(isIFrame);
        extend.add("" + nalNum);
        extend.add(last ? "1" : "0");
        extend.add("" + packageFirstNum);
        extend.add("" + packCount);
        // Gson writes the list as a JSON array of strings.
        socketParam.extendData = new Gson().toJson(extend);
        socketParam.data = "";
        // Incremented only after the extend section is built, so each packet carries its own index
        // and identification.
        nalNum++;
        identification++;
        // Because data is empty, packSendData takes these raw bytes as the payload unchanged, and
        // cs comes out 0.
        return packSendData(data);
    }



    /**
     * Serializes socketParam; bodyData is used only when socketParam.data is empty. When f4 is set
     * the section arrays are changed in place, and every f4 caller passes null.
     */
    private byte[] packSendData(byte[] bodyData) {
        String stringExtendData = socketParam.extendData;

        byte[] extendData =null;
        if (!TextUtils.isEmpty(stringExtendData)){
            // offset is the byte length, not the character count, so multi-byte characters each
            // count several bytes.
            socketParam.offset = (short) socketParam.extendData.getBytes().length;
            extendData = socketParam.extendData.getBytes();
        }
        else {
            socketParam.offset=0;
        }

        // A non-empty data string replaces any bodyData passed in.
        if (!TextUtils.isEmpty(socketParam.data)) {
            socketParam.length = 12 + socketParam.offset + socketParam.data.getBytes().length;
            bodyData = socketParam.data.getBytes();
        } else {
            if (bodyData == null) {
                bodyData = new byte[0];
            }
            // Total length is 12 header bytes + extend bytes + payload bytes, all of which must
            // fit the 16-bit length field.
            socketParam.length = 12 + socketParam.offset + bodyData.length;
        }

        //数据总长度
        socketParam.extendLen=socketParam.offset;
        socketParam.bodyLen = (short) (socketParam.length-12);
        socketParam.dataLen = (short) (socketParam.bodyLen-socketParam.extendLen);

        int tempa;
        int i;
        short addtag;
        //	如果signextern为真，则需要加密
        if(socketParam.f4)
        {
            // Encryption chain: each byte becomes itself XOR the previous encrypted byte, starting
            // from extra ^ identification; 'C' (67) ^ 2 gives 65, so '{' (123) is sent as 58.
            tempa = socketParam.extra ^ socketParam.identification;//补位字节
            addtag = socketParam.offset;
            if(addtag > 0 && extendData != null)
            {
                for(i = 0; i < addtag; ++i)
                {
                    extendData[i] = (byte)(extendData[i] ^ tempa);
                    // The encrypted byte, not the plain one, feeds the next step; that is what
                    // parseBodyData's backward pass relies on.
                    tempa = extendData[i];
                }
            }

            // The payload chain carries on from the last extend byte, or from the seed when there
            // is no extend section.
            if(socketParam.dataLen > 0 && bodyData != null)
            {
                for(i = 0; i < socketParam.dataLen; ++i)
                {
                    bodyData[i] = (byte)(bodyData[i] ^ tempa);
                    tempa = bodyData[i];
                }
            }
        }


        // Both checksums are computed after encryption, so they cover the bytes actually sent.
        socketParam.hcs=getHCS(socketParam,extendData);
        socketParam.cs=getCS(socketParam,bodyData);



        ByteBuffer byteBuffer= ByteBuffer.allocate(socketParam.length);

        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // version in the low nibble, headLength in the high nibble: 1 + 3 * 16 = 0x31.
        byteBuffer.put((byte) (socketParam.version+socketParam.headLength*16));
        byteBuffer.put((byte) socketParam.extra);
        byteBuffer.putShort((short) socketParam.length);
        byteBuffer.putShort((short) socketParam.identification);

        // Flags take bits 0 to 3 and offset % 16 the high nibble; offset 13 with f1 and f3 gives
        // 0xD0 + 0x01 + 0x04 = 0xD5.
        byteBuffer.put((byte) (
                (socketParam.f1?0x01:0)+
                        (socketParam.f2?0x02:0)+
                        (socketParam.f3?0x04:0)+
                        (socketParam.f4?0x08:0)+socketParam.offset%16*16
        )); //低4位是标志 高4位是对齐标志
        //对齐偏移字节单位为8位
        byteBuffer.put((byte) (socketParam.offset / 16)); //高8位

        byteBuffer.putShort(socketParam.hcs);


        byteBuffer.putShort( socketParam.cs);


        // Sections are written after the header in the same order parseBodyData reads them, extend
        // first.
        if (extendData != null && extendData.length>0){
            byteBuffer.put(extendData);
        }

        if (bodyData != null && bodyData.length>0){
            byteBuffer.put(bodyData);
        }
        // The buffer was allocated at exactly length bytes, so the returned array is the whole
        // frame.
        return byteBuffer.array();
    }


    //解析byte数组的包头数据转为Long
    public long bytes2Long(byte[] byteNum) {
        // Reads 8 bytes big-endian, byteNum[0] most significant; 00..00 01 00 gives 256. The array
        // must hold at least 8 bytes.
        long num = 0;
        for (int ix = 0; ix < 8; ++ix) {
            num <<= 8;
            num |= (byteNum[ix] & 0xff);
        }
        return num;
    }

    /**
     * Fills buf[0, len) from the stream, looping because one read may return fewer bytes than
     * requested; returns len when complete.
     */
    public int readData(InputStream inputStream,byte[] buf,int len) throws Exception {
        int pos;
        int curlen;
        for (pos = 0; pos < len; pos += curlen) {
            // A null stream stops the loop and returns the bytes read so far, 0 on entry.
            if (inputStream == null)
                break;
            curlen = inputStream.read(buf, pos, len - pos);
            // At end of stream the negative read result is returned and the count of bytes already
            // read is dropped.
            if (curlen < 0)      //读取错误
                return curlen;
        }
        return pos;
    }

    /**
     * Header checksum built from the header fields, the encrypted extend bytes and length, then
     * cut to 16 bits.
     */
    private short getHCS(SocketParam socketParam,byte[] pextenddata) {

        int sum = 0;
        // For the heartbeat: (3 << 1) + 255 + 2 + 0 = 263; OR-ing the f3 and f4 bits gives 327,
        // and XOR with length 12 gives 331.
        sum = (socketParam.headLength<<socketParam.version) + socketParam.extra + socketParam.identification + socketParam.offset;
        // The flag bits are OR-ed, not added, so a bit already set by the sum is unchanged.
        sum |= (socketParam.f1 ? 0x01:0)<<0x02;
        sum |=(socketParam.f2 ?  0x01: 0)<<0x04;
        sum |=(socketParam.f3 ? 0x01: 0)<<0x06;
        sum |=(socketParam.f4 ?  0x01: 0)<<0x08;
        if(TextUtils.isEmpty(socketParam.extendData)){
            sum ^= socketParam.length;
        }

        else {
            int i =0;
            if(pextenddata.length > 0)
            {
                for(i = 0; i < socketParam.offset; ++i)
                {
                    // Bytes are added as signed values, so 0x80 to 0xFF subtract.
                    sum += pextenddata[i];
                }
            }
            sum ^= socketParam.length;

        }

            return (short) sum;

    }


    private short getCS(SocketParam socketParam,byte[] pbodydata) {
        int crc;
        int i;
        int datalen;
        // An empty data string yields 0 even when raw bodyData is present, as in screen frames.
        if (TextUtils.isEmpty(socketParam.data)) {
            return 0;
        } else {
            crc = 0;
            if(pbodydata.length > 0)
            {
                // Equals the payload length when headLength is 3, since 3 << 2 is the 12 header
                // bytes.
                datalen = socketParam.length - (socketParam.headLength << 2) - socketParam.offset;
                for(i = 0; i < datalen; ++i)
                {
                    // Shift-and-XOR over signed bytes; payload bytes 1, 2, 3 give 1, then 2 ^ 2 =
                    // 0, then 0 ^ 3 = 3.
                    crc = (crc << 1) ^ pbodydata[i];
                }
            }
            return (short)crc;
        }
    }

}
