/*
 * Drives incremental formula recognition for a pen group: strokes go to the WebSocket in groups,
 * one outstanding request at a time. Each mathResult reply is stored and triggers the next group
 * while finished strokes remain. mPenIndex marks how far strokes have been sent, requestCount
 * counts requests sent and mResults holds replies, so request only fires once replies have caught
 * up. The latest reply supplies the formula, image and instance id, and the listener hears of each
 * new result.
 */
package net.fenrezo.android.handwrite.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.handwrite.draw.pen.IPen;
import net.fenrezo.android.handwrite.draw.penGroup.IPenGroup;
import net.fenrezo.android.handwrite.model.LatexPen;
import net.fenrezo.android.handwrite.model.LatexPenGroup;
import net.fenrezo.android.handwrite.model.ReRecognizeWs;
import net.fenrezo.commons.http.XLWsCall;
import net.fenrezo.commons.http.callback.ReqCallBack;

/**
 * 数学公式识别请求辅助类
 */

public class LatexRequestHelper {
    public static final String LATEX_CALLBACK_RESET = "reset";
    public static final String LATEX_CALLBACK_INIT = "init";
    public static final String LATEX_CALLBACK_MATH_RESULT = "mathResult";
    public static final String LATEX_CALLBACK_ERROR = "error";
    public static final String LATEX_CALLBACK_DISCONNECT = "disconnect";

    /**
     * WebSocket 调用call
     */
    private XLWsCall<ReRecognizeWs> mXLCall;

    /**
     * Index of the first pen not yet sent; 0 means nothing has been sent, so the getters return
     * empty strings.
     */
    private int mPenIndex;
    private int requestCount = 0;

    private OnResultChangeListener mOnResultChangeListener;

    /**
     * 存储请求结果
     */
    private List<ReRecognizeWs> mResults = new ArrayList<>();

    /**
     * 是否正在画画
     */
    private boolean isDrawing = false;

    /**
     * 是否正在请求数据
     */
    private boolean isRequest = false;

    /**
     * Replies run through setResult, and any request failure wipes all state via clear.
     */
    private ReqCallBack<ReRecognizeWs> mReqCallBack = new ReqCallBack<ReRecognizeWs>() {
        @Override
        public void onReqSuccess(ReRecognizeWs result) {
            setResult(result);
        }

        @Override
        public void onReqFailed(String errorMsg) {
            clear();
        }
    };

    private IPenGroup mIPenGroup;

    public LatexRequestHelper(IPenGroup IPenGroup) {
        mIPenGroup = IPenGroup;
    }

    public void setOnResultChangeListener(OnResultChangeListener onResultChangeListener) {
        mOnResultChangeListener = onResultChangeListener;
    }

    /**
     * 获得公式
     */
    public String getFormula() {
        if (mPenIndex == 0) {
            return "";
        }
        ReRecognizeWs reRecognizeWs = getResult();
        return reRecognizeWs == null ? "" : reRecognizeWs.getFormula();
    }

    /**
     * 获得 图片
     */
    public String getImg() {
        if (mPenIndex == 0) {
            return "";
        }

        ReRecognizeWs reRecognizeWs = getResult();
        return reRecognizeWs == null ? "" : reRecognizeWs.getImage();
    }

    /**
     * 获实例Id
     */
    public String getInstanceId() {
        if (mPenIndex == 0) {
            return "";
        }
        ReRecognizeWs reRecognizeWs = getResult();
        return reRecognizeWs == null ? "" : reRecognizeWs.getInstanceId();
    }

    /**
     * 获得下一组待发送给服务器的pen数据
     */
    public List<LatexPen> next() {
        // Builds the group starting at mPenIndex and moves the index past it. requestCount only
        // grows when the new index is nonzero.
        LatexPenGroup latexPenGroup = new LatexPenGroup(mIPenGroup, mPenIndex);
        mPenIndex = latexPenGroup.getNextIndex();
        if (mPenIndex != 0) {
            requestCount++; //请求次数， 对响应的结果做计数用的
            isRequest = true;
        }
        return latexPenGroup.getTracks();
    }

