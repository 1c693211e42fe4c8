/*
 * Holds one decoded packet: WisdomProtocol's parseHeadData fills the header fields from the
 * 12-byte head, parseBodyData fills extendData and data, and the clients route on extra and f1.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

public class SocketParam {

    public int version;
    public int headLength;
    /**
     * Routing code: 86 goes to handleVideo, and other values, heartbeats aside, go to handleMsg.
     */
    public int extra;
    public int identification;

    //f1为false时是心跳包
    public boolean f1;
    public boolean f2;
    public boolean f3;
    public boolean f4;
    public int length;
    public short offset;

    public short hcs;

    public short cs;

    /**
     * readData reads exactly this many body bytes after each head.
     */
    public int bodyLen;

    public int extendLen;

    public int dataLen;

    //扩展数据区
    public String extendData;
    //主数据区
    public String data;

    public byte[] bytedata;

    //包头长度
    public static final int HEAD_LEN = 12;

    /**
     * Logged for every non-heartbeat packet.
     */
    @Override
    public String toString() {
        String str = "version:" + version+"\n";
        str += "headLength:" + headLength+"\n";
        str += "extra:" + extra+"\n";
        str += "identification:" + identification+"\n";
        str += "f1:" + f1+"\n";
        str += "f2:" + f2+"\n";
        str += "f3:" + f3+"\n";
        str += "f4:" + f4+"\n";
        str += "length:" + length+"\n";
        str += "offset:" + offset+"\n";
        str += "hcs:" + hcs+"\n";
        str += "cs:" + cs+"\n";
        str += "bodyLen:" + bodyLen+"\n";
        str += "extendLen:" + extendLen+"\n";
        str += "dataLen:" + dataLen+"\n";
        str += "extendData:" + extendData+"\n";
        str += "data:" + data;
        return str;
    }

}
