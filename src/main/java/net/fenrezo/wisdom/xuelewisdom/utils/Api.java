/*
 * Builds and sends the app's HTTP requests through one shared instance, which init must create
 * before ready() can hand it out. Each endpoint method calls want() to get a RequestCreator,
 * chains named parameters onto it, and passes it to ReqManager with the caller's callback. go
 * sends ordinary requests, while up and upBlock send upload requests to a separate host. Requests
 * built with the one-argument want start with the logged-in user's userId and token. Many
 * endpoints also read the current classroom from ReceiveMsgHelper and the user from XLLoginHelper,
 * so both must already be populated.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DeviceUtil;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.core.xUtils.http.RequestParams;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.DP_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络工具类
 * 每个请求应该写成一个函数，外部调用此接口进行请求，一目了然，便于维护
 */
public class Api {

    /**
     * Used for the package name, the device id and every ReqManager lookup; for the shared
     * instance it is the Context from the first init call.
     */
    private Context context;

    /**
     * Set once by init and returned by ready(); later init calls leave it untouched.
     */
    private static Api mInstance;

    /**
     * Instances made directly here are separate from the one ready() returns.
     */
    public Api(Context context) {
        this.context = context;
    }

    /**
     * Repeated calls are ignored, so the Context passed first is kept for the app's lifetime.
     */
    public static void init(Context aContext) {
        if (mInstance == null)
            mInstance = new Api(aContext);
    }

    public static Api ready() {
        if (null == mInstance) {
            // Fails fast instead of returning null, so init must run, for example at app start,
            // before any endpoint is called.
            throw new RuntimeException("Api需要被初始化才能使用，建议在程序的入口处使用Init()");
        }
        return mInstance;
    }

    /**
     * 获取含有login信息的RequestParams
     **/
    private RequestParams getBaseRequestParams() {
        RequestParams params = new RequestParams();
        XLLoginHelper loginHelper = XLLoginHelper.getInstance();
        // Without a login helper instance the params carry no userId or token, and the request is
        // sent without credentials.
        if (loginHelper != null) {
            params.addRequestParameter("userId", loginHelper.getUserId());
            params.addRequestParameter("token", loginHelper.getToken());
        }
        return params;
    }

    //检查版本更新
    public <T> void updateVersion(ReqCallBack<T> reqCallBack) {
        // The version reported is a fixed literal, not read from the installed package; appId is
        // the running package name.
        want("version/index")
                .param("platform", "3")
                .param("ver", "1.8.7")
                .param("appId", context.getPackageName())
                .go(reqCallBack);
    }

    //获取白名单
    public <T> void getWhiteList(ReqCallBack<T> reqCallBack) {
        want("whiteList")
                .go(reqCallBack);
    }

    /**
     * Uses request type 3301 and keeps the login params from getBaseRequestParams; mUrl is a path
     * that ReqManager resolves.
     */
    public RequestCreator want(String url) {
        return new RequestCreator(url);
    }

    /**
     * Uses type 3302 and sets host, which only up and upBlock pass on; the login params are
     * dropped in the constructor.
     */
    public RequestCreator want(String aUrl, String host) {
        return new RequestCreator(aUrl, host);
    }

    /**
     * The url here is a complete address; this variant uses type 3303 and also drops the login
     * params.
     */
    public RequestCreator want(String aUrl, boolean isRtdp) {
        return new RequestCreator(aUrl, isRtdp);
    }

    /**
     * 获取统计信息
     */
    public <T> void getStatInfo(ReqCallBack<T> reqCallBack) {
        // Reads class-state fields without a null check, so calling this with no active class
        // throws NullPointerException before anything is sent.
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        want("wisdomclass/pad/GetStatInfo")
                .param("schoolId", mClassState.mainSchoolId)
                .param("cclId", mClassState.teachingId)
                .go(reqCallBack);
    }