    /**
     * 判断是否还有下一组 画笔数据
     */
    public boolean hasNext() {
        // True only when a pen exists at mPenIndex and that pen is finished, so an unfinished
        // stroke waits for a later call.
        if (mIPenGroup.getPens().size() <= mPenIndex) {
            return false;
        } else {
            IPen iPen = mIPenGroup.getPens().get(mPenIndex);
            return iPen.isFinish();
        }
    }


    /**
     * 获得 最近一次请求的结果
     */
    private ReRecognizeWs getResult() {
        int lastIndex = mResults.size() - 1;
        if (lastIndex < 0) {
            return null;
        } else {
            return mResults.get(lastIndex);
        }
    }

    /**
     * 设置结果数据
     */
    public void setResult(ReRecognizeWs result) {
        // Expects a non-null result with a type. Reset replies drop stored results but keep the
        // counters, while error and disconnect replies wipe everything.
        switch (result.getType()) {
            case LATEX_CALLBACK_RESET:
                //清空结果
                mResults.clear();
                break;
            case LATEX_CALLBACK_ERROR:
            case LATEX_CALLBACK_DISCONNECT:
                //清空
                clear();
                break;
            case LATEX_CALLBACK_MATH_RESULT:
                mResults.add(result);
                // The result is stored before requestNext so that isResultFull counts it and lets
                // the next group go out.
                requestNext(); //下一次请求
                if (mOnResultChangeListener != null) {
                    mOnResultChangeListener.onResultChange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否 收到期望值
     */
    private boolean isResultFull() {
        // Example: after two requests and one reply this is false and request does nothing; the
        // second reply makes it true.
        return mResults.size() >= requestCount;

    }

    /**
     * 清除所有的，请求和结果数据
     */
    public void clear() {
        requestCount = 0;
        mPenIndex = 0;
        isDrawing = false;
        isRequest = false;
        mResults.clear();
    }

    /**
     * 先初始化内容再发请求
     */
    public void clearAndRequest() {
        clear();
        request();
    }

    /**
     * 重置
     */
    public void reset() {
        // Unlike clear, this keeps stored results and the drawing and request flags.
        mPenIndex = 0;
        requestCount = 0;
    }

    /**
     * 恢复
     */
    public void recovery() {
        reset();
        request();
    }

    /**
     * 撤销一笔画：逻辑上的重置，然后重新发送
     */
    public void undo() {
        reset();
        request();
        // If next left the index at 0, no counted request is pending, so the listener is told at
        // once.
        if (mPenIndex == 0) {
            if (mOnResultChangeListener != null) {
                mOnResultChangeListener.onResultChange();
            }
        }
    }

    /**
     * 请求下一组数据
     */
    private void requestNext() {
        if (hasNext()) {
            Log.d("LatexRequestHelper", "requestNext  ");
            request();
        } else {
            isRequest = false;
        }
    }

    /**
     * 是否正在 请求公式
     */
    public boolean isLoading() {
        // Loading covers both an active stroke and a request still awaiting its reply chain.
        return isDrawing || isRequest;
    }

    public void request() {
        if (isResultFull()) {
            // Arguments are evaluated left to right, so the instance id is read from the latest
            // reply before next advances mPenIndex. After reset or clear that id is empty. The
            // returned call is kept so release can close it.
            mXLCall = HardWriteApi.ready.recognize(getInstanceId(), next()).request(mReqCallBack);
        }
    }


    /**
     * 释放
     */
    public void release() {
        reset();
        // Closes the open socket call; reset leaves stored results in place.
        if (mXLCall != null) {
            mXLCall.close();
        }
        mXLCall = null;
    }

    public void penStart() {
        isDrawing = true;
    }

    public void penFinish() {
        isDrawing = false;
    }

    /**
     * 公式发生改变
     */
    public interface OnResultChangeListener {
        void onResultChange();
    }
}
