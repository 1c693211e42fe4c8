/*
 * Shows a teacher's control panel whose layout follows TeacherControlEvent messages from an Rx
 * event bus. The view is inflated once and cached, and onCreateView subscribes to the bus while
 * onDestroyView unsubscribes, so one subscription lives for each view lifetime. Type 1 events
 * report whether the local connection is up, and type 2 events carry the teaching id and are
 * checked against LocalTcpClient. Both paths end in one of three screens: noControl, alreadyLogin,
 * or alreadyStartClass, which also loads courseware details through Api. mTeachingID is shared
 * between the two event types and decides between the last two screens.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Courseware;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.TeacherControlEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.LocalTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageOption;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.FloatVideoView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TeacherControlFragment extends Fragment {


    /**
     * Kept across onCreateView calls so the same layout, with its current visibility state, is
     * returned when the fragment's view is recreated.
     */
    View view;
    LinearLayout llNoControl;
    ImageButton btnControl;
    CardView llLessonInfo;
    TextView tvLogin;
    TextView tvTeacherName;
    ImageView ivLesson;
    TextView tvLessonName;
    /**
     * Written only by type 2 events and read by both types; null or empty means no class has
     * started yet, so alreadyLogin is shown instead of alreadyStartClass.
     */
    String mTeachingID;
    CardView cvLesson;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            // Inflated without a root, so the view starts unattached and takes its layout params
            // from whichever container later adds it.
            view = inflater.inflate(R.layout.fragment_teacher_control, null);
            llNoControl = (LinearLayout) view.findViewById(R.id.ll_no_control);
            btnControl = (ImageButton) view.findViewById(R.id.btn_control);
            llLessonInfo = (CardView) view.findViewById(R.id.ll_lesson_info);
            cvLesson = (CardView) view.findViewById(R.id.cv_lesson);
            tvLogin = (TextView) view.findViewById(R.id.tv_login);
            tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
            ivLesson = (ImageView) view.findViewById(R.id.iv_lesson);
            tvLessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
            // The click handler casts the host to AppCompatActivity, so this fragment must be
            // hosted by one.
            btnControl.setOnClickListener(v -> FloatVideoView.getInstance((AppCompatActivity) getActivity()).showControlMode());

            // The bus subscription is made together with the first inflation, and again each
            // time the cached view is reused, because onDestroyView removes it.
            registerObservable();
        } else {
            // A view can have only one parent, and the container would throw when adding a view
            // that still belongs to the previous one, so the cached view is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            registerObservable();
        }
        return view;
    }

    private void unRegisterObservable() {
        // Guards the case where onDestroyView runs before any registration happened.
        if (mTeacherControlEventEventObservable != null) {
            RxBusManager.getInstance().unregister(TeacherControlEvent.class.getName(), mTeacherControlEventEventObservable);
        }
    }

    /**
     * Holds only the latest registration; each registerObservable call overwrites it, and that is
     * the one later unregistered.
     */
    private Observable<TeacherControlEvent> mTeacherControlEventEventObservable;

    private void registerObservable() {
        mTeacherControlEventEventObservable = RxBusManager.getInstance().register(TeacherControlEvent.class.getName(), TeacherControlEvent.class);
        // Delivery is moved to the main thread because every handler below changes views, and up
        // to 1000 events are buffered if they arrive faster than they are handled.
        mTeacherControlEventEventObservable.onBackpressureBuffer(1000L).observeOn(AndroidSchedulers.mainThread()).
                subscribe((event) -> {
                            // For example, a type 1 event with localConnect true after a type 2
                            // event stored the id "T1" goes to alreadyStartClass("T1"); with no
                            // stored id it goes to alreadyLogin.
                            if (event.type == 1) {//判断自己有没有控制权限
                                if (event.localConnect) {
                                    btnControl.setVisibility(View.VISIBLE);
                                    if (TextUtils.isEmpty(mTeachingID)) {
                                        alreadyLogin();//老师没有登录之前
                                    } else {
                                        Logger.i("alreadyLogin1:"+mTeachingID);
                                        alreadyStartClass(mTeachingID);//老师已经上课了
                                    }
                                } else {
                                    noControl();
                                    btnControl.setVisibility(View.GONE);
                                }
                            } else if (event.type == 2) {
                                // The id is stored before the connection check, so a later type 1
                                // event can still use it even when this event finds no connection.
                                mTeachingID = event.teachingid;
                                if (!LocalTcpClient.getInstance(getActivity()).isConnect()) {
                                    noControl();//没有连接pc
                                    btnControl.setVisibility(View.GONE);
                                    // When not connected, the event's ips are passed on to other
                                    // listeners as a PushShareEvent of type 6.
                                    RxBusManager.getInstance().post(new PushShareEvent(6, event.ips));
                                } else {
                                    if (TextUtils.isEmpty(mTeachingID)) {
                                        alreadyLogin();//老师没有登录之前
                                    } else {
                                        Logger.i("alreadyLogin2:"+mTeachingID);
                                        alreadyStartClass(mTeachingID);//老师已经上课了
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Leaves btnControl alone; callers set its visibility themselves.
     */
    private void noControl() {
        llNoControl.setVisibility(View.VISIBLE);
        llLessonInfo.setVisibility(View.GONE);
    }

    /**
     * Shows the teacher line with the login hint but hides the lesson name and cover card.
     */
    private void alreadyLogin() {
        llNoControl.setVisibility(View.GONE);
        llLessonInfo.setVisibility(View.VISIBLE);
        btnControl.setVisibility(View.VISIBLE);
        tvLogin.setVisibility(View.VISIBLE);
        tvTeacherName.setVisibility(View.VISIBLE);
        tvLessonName.setVisibility(View.GONE);
        cvLesson.setVisibility(View.GONE);
        tvTeacherName.setText(XLLoginHelper.getInstance().getUserName() + "老师的授课");
    }

    private void alreadyStartClass(String teachingId) {
        llNoControl.setVisibility(View.GONE);
        llLessonInfo.setVisibility(View.VISIBLE);
        btnControl.setVisibility(View.VISIBLE);
        tvLogin.setVisibility(View.GONE);
        tvTeacherName.setVisibility(View.VISIBLE);
        tvLessonName.setVisibility(View.VISIBLE);
        cvLesson.setVisibility(View.VISIBLE);
        tvTeacherName.setText(XLLoginHelper.getInstance().getUserName() + "老师的授课");
        // Views switch at once, while the lesson name and cover fill in only when the request
        // succeeds, e.g. coursewareName "Math" shows as "课程名称：Math".
        Api.ready().isLicenGetCoursewareBycllId(new ReqCallBack<Courseware>() {
            @Override
            public void onReqSuccess(Courseware courseware) {
                tvLessonName.setText("课程名称：" + courseware.coursewareName);
                ImageManager.bindImage(ivLesson, courseware.bookCoverUrl, new ImageOption(R.mipmap.bg_no_pic));
            }

            @Override
            public void onReqFailed(String errorMessage) {

            }
        }, teachingId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateView, so the bus stops sending to views that
        // are being torn down.
        unRegisterObservable();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