    /**
     * 获取课件反馈列表
     */
    public <T> void getClassFBList(ReqCallBack<T> reqCallBack) {
        // Needs an active class state for the same reason as getStatInfo.
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        want("wisdomclass/pad/getFBList")
                .param("schoolId", mClassState.mainSchoolId)
                .param("coursewaresId", mClassState.courseId)
                .param("cclId", mClassState.teachingId)
                .go(reqCallBack);
    }

    /**
     * 获取作业列表
     */
    public <T> void getWorkInfos(String timeline, int timeType,String classId,String correctStatus, ReqCallBack<T> xLReqCallBack) {
        // A missing class state only makes cclId null, but the login info and its user must be
        // non-null or the classId lookup throws.
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        want("wisdomclass/pad/GetCloudWorks")
                .param("timeline", timeline)
                .param("classId", XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId())
                .param("studentId", classId)
                .param("correctStatus", correctStatus)
                .param("seriesNumber", DeviceUtil.getDeviceId(context))
                .param("cclId", mClassState == null ? null : mClassState.teachingId)
                .param("timeType", timeType)
                .go(xLReqCallBack);
    }

    /**
     * 获取作业详情
     */
    public <T> void getWorkDetail(String workId, String workTeacherId, String workType, ReqCallBack<T> mCacheCallBack) {
        // The student is always the logged-in user; the classroom id falls back to null when no
        // class is active.
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        want("wisdomclass/pad/getWorkDetail")
                .param("studentId", XLLoginHelper.getInstance().getUserId())
                .param("workId", workId)
                .param("seriesNumber", DeviceUtil.getDeviceId(context))
                .param("cclId", mClassState == null ? null : mClassState.teachingId)
                .param("teacherId", workTeacherId)
                .param("workType", workType)
                .go(mCacheCallBack);
    }

    /**
     * 学生第三方提交作业 包括上传详情
     * (学生主观提交)
     */
    public <T> void studentHomeworkSubAnswer(String answerId, String queType, String answerJson, String useTime, JSONObject answerAudioJson, JSONArray answerFileJson, ReqCallBack<T> mCacheCallBack) {
        // The file array is handed to JsonUtils.getHashMapObj before it becomes a parameter.
        RequestCreator requestCreator = want("wisdomclass/pad/subAnswer")
                .param("answerId", answerId)
                .param("queType", queType)
                .param("answerJson", answerJson)
                .param("useTime", useTime)
                .param("answerFilejson", JsonUtils.getHashMapObj(answerFileJson));
        // With null audio neither audio parameter is added.
        if (answerAudioJson != null) {
            try {
                // A missing "fileKey" skips both params; a missing "fileDuration" leaves the key
                // without a duration.
                requestCreator.param("answerAudioKey", answerAudioJson.getString("fileKey"));
                requestCreator.param("answerAudioDuration", answerAudioJson.getString("fileDuration"));
            } catch (JSONException e) {
                // The exception is only logged; the answer is still sent, possibly without audio
                // fields.
                e.printStackTrace();
            }
        }
        requestCreator.go(mCacheCallBack);
    }

