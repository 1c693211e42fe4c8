/*
 * Process-wide ContextWrapper singleton that holds the word-test state and database access for
 * this module. init creates the one instance, but only in the process whose name equals the
 * package name, so getInstance and getApplication return null until then and in any other process.
 * The constructor takes two DAOs from one DBManager session; the insert, update and query methods
 * go through them. Account data is delegated to an XLEnSentInfoListener set from outside, with
 * fallbacks while none is set. An in-memory list of tested words is kept in insertion order for
 * later lookups by English id.
 */
package net.fenrezo.ensentol;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.tools.SystemUtils;
import net.fenrezo.ensentol.database.DBManager;
import net.fenrezo.ensentol.database.LocalFiles;
import net.fenrezo.ensentol.database.LocalFilesDao;
import net.fenrezo.ensentol.database.LocateTagWords;
import net.fenrezo.ensentol.database.LocateTagWordsDao;
import net.fenrezo.ensentol.model.M_TagWord;

public class XLEnSentContext extends ContextWrapper {

    public static final int GUIDE_TIME = 1;

    private List<M_TagWord> testedWords = new LinkedList<>();

    public interface XLEnSentInfoListener {
        String getUserId();

        String getToken();

        boolean isParent();

        boolean isChild();
    }

    private static XLEnSentContext sContext;

    private LocalFilesDao localFilesDao;
    private LocateTagWordsDao locateTagWordsDao;

    /**
     * A repeated call in the main process keeps the existing instance and still runs initRegister
     * again.
     */
    public static XLEnSentContext init(Context context) {
        final String curProcessName = SystemUtils.getCurProcessName(context);
        if (context.getPackageName().equals(curProcessName)) {
            if (sContext == null) {
                sContext = new XLEnSentContext(context);
            }
            sContext.initRegister();
        }
        return sContext;
    }

    public static XLEnSentContext getInstance() {
        return sContext;
    }

    public static Context getApplication() {
        return sContext == null ? null : sContext.getApplicationContext();
    }


    private void initRegister() {
    }

    public XLEnSentContext(Context base) {
        super(base);

        // Both DAOs come from the same session, so building the instance touches the database
        // setup.
        localFilesDao = DBManager.getInstance(base).getDaoSession().getLocalFilesDao();
        locateTagWordsDao = DBManager.getInstance(base).getDaoSession().getLocateTagWordsDao();
    }

    private XLEnSentInfoListener xlEnSentInfoListener;

    /*返回帐号id*/
    public String getUserId_2() {
        // While no listener is set, the id and the token fall back to the empty string.
        return xlEnSentInfoListener == null ? "" : xlEnSentInfoListener.getUserId();
    }

    public String getToken() {
        return xlEnSentInfoListener == null ? "" : xlEnSentInfoListener.getToken();
    }

    public boolean isParent() {
        // With no listener both isParent and isChild report true, so the two roles can't be told
        // apart until one is set.
        return xlEnSentInfoListener == null || xlEnSentInfoListener.isParent();
    }

    public boolean isChild() {
        return xlEnSentInfoListener == null || xlEnSentInfoListener.isChild();
    }


    public void setXlEnSentInfoListener(XLEnSentInfoListener listener) {
        xlEnSentInfoListener = listener;
    }

    public void addTestedWords(Collection<M_TagWord> tagWords){
        testedWords.addAll(tagWords);
    }

    public void addTestedWords(M_TagWord... tagWords){
        // The sublist spans the whole array, so every element is appended in order.
        testedWords.addAll(Arrays.asList(tagWords).subList(0, tagWords.length));
    }

    public List<M_TagWord> getTestedWords(){
        return testedWords;
    }

    /**
     * Scans from the end so the most recently added entry with the same English id wins; each
     * stored word's English id must be non-null, and null means the word was never tested.
     */
    public M_TagWord getLastTested(M_TagWord question){
        for (int i = testedWords.size() - 1; i >= 0; i--) {
            if (testedWords.get(i).getEnId().equals(question.getEnId())) {
                return testedWords.get(i);
            }
        }
        return null;
    }

    public void addTestedWord(M_TagWord question){
        testedWords.add(question);
    }

    public void clearTestedWords(){
        testedWords.clear();
    }

    @SuppressWarnings("unused")
    public void insertOrReplaceLocateTagWords(String request,String result,Long status){
        // Builds a fresh row from the three values and hands it to the object overload.
        LocateTagWords locateTagWords = new LocateTagWords();
        locateTagWords.setRequest(request);
        locateTagWords.setResult(result);
        locateTagWords.setStatus(status);
        insertOrReplaceLocateTagWords(locateTagWords);
    }

    public void insertOrReplaceLocateTagWords(LocateTagWords locateTagWords){
        // insertOrReplace overwrites any stored row with the same key instead of adding a second
        // one.
        locateTagWordsDao.insertOrReplace(locateTagWords);
    }

    public void updateLocateTagWordsStatus(String request,long status){
        // Read, modify, write back: when no row has this request, nothing is stored or changed.
        LocateTagWords locateTagWords = getLocateTagWords(request);
        if (locateTagWords == null) return;
        locateTagWords.setStatus(status);
        insertOrReplaceLocateTagWords(locateTagWords);
    }

    public void insertOrReplaceLocalFiles(LocalFiles localFiles){
        localFilesDao.insertOrReplace(localFiles);
    }

    public LocateTagWords getLocateTagWords(String request){
        // Returns null when no row matches; greenDAO's unique() throws if more than one row
        // matches.
        return locateTagWordsDao.queryBuilder().where(LocateTagWordsDao.Properties.Request.eq(request)).unique();
    }

    public LocalFiles getLocalFiles(String fileUrl){
        // A null or empty URL returns null without querying.
        if (TextUtils.isEmpty(fileUrl)) return null;
        return localFilesDao.queryBuilder().where(LocalFilesDao.Properties.FileUrl.eq(fileUrl)).unique();
    }
}
