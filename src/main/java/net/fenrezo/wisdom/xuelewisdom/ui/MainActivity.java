package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.core.xUtils.common.util.MD5;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_ClassFeedbackUpload;
import net.fenrezo.wisdom.xuelewisdom.entity.M_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.RtdpHost;
import net.fenrezo.wisdom.xuelewisdom.event.DrawChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.event.FeedBackUpEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.WriteEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.NetStateReceiver;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BaseHeartBeatActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.AppUseTrackerHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.URLWhiteListManager;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 学生主界面：左侧导航、中间内容、右侧课堂信息。按导航序号切换中间的页面，并连接课堂服务器。
 */
public class MainActivity extends BaseHeartBeatActivity implements LeftNavigationFragment.OnLeftNavigationFragmentListener,
        WorkListFragment.OnWorkListFragmentListener, HomeWorkListFragment.OnQuestionListener,
        HomeWorkQuestionFragment.OnBackListener, SubjectiveInfoFragment.OnSubjectiveFragmentListener,
        DeliberatePracticeBookFragment.OnStartListener, DeliberatePracticeFragment.OnStartListener,
        ReviewWebViewFragment.OnReviewFragListener, XLImagePreviewFragment.OnImageFragmentListener {

    /** connectivity broadcasts reach only receivers registered at run time */
    private final NetStateReceiver netStateReceiver = new NetStateReceiver();
    /** eye-protection minutes and the review badge poll, counted while the shell is in front */
    private final AppUseTrackerHelper appUseTracker = new AppUseTrackerHelper();
    private boolean drawOpen;
    private int currentIndex = -2;
    private FrameLayout contentFrameLayout;
    private Observable<PushShareEvent> pushShareObservable;
    /** the notes page, once opened, stays attached (hidden) while other content shows: the class's notes reach it */
    private Fragment notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentFrameLayout = findViewById(R.id.fl_content);
        appUseTracker.topActivity = this;
        // the logs the log upload sends, as the teacher's screens write them
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new DiskLogAdapter());
        // the first class state after start posts the class change, even when it is the stored one
        ReceiveMsgHelper.getInstance().setFirst();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_left, new LeftNavigationFragment())
                .replace(R.id.fl_right, new RightFragment())
                .commit();
        onItemClick(0, true);
        registerReceiver(netStateReceiver, new IntentFilter(NetStateReceiver.action));
        // the web pages of the class are checked against the white list as soon as they open
        URLWhiteListManager.getInstance().refresh();
        pushShareObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        pushShareObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPushShare);
    }

    /** A group school's class runs on its main school's server too: the second link follows the class there and back. */
    private void onPushShare(PushShareEvent event) {
        if (event.mChangeState == PushShareEvent.CHANGED_TO_NEW_CLASS) {
            Api.ready().getRtdpIp(event.mainSchoolId, new ReqCallBack<RtdpHost>() {
                @Override
                public void onReqSuccess(RtdpHost host) {
                    AssistRemoteTcpClient.getInstance(MainActivity.this).config(host.host, host.port);
                    AssistRemoteTcpClient.getInstance(MainActivity.this).startService();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
        } else if (event.mChangeState == PushShareEvent.CHANGED_BACK_CLASS) {
            AssistRemoteTcpClient.getInstance(this).appExit();
        }
    }

    /** The fragments listen for the class state from their views on, so the link starts once they are built. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        RemoteTcpClient.getInstance(this).initConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appUseTracker.start();
    }

    @Override
    protected void onPause() {
        appUseTracker.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netStateReceiver);
        RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), pushShareObservable);
        super.onDestroy();
    }

    private void showContent(Fragment fragment) {
        // a screen opened over the content (a question, an aim) goes with it, and Back has nothing of it left
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            if (shown.getId() == R.id.fl_content && shown != notes) {
                transaction.remove(shown);
            }
        }
        if (notes != null && notes != fragment) {
            transaction.hide(notes);
        }
        (fragment.isAdded() ? transaction.show(fragment) : transaction.add(R.id.fl_content, fragment)).commit();
    }

    @Override
    public void onItemClick(int index, boolean primary) {
        if (index == currentIndex && !primary) {
            return;
        }
        currentIndex = index;
        switch (index) {
            case 0:
                showContent(new MainContentFragment());
                break;
            case 1:
                showContent(new WorkListFragment());
                break;
            case 2:
                showContent(ShareResourceFragment.newInstance(drawOpen));
                break;
            case 3:
                showContent(new FeedBackListFragment());
                break;
            case 4:
                showContent(new DeliberatePracticeBookFragment());
                break;
            case 5:
                showContent(new SettingFragment());
                break;
            case 6:
                showContent(notes == null ? notes = NoteWebViewFragment.newInstance(0) : notes);
                break;
            case -1:
                showContent(ReviewWebViewFragment.newInstance(0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawClick() {
        // the navigation opens over the content's left edge, as in MainTeacherActivity
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentFrameLayout.getLayoutParams();
        if (drawOpen) {
            layoutParams.setMargins(DisplayUtil.dip2px(54), 0, 0, 0);
        } else {
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.left_info_width), 0, 0, 0);
        }
        contentFrameLayout.setLayoutParams(layoutParams);
        drawOpen = !drawOpen;
        RxBusManager.getInstance().post(new DrawChangeEvent(drawOpen));
    }

    @Override
    public void onWorkClick(M_WorkInfos workInfo) {
        currentIndex = -2;
        showContent(DoHomeWorkFragment.newInstance(workInfo));
    }

    @Override
    public void onWorkClick(String workId) {
        currentIndex = -2;
        showContent(DoHomeWorkFragment.newInstance(workId));
    }

    /**
     * A photo taken for the teacher's feedback request: uploaded, reported to the class, then told
     * to the teacher over TCP (type 1 a student feedback, 2 a group feedback).
     */
    @Override
    public void onFeedBackClick(String path, int type, String groupId, String groupChildId) {
        File file = new File(path);
        String hash;
        try {
            hash = MD5.md5(file);
        } catch (java.io.IOException e) {
            ToastUtil.shortShow(this, "上传失败");
            return;
        }
        currentIndex = -2;
        showContent(FeedBackingFragment.newInstance(path));
        RxBusManager.getInstance().post(new FeedBackUpEvent(0));
        Api.ready().upload(hash, file.length(), file, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long total, long current) {
                RxBusManager.getInstance().post(new FeedBackUpEvent(total <= 0 ? 0 : (int) (current * 100 / total)));
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                reportFeedBack(file, result.getFileKey(), type, groupId, groupChildId);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                RxBusManager.getInstance().post(new FeedBackUpEvent(-1));
                ToastUtil.shortShow(MainActivity.this, "上传失败");
            }
        });
    }

    private void reportFeedBack(File file, String fileKey, int type, String groupId, String groupChildId) {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        ClassState info = ReceiveMsgHelper.getInstance().getWisdomInfo();
        M_ClassFeedbackUpload upload = new M_ClassFeedbackUpload();
        upload.setClassId(user.getClassId());
        upload.setClassName(user.getClassName());
        upload.setStudentId(user.getUserid());
        upload.setUnitId(info == null ? "" : info.teachingId);
        upload.setUploadUserId(info == null ? "" : info.teacherId);
        M_ClassFeedbackUpload.ResourcesEntity resources = new M_ClassFeedbackUpload.ResourcesEntity();
        resources.setFileKey(fileKey);
        resources.setFileExtension("jpg");
        resources.setFileName(file.getName());
        resources.setFileSize(String.valueOf(file.length()));
        upload.setResources(resources);
        Api.ready().uploadcfbfile(upload, new ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result) {
                RxBusManager.getInstance().post(new FeedBackUpEvent(100));
                boolean assist = ReceiveMsgHelper.getInstance().clientType == 2;
                if (type == 2) {
                    ReceiveMsgHelper.getInstance().finishGroupFeedBack();
                    if (assist) {
                        AssistRemoteTcpClient.getInstance(MainActivity.this).setGroupFeedBack(groupId, groupChildId);
                    } else {
                        RemoteTcpClient.getInstance(MainActivity.this).setGroupFeedBack(groupId, groupChildId);
                    }
                } else {
                    ReceiveMsgHelper.getInstance().finishFeedBack();
                    if (assist) {
                        AssistRemoteTcpClient.getInstance(MainActivity.this).setFeedBack();
                    } else {
                        RemoteTcpClient.getInstance(MainActivity.this).setFeedBack();
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                RxBusManager.getInstance().post(new FeedBackUpEvent(-1));
                ToastUtil.shortShow(MainActivity.this, "上传失败");
            }
        });
    }

    @Override
    public void onAimClick(String cclId, String aimId, String aimLogId) {
        currentIndex = -2;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, AimDetailFragment.newInstance(cclId, aimId, aimLogId))
                .addToBackStack(AimDetailFragment.class.getName()).commit();
    }

    @Override
    public void onQuestionClick(String workId, String workType, String correctStatus, M_WorkDetail workDetail, int pos, boolean isLookAnswer, boolean isGetWork) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, HomeWorkQuestionFragment.newInstance(workId, workType, correctStatus, workDetail, pos, isLookAnswer, isGetWork),
                        HomeWorkQuestionFragment.class.getName())
                .addToBackStack(HomeWorkQuestionFragment.class.getName())
                .commit();
    }

    @Override
    public void onBack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onWriteClick(M_Question_work question) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, WriteFragment.newInstance(question), WriteFragment.class.getName())
                .addToBackStack(WriteFragment.class.getName())
                .commit();
    }

    @Override
    public void onWriteCancel() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onWriteComplete(String uploadFilePath, String queId) {
        getSupportFragmentManager().popBackStack();
        RxBusManager.getInstance().post(new WriteEvent(uploadFilePath, queId));
    }

    @Override
    public void onStartClick(String id, String name) {
        currentIndex = -2;
        showContent(DeliberatePracticeFragment.newInstance(id, name));
    }

    @Override
    public void onStartClick(M_DP_Question question, float kmd, String name, String exerciseId, int kpId, String unitId, String cclId, long timestamp) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, DeliberatePracticeSelectFragment.newInstance(question, kmd, name, exerciseId, kpId, unitId, cclId, timestamp))
                // the points pause under the question and resume (reloading their mastery) when it is popped
                .setMaxLifecycle(getSupportFragmentManager().findFragmentById(R.id.fl_content), Lifecycle.State.STARTED)
                .addToBackStack(DeliberatePracticeSelectFragment.class.getName())
                .commit();
    }

    @Override
    public void onPointBack() {
        onItemClick(4, true);
    }

    @Override
    public void onFinish() {
        onItemClick(0, true);
    }

    @Override
    public void onDrawStart() {
    }
}
