package net.fenrezo.wisdom.xuelewisdom.launch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.BackendServer;
import classroom.ClassroomServer;
import control.WebSocketPeer;
import device.Device;
import device.Microphone;
import device.MediaStoreStandIn;
import localbox.LocalBoxServer;
import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import web.StandInPage;
import web.StandInWebView;

/**
 * The start command: starts the stand-in backend (and, with launch.classroom, the classroom stand-in) on this
 * machine and points the app at them, then starts the app on a 1280x800 tablet the way the launcher would (the MAIN/LAUNCHER activity
 * of the manifest), prints the view tree of each screen it reaches and writes target/launch-screenshot.png.
 * Not matched by surefire's default includes: run it with  mvn test -Dtest=LaunchApp
 * <p>
 * Options (system properties):
 * <ul>
 * <li>launch.login=userId:password — a stored login, as the login screen stores it;</li>
 * <li>launch.agreed=true — the agreement was accepted before;</li>
 * <li>launch.activity=class — start this screen instead of the launcher, from the state the app has after a
 * passed licence check (the check itself always refuses); launch.padCoachLicense=n is the flag it carries,
 * launch.classes=classId:className,... the classes it hands a student of several classes;
 * launch.extra.NAME=text puts a text extra NAME on its intent, as the screen that starts it would;</li>
 * <li>launch.uri=uri — start the app from a VIEW link instead;</li>
 * <li>launch.classroom=true — run the classroom stand-in with the class state of seed.json;</li>
 * <li>launch.steps=step;step... — what the user does next: click:idName (idName@n: the n-th of several, from 0), click:text=Text (Text@n likewise), type:idName=text,
 * ime:idName, back, launch (the launcher icon again), wait:ms (time passes, for the app's timers too), action:cmd,param,... and state:json (sent by the classroom stand-in),
 * type:hint=Hint=text (the field showing that hint), scroll:idName (the list or scroll view to its end),
 * bytes:hex (raw bytes the classroom stand-in sends), silent (the stand-in stops answering), links (prints the links the
 * stand-in took and the frames the tablet sent it), requests (prints the requests the backend stand-in received),
 * mic:amplitude (from now on the microphone hears a steady tone this loud, 0..32767; it hears silence until then),
 * draw:idName=x,y x,y ... (one finger stroke on the view; a SurfaceView first gets its surface, as a window gives
 * it), page:idName (the stand-in page in that web view runs its script, see web.StandInPage), page:idName#element
 * (the user presses that element of the page), page:idName#element=text (types the text into that field of the page), call:method,arg,... (the screen's own parts call this public
 * method of the screen with these text arguments, e.g. MainActivity's onStartClick), shot:name (writes
 * target/name.png), gallery:file (a copy of the picture is in the device's gallery), slow:ms (the backend stand-in answers each request that late, as a slow network does;
 * slow:0 ends it), key:name (presses and releases
 * a key on the screen, e.g. key:back),
 * boxvideo (the local box sends its screen video, one packet lost on the way). A web view's line shows its page and
 * what the app last called into it. At the end it prints what the stand-ins were sent.</li>
 * <li>launch.logcat=true — print what the app logs (android.util.Log) as it logs it;</li>
 * <li>launch.seed=area.key=value,... — change values of seed.json for this run (e.g. update.ver=1.8.7);</li>
 * <li>launch.studentScreen=true — run the student tablet's control stand-in (WebSocket) that the assistant page names;</li>
 * <li>launch.localbox=teachingId — run the classroom's local box stand-in, announcing the class session
 * teachingId to the stored login's teacher; the tablet's Wi-Fi address is then 127.0.0.1.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = StandInWebView.class)
public class LaunchApp {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private BackendServer backend;
    private ClassroomServer classroom;
    private CharSequence lastToast;
    private final Map<WebView, StandInPage> pages = new WeakHashMap<>();
    private WebSocketPeer studentScreen;
    private LocalBoxServer localBox;

    @Test
    public void launch() throws Exception {
        backend = new BackendServer("stubs/server/seed.json").start();
        System.setProperty(ServerSetting.PROPERTY, backend.baseUrl());
        // the user allows storage access when asked
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device's cameras, media store, decoder and microphone (silent until a mic step)
        Device.install();
        Microphone.install(0);
        try {
            for (String change : System.getProperty("launch.seed", "").split(",")) {
                if (change.isEmpty()) continue;
                String[] path = change.substring(0, change.indexOf('=')).split("\\.");
                JsonObject at = backend.seed();
                for (int i = 0; i < path.length - 1; i++) at = at.getAsJsonObject(path[i]);
                at.addProperty(path[path.length - 1], change.substring(change.indexOf('=') + 1));
            }
            if (Boolean.getBoolean("launch.classroom")) {
                JsonElement state = backend.seed().getAsJsonObject("classroom").get("classState");
                classroom = new ClassroomServer(String.valueOf(state)).start();
                backend.rtdpHost = classroom.getHost();
                backend.rtdpPort = classroom.getPort();
            }
            if (Boolean.getBoolean("launch.logcat")) {
                ShadowLog.stream = System.out;
            }
            if (Boolean.getBoolean("launch.studentScreen")) {
                studentScreen = new WebSocketPeer().start();
                backend.seed().getAsJsonObject("teacher").getAsJsonObject("control").addProperty("targetId", String.valueOf(studentScreen.getPort()));
            }
            String login = System.getProperty("launch.login");
            if (login != null) {
                storeLogin(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            }
            if (System.getProperty("launch.localbox") != null) {
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                Shadows.shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
                Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                localBox = new LocalBoxServer("[{\"userName\":\"讲台电脑\",\"userid\":\"pc-1\",\"status\":\"1\",\"publish\":\"1\"}]").start();
                localBox.startAnnouncing(XLLoginHelper.getInstance().getUserId(), System.getProperty("launch.localbox"));
                System.out.println("Local box: " + localBox.getHost() + ":" + LocalBoxServer.TCP_PORT);
            }
            if (Boolean.getBoolean("launch.agreed")) {
                ReceiveMsgHelper.getInstance().setAgreeFirst();
            }
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            String name = System.getProperty("launch.activity");
            if (name != null) {
                passedLicence();
                Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), name);
                for (String key : System.getProperties().stringPropertyNames()) {
                    if (key.startsWith("launch.extra.")) start.putExtra(key.substring(13), System.getProperty(key));
                }
                open(start);
            } else if (System.getProperty("launch.uri") != null) {
                open(resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("launch.uri")))));
            } else {
                open(resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
            }
            String steps = System.getProperty("launch.steps", "");
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) continue;
                System.out.println(">> " + step);
                step(step.trim());
                follow();
            }
            if (!screens.isEmpty()) {
                screenshot(top(), System.getProperty("launch.screenshot", "target/launch-screenshot.png"));
            }
            printReceived();
        } finally {
            if (studentScreen != null) studentScreen.stop();
            if (localBox != null) localBox.stop();
            if (classroom != null) classroom.stop();
            backend.stop();
        }
    }

    /** The activity of the manifest that takes the intent, as the launcher or a link would find it. */
    private static Intent resolve(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent.setPackage(pkg), 0);
        if (found.isEmpty()) {
            throw new AssertionError("no activity in the manifest for " + intent);
        }
        return intent.setClassName(pkg, found.get(0).activityInfo.name);
    }

    /** What the stand-ins were sent: each request of the backend (files as size and MD5), each action frame of the tablet. */
    private void printReceived() throws Exception {
        System.out.println("Backend received:");
        synchronized (backend.received) {
            for (BackendServer.Request r : backend.received) {
                StringBuilder line = new StringBuilder("  " + r.path + " " + r.params);
                for (java.util.Map.Entry<String, byte[]> f : r.files.entrySet()) {
                    line.append(" ").append(f.getKey()).append("=").append(f.getValue().length).append(" bytes md5 ").append(
                            String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(f.getValue()))));
                }
                System.out.println(line.length() > 600 ? line.substring(0, 600) + "…" : line);
            }
        }
        if (classroom != null) {
            System.out.println("Classroom received:");
            synchronized (classroom.received) {
                for (ClassroomServer.Frame f : classroom.received) {
                    if (f.extra == ClassroomServer.ACTION) System.out.println("  " + f);
                }
            }
        }
        if (studentScreen != null) {
            System.out.println("Student screen received: " + studentScreen.received);
        }
        if (localBox != null) {
            System.out.println("Local box received: " + localBox.received);
        }
    }

    /** The login the backend grants, stored as the login screen stores it. */
    private void storeLogin(String userId, String password) {
        BackendServer.Request r = new BackendServer.Request("system/login");
        r.params.put("userId", userId);
        r.params.put("password", password);
        RE_Login login = new Gson().fromJson((JsonObject) backend.handle(r), RE_Login.class);
        if (login.getUser() == null) throw new AssertionError("the backend refused the login " + userId);
        login.setKey = true;
        login.key = password;
        XLLoginHelper.getInstance().setLoginInfo(login);
    }

    /** What SplashActivity sets up when the licence check lets a student through. */
    private void passedLicence() {
        net.fenrezo.commons.tools.DisplayUtil.init(RuntimeEnvironment.getApplication());
        if (!XLLoginHelper.getInstance().isStudent()) return;
        XLLoginHelper.getInstance().getLoginInfo().getUser().padCoachLicense = Integer.getInteger("launch.padCoachLicense", 0);
        if (System.getProperty("launch.classes") != null) {
            java.util.ArrayList<net.fenrezo.wisdom.xuelewisdom.entity.M_Class> classes = new java.util.ArrayList<>();
            for (String c : System.getProperty("launch.classes").split(",")) {
                net.fenrezo.wisdom.xuelewisdom.entity.M_Class m = new net.fenrezo.wisdom.xuelewisdom.entity.M_Class();
                m.classId = c.substring(0, c.indexOf(':'));
                m.className = c.substring(c.indexOf(':') + 1);
                classes.add(m);
            }
            XLLoginHelper.getInstance().getLoginInfo().getUser().studentClassInfos = classes;
        }
        ReceiveMsgHelper.getInstance().forceGetWisdomInfo();
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).config(backend.rtdpHost, backend.rtdpPort);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        System.out.println("Start: " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // the screen below is paused while another one is on top, and resumed when it comes back
        if (!screens.isEmpty() && !top().isFinishing()) screens.peek().pause();
        screens.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
        show(top());
        follow();
    }

    /** Follows the screens the app opens and closes by itself. */
    private void follow() throws Exception {
        settle();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("Toast: " + toast);
        lastToast = toast;
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // FLAG_ACTIVITY_SINGLE_TOP: the screen on top of that class takes the intent, no new screen
        while (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !screens.isEmpty()
                && next.getComponent() != null && top().getClass().getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            open(next);
            return;
        } else if (next != null) {
            System.out.println("Started outside the app: " + next);
        }
        if (!screens.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            Intent result = Shadows.shadowOf(finished).getResultIntent();
            System.out.println("Finished: " + finished.getClass().getName()
                    + (result != null && result.getExtras() != null ? " with result " + result.getExtras() : ""));
            while (!screens.isEmpty() && top().isFinishing()) {
                screens.pop().destroy();
            }
            if (screens.isEmpty()) {
                System.out.println("No screen left: the app is closed");
                return;
            }
            System.out.println("Back to " + top().getClass().getName());
            Shadows.shadowOf(top()).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                    Shadows.shadowOf(finished).getResultIntent());
            screens.peek().resume();
            settle();
            show(top());
            follow();
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void step(String step) throws Exception {
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(kind.length()).replaceFirst("^:", "");
        switch (kind) {
            case "click":
                View v = arg.startsWith("text=") ? byText(arg.substring(5)) : byId(arg);
                click(v);
                break;
            case "type":
                if (arg.startsWith("hint=")) {
                    String hintAndText = arg.substring(5);
                    View field = byHint(root(), hintAndText.substring(0, hintAndText.indexOf('=')));
                    if (field == null) throw new AssertionError("no field shows the hint in " + step);
                    ((TextView) field).setText(hintAndText.substring(hintAndText.indexOf('=') + 1));
                    break;
                }
                ((TextView) byId(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "ime": {
                TextView t = (TextView) byId(arg);
                int action = t.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                t.onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "launch":
                open(resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
                return;
            case "slow":
                backend.delay = Long.parseLong(arg);
                return;
            case "key": {
                int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase(java.util.Locale.ROOT));
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                // the app's clock runs on meanwhile: its timers and animations come due
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                break;
            case "action":
                String[] parts = arg.split(",");
                classroom.sendAction(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
                break;
            case "state":
                classroom.pushClassState(arg);
                break;
            case "bytes": {
                byte[] raw = new byte[arg.length() / 2];
                for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(arg.substring(2 * i, 2 * i + 2), 16);
                classroom.sendBytes(raw);
                break;
            }
            case "silent":
                classroom.stopAnswering();
                break;
            case "links":
                System.out.println("Classroom links taken: " + classroom.acceptedCount() + ", frames from the tablet: " + classroom.received);
                break;
            case "requests":
                synchronized (backend.received) {
                    for (BackendServer.Request r : backend.received) System.out.println("Backend got: " + r.path + " " + r.params);
                }
                break;
            case "scroll": {
                View list = byId(arg);
                if (list instanceof android.widget.AbsListView) {
                    android.widget.AbsListView l = (android.widget.AbsListView) list;
                    l.setSelection(l.getCount() - 1);
                } else if (list instanceof android.widget.ScrollView) {
                    ((android.widget.ScrollView) list).fullScroll(View.FOCUS_DOWN);
                } else {
                    list.scrollBy(0, list.getHeight());
                }
                break;
            }
            case "mic":
                Microphone.install(Integer.parseInt(arg));
                return;
            case "shot":
                screenshot(top(), "target/" + arg + ".png");
                return;
            case "gallery": {
                File from = new File(arg);
                File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
                dir.mkdirs();
                File copy = new File(dir, from.getName());
                java.nio.file.Files.copy(from.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                MediaStoreStandIn.add(copy);
                return;
            }
            case "boxvideo":
                new Thread(() -> {
                    try {
                        localBox.sendClip(1000, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, "local-box-video").start();
                break;
            case "draw":
                draw(byId(arg.substring(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1).trim().split("\\s+"));
                break;
            case "page": {
                WebView web = (WebView) byId(arg.contains("#") ? arg.substring(0, arg.indexOf('#')) : arg);
                StandInPage page = pages.get(web);
                if (page == null || !page.url().equals(StandInWebView.of(web).page())) {
                    page = StandInPage.open(web);
                    pages.put(web, page);
                }
                String element = arg.contains("#") ? arg.substring(arg.indexOf('#') + 1) : null;
                if (element != null && element.contains("=")) {
                    page.type(element.substring(0, element.indexOf('=')), element.substring(element.indexOf('=') + 1));
                } else if (element != null) {
                    Object answer = page.click(element);
                    // a form's answer is the page the web view shows now
                    if (answer instanceof StandInPage) pages.put(web, (StandInPage) answer);
                }
                break;
            }
            case "call": {
                String[] call = arg.split(",");
                for (java.lang.reflect.Method m : top().getClass().getMethods()) {
                    if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1
                            && java.util.Arrays.stream(m.getParameterTypes()).allMatch(String.class::equals)) {
                        m.invoke(top(), (Object[]) java.util.Arrays.copyOfRange(call, 1, call.length));
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
        if (!screens.isEmpty()) show(top());
    }

    /** A finger stroke through the points "x,y" on the view. */
    private static void draw(View v, String[] points) {
        if (v instanceof android.view.SurfaceView && !surfaced.contains(v)) {
            android.view.SurfaceView surface = (android.view.SurfaceView) v;
            for (android.view.SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(surface.getHolder());
                c.surfaceChanged(surface.getHolder(), android.graphics.PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
            }
            surfaced.add(v);
        }
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20L * i, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
        }
    }

    private static final java.util.Set<View> surfaced = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The window the user sees on top: the latest dialog while it shows, else the screen. */
    private View root() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The view of that id name; "name@n" is the n-th one (from 0) of several, e.g. in a list. */
    private View byId(String name) {
        if (name.contains("@")) {
            int id = top().getResources().getIdentifier(name.substring(0, name.indexOf('@')), "id", top().getPackageName());
            List<View> all = new java.util.ArrayList<>();
            withId(root(), id, all);
            int n = Integer.parseInt(name.substring(name.indexOf('@') + 1));
            if (n >= all.size()) throw new AssertionError("no view #" + name + " on " + top().getClass().getName());
            return all.get(n);
        }
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        View v = id == 0 ? null : onScreenById(root(), id);
        if (v == null && id != 0) v = root().findViewById(id);
        if (v == null && id != 0) v = top().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new AssertionError("no view #" + name + " on " + top().getClass().getName());
        return v;
    }

    private static void withId(View v, int id, List<View> into) {
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withId(((ViewGroup) v).getChildAt(i), id, into);
        }
    }

    /** The first view with the id that lies on the screen. */
    private static View onScreenById(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && onScreen(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = onScreenById(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view with this text; Text@n: the n-th of several, from 0. */
    private View byText(String text) {
        int at = text.lastIndexOf('@');
        if (at < 0 || !text.substring(at + 1).matches("\\d+")) return byText(root(), text);
        List<View> all = new java.util.ArrayList<>();
        withText(root(), text.substring(0, at), all);
        int n = Integer.parseInt(text.substring(at + 1));
        return n < all.size() ? all.get(n) : null;
    }

    private static void withText(View v, String text, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withText(((ViewGroup) v).getChildAt(i), text, into);
        }
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && onScreen(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text field that shows the hint (while empty), on screen. */
    private static View byHint(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getHint() != null && hint.contentEquals(((TextView) v).getHint()) && onScreen(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byHint(g.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** False for a view on a page that a pager keeps beside the page it shows (its current item). */
    private static boolean onScreen(View v) {
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof androidx.viewpager.widget.ViewPager && parent.getWidth() > 0) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) parent;
                int page = Math.round((float) child.getLeft() / (pager.getWidth() + pager.getPageMargin()));
                if (page != pager.getCurrentItem()) return false;
            }
        }
        return true;
    }

    /** Clicks the view, or the nearest clickable parent, or the list item it lies in. */
    private static void click(View v) {
        if (v == null) throw new AssertionError("nothing to click");
        for (View child = v; child != null; ) {
            View parent = child.getParent() instanceof View ? (View) child.getParent() : null;
            if (child.isClickable() || child.hasOnClickListeners()) {
                if (!child.isEnabled()) {
                    System.out.println("Not enabled: the tap does nothing");
                    return;
                }
                child.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = parent;
        }
        throw new AssertionError("nothing clickable at " + v);
    }

    /** Lets the main looper run what the requests to the stand-ins post back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        dump(root(), "");
    }

    private void screenshot(Activity activity, String file) throws Exception {
        View root = root();
        int w = 1280, h = 800;
        if (root != activity.getWindow().getDecorView()) {
            w = Math.max(root.getWidth(), 1);
            h = Math.max(root.getHeight(), 1);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof android.webkit.WebView) {
            // what the app loaded last: the page, or a javascript: call that reports to it
            String url = Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            text = " url=" + url;
        }
        if (v instanceof android.view.TextureView) text = " surface=" + ((android.view.TextureView) v).getSurfaceTexture();
        String id = v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : " #" + idName(v);
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.INVISIBLE ? " (invisible)" : ""));
        StandInWebView web = v instanceof WebView ? StandInWebView.of((WebView) v) : null;
        if (web != null && web.page() != null) {
            System.out.println(indent + "  page " + web.page());
            for (String call : web.callsIntoPage()) System.out.println(indent + "  <- " + call);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