    /**
     * 单独每道题提交
     */
    public <T> void subAnswer(String workId, String answerId, String queType, List<String> answerJson, String useTime, String auth, int score, JSONObject answerAudioJson, List<M_Resource> answerFileJson, ReqCallBack<T> mCacheCallBack) {
        // queType itself is not sent; it only decides below how the audio is attached.
        RequestCreator requestCreator = want("wisdomclass/pad/subAnswer")
                .param("workId", workId)
                .param("answerId", answerId)
                .param("answerJson", answerJson)
                .param("useTime", useTime)
                .param("score", score);

        //提交的作业以json的方式存在jsonArray里面
        JSONArray answerFile=new JSONArray();
        if (answerAudioJson != null) {
            // Type 51 sends the audio as a key plus a duration read from "size"; any other type
            // puts the whole audio object into the file array. For example, queType "51" adds
            // answerAudioKey and answerAudioDuration, while "10" makes the audio the first array
            // element.
            if (Convert.toInt(queType) == 51) {
                try {
                    requestCreator.param("answerAudioKey", answerAudioJson.getString("fileKey"));
                    requestCreator.param("answerAudioDuration", answerAudioJson.getString("size"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Added before the resources, so the audio precedes them in the array.
                answerFile.put(answerAudioJson);
            }
        }

        // The file array is attached when answerFileJson is non-null or when it holds audio added
        // for a non-51 type.
        if(answerFileJson!=null){
            for(M_Resource res:answerFileJson){
                answerFile.put(res.toJson());
            }
        }
        // For example, an empty list with no audio still sends an empty array, while a null list
        // with no audio leaves answerFilejson out.
        if(answerFileJson!=null || answerFile.length()>0){
            requestCreator.param("answerFilejson", JsonUtils.getHashMapObj(answerFile));
        }
        requestCreator.go(mCacheCallBack);
    }

    /**
     * 第三方提交作业提交信息给服务器
     */
    public <T> void subHomework(String workId, String subState, ReqCallBack<T> mCacheCallBack) {
        // Only workId goes to the server; subState is not sent.
        want("wisdomclass/pad/subHomework")
                .param("workId", workId)
                .go(mCacheCallBack);
    }

    /**
     * 第三方课件上传
     */
    public <T> void uploadcfbfile(Object object, ReqCallBack<T> mCacheCallBack) {
        want("wisdomclass/pad/uploadCFbFile")
                .param("classFeedbackUpload", object)
                .go(mCacheCallBack);
    }

    /**
     * 分组反馈上传
     */
    public <T> void groupFeedBackUpload(Object object, ReqCallBack<T> mCacheCallBack) {
        want("wisdomclass/pad/groupFeedback/upload")
                .param("classFeedbackUpload", object)
                .go(mCacheCallBack);
    }

    /**
     * 传日志 提交文件主键 和 标题
     */
    public <T> void saveLog(String fileKey, String memo, ReqCallBack<T> mCacheCallBack) {
        want("wisdomclass/pad/saveLog")
                .param("fileKey", fileKey)
                .param("memo", memo)
                .go(mCacheCallBack);
    }

    /**
     * 登录
     */
    public <T> void startLogin(String userId, String password, String key, ReqCallBack<T> mCacheCallBack) {
        // sourceDesc joins OS release, brand, model and device, e.g.
        // "[Android]<release>[Mobel]<brand> <model><device>", with no space between model and
        // device.
        want("system/login")
                .param("userId", userId)
                .param("password", password)
                .param("key", key)
                .param("sourceType", "2")
                .param("sourceDesc", "[Android]" + Build.VERSION.RELEASE + "[Mobel]" + Build.BRAND + " " + Build.MODEL + Build.DEVICE)//设备描述
                .go(mCacheCallBack);
    }

    /**
     * 校验授权码是否可用
     */
    public <T> void isLicense(ReqCallBack<T> mCacheCallBack) {
        want("witClassLicense/isLicense")
                .go(mCacheCallBack);
    }

    /**
     * 获取云课件的信息
     */
    public <T> void isLicenGetCoursewareBycllId(ReqCallBack<T> mCacheCallBack, String cclId) {
        want("/wisdomclass/pad/GetCoursewareBycllId")
                .param("cclId", cclId)
                .go(mCacheCallBack);
    }


    /**
     * 获取试题的详情
     */
    public <T> void getQuestionDetail(String questionId, String answerId, ReqCallBack<T> mCacheCallBack) {
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        // The questionId argument is sent under the name workId.
        want("wisdomclass/pad/getQuestionDetail")
                .param("workId", questionId)
                .param("seriesNumber", DeviceUtil.getDeviceId(context))
                .param("cclId", mClassState == null ? null : mClassState.teachingId)
                .param("answerId", answerId)
                .go(mCacheCallBack);
    }

    /**
     * 开始Imp接口
     */

    public <T> void answerStart(String answerId, ReqCallBack<T> mCacheCallBack) {
        want("/wisdomclass/pad/answer/start")
                .param("answerId", answerId)
                .go(mCacheCallBack);
    }

    /**
     * 开始投票
     */

    public <T> void voteStart(String ballotId, String mOptionId, ReqCallBack<T> mCacheCallBack) {
        want("/wisdomclass/pad/ballot/start")
                .param("ballotId", ballotId)
                .param("optionId", mOptionId)
                .go(mCacheCallBack);
    }

    /**
     * 检查文件是否已上传到服务器
     */
    public <T> void uploadIsExist(String fileHash, ReqCallBack<T> mCacheCallBack) {
        // The hash goes into the URL query rather than the params; reqType replaces the 3302 set
        // by the host constructor, and up sends it without login params.
        want(String.format("Upload/ExistFile?filekey=%s", fileHash), "https://upload.example/")
                .reqType(3300)
                .up(mCacheCallBack);

    }


    /**
     * 上传初始化
     * 获取JsonObject中的key为"host"和"saveToken"的两个元素
     */
    public <T> void uploadInit(long fileSize, long totalBlocks, String fileHash, String fileType, ReqCallBack<T> mCacheCallBack) {
        // Expiration is the current epoch time in milliseconds at call time. The host and save
        // token in this call's result are what the block uploads and uploadComplete take.
        want("block/init", "https://upload.example/")
                .param("FileHash", fileHash)
                .param("Expiration", System.currentTimeMillis())
                .param("FileBlocks", totalBlocks)
                .param("FileSize", fileSize)
                .param("FileType", fileType)
                .param("FileSize", fileSize)
                .up(mCacheCallBack);

    }


    /**
     * 上传完成后服务器加工合并
     */
    public <T> void uploadComplete(ResultJson resultJson, ReqCallBack<T> mCacheCallBack) {
        // Must receive the result of uploadInit, since both the target host and the save token are
        // read from it; it is meant to run after every block has been sent.
        want("block/mkfile", resultJson.getHost())
                .param("Expiration", System.currentTimeMillis())
                .param("SaveToken", resultJson.getSaveToken())
                .up(mCacheCallBack);

    }


    /**
     * 直接上传
     */
    public <T> void upload(String fileHash, long size, File file, ReqUploadCallBack<T> mReqUploadCallBack) {
        // Sends the whole file at once as the Filedata body part; FileType is derived from the
        // file by CacheFileUtils.
        want("upload", "https://upload.example/")
                .param("FileHash", fileHash)
                .param("Expiration", System.currentTimeMillis())
                .param("FileType", CacheFileUtils.getFileType(file))
                .param("FileSize", size)
                .paramFile("Filedata", file)
                .upBlock(mReqUploadCallBack);
    }

    /**
     * 上传日志
     */
    public <T> void uploadLog(String fileHash, long size, File file, ReqUploadCallBack<T> mReqUploadCallBack) {
        // Same fields as the direct upload, sent to a separate path.
        want("tempfiles/upload", "https://upload.example/")
                .param("FileHash", fileHash)
                .param("Expiration", System.currentTimeMillis())
                .param("FileType", CacheFileUtils.getFileType(file))
                .param("FileSize", size)
                .paramFile("Filedata", file)
                .upBlock(mReqUploadCallBack);
    }

    /**
     * 上传数据块
     */
    public <T> void upload(String m_ul_xueleyun_host, String blockHash, long currentBlock, String save_token, File temp, ReqUploadCallBack<T> mReqUploadCallBack) {
        // Host and save token come from uploadInit's result; BlockIndex tells the server where
        // this block goes in the file.
        want("block/bput", m_ul_xueleyun_host)
                .param("BlockHash", blockHash)
                .param("BlockIndex", currentBlock)
                .param("Expiration", System.currentTimeMillis())
                .param("SaveToken", save_token)
                .paramFile("Filedata", temp)
                .upBlock(mReqUploadCallBack);

    }


    /**
     * 课堂打点，没有课堂信息时不发送
     */
    public <T> void BJDot(String actionId, Map<String, Object> data, ReqCallBack<T> mCacheCallBack) {
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        // Without an active class with a teachingId it returns without sending anything and
        // without invoking the callback.
        if (mClassState == null || TextUtils.isEmpty(mClassState.teachingId)) {
            return;
        }
        // Writes into the caller's map, so data must be non-null and mutable and keeps the added
        // seriesNumber afterwards.
        data.put("seriesNumber", DeviceUtil.getDeviceId(context));
        want("wisdomclass/pad/BJDot")
                .param("cclId", mClassState.teachingId)
                .param("actionId", actionId)
                .param("data", data)
                .go(mCacheCallBack);
    }

    /**
     * Fire-and-forget: the empty callback discards both results and errors. A fresh map is built
     * so BJDot can add seriesNumber to it.
     */
    public <T> void BJDotAim(String actionId, String aimId) {
        Map<String, Object> map = new HashMap<>();
        map.put("aimId", aimId);
        BJDot(actionId, map, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }



    /**
     * 发起同步联系
     *
     * @param actionId
     * @param data
     * @param mCacheCallBack
     * @param <T>
     */
    public <T> void BJDotPractice(String actionId, Map<String, Object> data, String cclId, String unitId, ReqCallBack<T> mCacheCallBack) {
        // Takes cclId and unitId from the caller instead of the class state, and adds no
        // seriesNumber to data.
        want("padcoach/BJDot")
                .param("cclId", cclId)
                .param("unitId", unitId)
                .param("actionId", actionId)
                .param("data", data)
                .go(mCacheCallBack);
    }


    /**
     * 心跳逻辑
     *
     * @param actionId
     * @param data
     * @param mCacheCallBack
     * @param <T>
     */
    public <T> void HeartBeatBJDot(String actionId, Map<String, Object> data, ReqCallBack<T> mCacheCallBack) {
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        String cclId = "";
        // Unlike BJDot, it does not return here: without an active class the heartbeat is still
        // sent with an empty cclId.
        if (mClassState == null || TextUtils.isEmpty(mClassState.teachingId)) {

        } else {
            cclId = mClassState.teachingId;
        }
        // Mutates the caller's map, as BJDot does.
        data.put("seriesNumber", DeviceUtil.getDeviceId(context));
        want("wisdomclass/pad/BJDot")
                .param("cclId", cclId)
                .param("actionId", actionId)
                .param("data", data)
                .go(mCacheCallBack);
    }

    //课外同步练习
    public <T> void userBooks( ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/userBooks")
                .go(mCacheCallBack);
    }

    public <T> void getSubjects( ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/getSubjects")
                .go(mCacheCallBack);
    }

    public <T> void queryGrade(ReqCallBack<T> mCacheCallBack) {
        // The school comes from the logged-in user.
        want("schoolManager/queryGrade")
                .param("schoolId", XLLoginHelper.getInstance().getSchoolId())
                .go(mCacheCallBack);
    }

    public <T> void getEditionBySubjectGrade(int grade, String subjectId, ReqCallBack<T> mCacheCallBack){
        want("member/getEditionBySubjectGrade")
                .param("grade", grade)
                .param("subjectId", subjectId)
                .go(mCacheCallBack);
    }

    public <T> void getBooksBySubjectGradeEdition(int grade, String subjectId, String editionId, ReqCallBack<T> mCacheCallBack){
        want("member/getBooksBySubjectGradeEdition")
                .param("editionId", editionId)
                .param("grade", grade)
                .param("subjectId", subjectId)
                .go(mCacheCallBack);
    }

    public <T> void addBook( String bookId, ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/addBook")
                .param("bookId", bookId)
                .go(mCacheCallBack);
    }

    public <T> void delBook( String bookId, ReqCallBack<T> mCacheCallBack){
        want("padcoach/stu/delBook")
                .param("bookId", bookId)
                .go(mCacheCallBack);
    }

    public <T> void selectUnitsByBook(String bookId, ReqCallBack<T> mCacheCallBack) {
        want("member/selectUnitsByBook")
                .param("bookId", bookId)
                .go(mCacheCallBack);
    }

    public <T> void unitTags(String unitId, String cclId, String exerciseId, ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/unitTags")
                .param("exerciseId", exerciseId)
                .param("unitId", unitId)
                .param("cclId", cclId)
                .go(mCacheCallBack);
    }

    public <T> void getQuestion(String exerciseId, float kmd, int tagId, String unitId, ReqCallBack<T> mCacheCallBack){
        want("padcoach/stu/getQuestion")
                .param("exerciseId", exerciseId)
                .param("kmd", kmd)
                .param("tagId", tagId)
                .param("unitId", unitId)
                .go(mCacheCallBack);
    }
    public <T> void getQuestionDetailByIds( ReqCallBack<T> mCacheCallBack){
        // Sends one fixed id list; the caller cannot choose which questions are fetched.
        want("wisdomCloudWork/getQuestionDetailByIds")
                .param("questionIds", "[04f6e4b3a78b11e58bd6005056a311e0]")
                .go(mCacheCallBack);
    }

    public <T> void submitQue(DP_Answer ansQueJSON, String exerciseId, int tagId, String unitId, ReqCallBack<T> mCacheCallBack) {
        // The DP_Answer object is passed as a single parameter value.
        want("padcoach/stu/submitQue")
                .param("ansQueJSON", ansQueJSON)
                .param("exerciseId", exerciseId)
                .param("tagId", tagId)
                .param("unitId", unitId)
                .go(mCacheCallBack);
    }

    public <T> void submitTag(String exerciseId, int tagId, String unitId, ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/submitTag")
                .param("exerciseId", exerciseId)
                .param("tagId", tagId)
                .param("unitId", unitId)
                .go(mCacheCallBack);
    }

    public <T> void exerciseReport(String exerciseId, ReqCallBack<T> mCacheCallBack) {
        want("padcoach/stu/exerciseReport")
                .param("exerciseId", exerciseId)
                .go(mCacheCallBack);
    }

    public <T> void reviewCount(ReqCallBack<T> mCacheCallBack) {
        want("studentNote/review/ncount")
                .go(mCacheCallBack);
    }

    public <T> void reviewPrev(String cclId, ReqCallBack<T> mCacheCallBack) {
        want("studentNote/unit/prev")
                .param("cclId", cclId)
                .go(mCacheCallBack);
    }

    /**
     * 获取rtdp ip
     */
    public <T> void getRtdpIp(String schoolId, ReqCallBack<T> mCacheCallBack) {
        // schoolId is appended to the query as-is, and the three-argument want path sends no login
        // params.
        String url = "http://rtdp.example/GetServerInfo?schoolId=" + schoolId;
        want(url, true)
                .go(mCacheCallBack);
    }

    /**
     * 上传ImpDetail
     */
    public <T> void aimLogUpload(String cclId, String aimLogId, String aimId, String fileKey, ReqCallBack<T> mCacheCallBack) {
        want("wisdomclass/pad/aimLogUpload")
                .param("cclId", cclId)
                .param("aimLogId", aimLogId)
                .param("aimId", aimId)
                .param("fileKey", fileKey)
                .go(mCacheCallBack);
    }

    /**
     * 获取ImpDetail
     */
    public <T> void aimLogDetail(String cclId, String aimLogId, String aimId, ReqCallBack<T> mCacheCallBack) {
        want("wisdomclass/pad/aimLogDetail")
                .param("cclId", cclId)
                .param("aimLogId", aimLogId)
                .param("aimId", aimId)
                .go(mCacheCallBack);
    }

    /**
     * 标记学生在线状态
     */
    public <T> void studentOnline(ReqCallBack<T> mCacheCallBack) {
        // Dereferences both the class state and the user, so an active class and a logged-in user
        // are required or it throws.
        ClassState mClassState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        M_User mUser = XLLoginHelper.getInstance().getLoginInfo().getUser();
        want("wisdomclass/pad/studentOnline")
                .param("cclId", mClassState.teachingId)
                .param("coursewaresId", mClassState.courseId)
                .param("schoolId", mClassState.mainSchoolId)
                .param("studentId", mUser.getUserid())
                .param("studentSchoolId", mUser.getSchoolId())
                .param("studentClassId", mUser.getClassId())
                .go(mCacheCallBack);
    }
    /**
     * 获取各阶段第三方书籍列表
     */
    public <T> void queryDockings( ReqCallBack<T> mCacheCallBack) {
        want("member/docking/queryDockings")
                .go(mCacheCallBack);
    }

    /**
     * 封装请求参数
     *
     */

    public class RequestCreator {
        /**
         * Collects every parameter added through param, paramFile and cache until one of the send
         * methods runs.
         */
        RequestParams mReqParams;
        /**
         * Either a path for ReqManager to resolve or, for the boolean constructor, a complete URL.
         */
        String mUrl;
        /**
         * Set by the constructor and overridable with reqType; go and up pass it on, but upBlock
         * does not.
         */
        int mReqType;
        /**
         * Only cache() sets this; it is passed to ReqManager by go alone.
         */
        boolean mIsCache;
        /**
         * Only the host constructor sets this; in the other cases it stays null.
         */
        String host;

        public RequestCreator(String url) {
            this.mReqParams = getBaseRequestParams();
            mUrl = url;
            mReqType = 3301;
            mIsCache = false;
        }

        public RequestCreator(String url, String host) {
            this.mReqParams = getBaseRequestParams();
            mUrl = url;
            mReqType = 3302;
            mIsCache = false;
            // Replaces the login-bearing params built above with an empty set, so requests to an
            // upload host carry only the params added afterwards.
            mReqParams = new RequestParams();
            this.host = host;
        }

        public RequestCreator(String url, boolean isRtdp) {
            this.mReqParams = getBaseRequestParams();
            mUrl = url;
            mReqType = 3303;
            mIsCache = false;
            // Likewise discards the login params, leaving the request with only what callers add.
            mReqParams = new RequestParams();
        }

        public RequestCreator param(String key, Object val) {
            mReqParams.addRequestParameter(key, val);
            return this;
        }

        /**
         * 上传单个文件
         */
        public RequestCreator paramFile(String key, File val) {
            // Body parameters carry file content; param adds ordinary request parameters instead.
            mReqParams.addBodyParameter(key, val);
            return this;
        }

        public RequestCreator paramFile(String key, Object val) {

            // Passes null for the two extra arguments of RequestParams.addBodyParameter.
            mReqParams.addBodyParameter(key, val, null, null);
            return this;
        }


        /**
         * 需要缓存，需要添加key
         */
        public RequestCreator cache(String key) {
            // The key travels as an ordinary parameter named XL_CACHE_KEY alongside the flag that
            // enables caching.
            mReqParams.addRequestParameter("XL_CACHE_KEY", key);
            mIsCache = true;
            return this;
        }

        /**
         * For example, uploadIsExist uses this to switch from 3302 to 3300.
         */
        public RequestCreator reqType(int type) {
            mReqType = type;
            return this;
        }

        /**
         * Returns the Cancelable so the caller can abort the request.
         */
        public <T> Callback.Cancelable go(ReqCallBack<T> reqCallBack) {
            return ReqManager.getInstance(context).sendRequest(mUrl, mReqType, mIsCache, mReqParams, reqCallBack);
        }

        public Callback.Cancelable go() {
            // Sends with a null callback, so the result is not delivered to the caller.
            return ReqManager.getInstance(context).sendRequest(mUrl, mReqType, mIsCache, mReqParams, null);
        }

        public <T> void up(ReqCallBack<T> reqCallBack) {
            // Sends host and request type but not the cache flag, and returns nothing to cancel.
            ReqManager.getInstance(context).sendUpLoad(mUrl, mReqType, host, mReqParams, reqCallBack);
        }

        public <T> void upBlock(ReqUploadCallBack<T> reqUploadCallBack) {
            // Sends only URL, host and params; the request type and the cache flag are not passed
            // on.
            ReqManager.getInstance(context).sendBlockUpRequest(mUrl, host, mReqParams, reqUploadCallBack);

        }
    }


}
