package net.fenrezo.wisdom.xuelewisdom.utils;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.resourceselect.constants.SelectType;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;

/**
 * Opens ResourceSelectActivity from an answer page for the attachments of one answer. The picker
 * gets every local path of the current list as its selection, so the result (read with
 * ResUtils.processResourceSelectWithUploaded) holds all local attachments the user kept; entries
 * without a local path are already uploaded and stay with the caller. The result comes back to
 * the fragment's onActivityResult with the given request code.
 */
public class ResourceSelectHelper {

    /**
     * Attachments one answer may have, a recording included.
     */
    private static final int MAX_ATTACHMENT_COUNT = 9;

    public static void showImageSelect(Fragment fragment, View view, int requestCode, ArrayList<M_Resource> selected, boolean hasAudio) {
        show(fragment, view, requestCode, SelectType.IMAGE, selected, hasAudio);
    }

    public static void showVideoSelect(Fragment fragment, View view, int requestCode, ArrayList<M_Resource> selected, boolean hasAudio) {
        show(fragment, view, requestCode, SelectType.VIDEO, selected, hasAudio);
    }

    public static void showImageAndVideoSelectWithUploaded(Fragment fragment, View view, int requestCode, List<M_Resource> selected, boolean hasAudio) {
        show(fragment, view, requestCode, SelectType.IMAGE_AND_VIDEO, selected, hasAudio);
    }

    /**
     * The picker may hold what is left of the attachment limit once the recording (hasAudio) and
     * the uploaded entries are counted; the one limit serves every tab.
     */
    private static void show(Fragment fragment, View view, int requestCode, SelectType selectType, List<M_Resource> selected, boolean hasAudio) {
        ArrayList<ResourceItem> localList = new ArrayList<>();
        int uploadedCount = 0;
        if (selected != null) {
            for (M_Resource resource : selected) {
                if (TextUtils.isEmpty(resource.getPath())) {
                    uploadedCount++;
                } else {
                    ResourceItem item = new ResourceItem();
                    item.sourcePath = resource.getPath();
                    localList.add(item);
                }
            }
        }
        int maxCount = MAX_ATTACHMENT_COUNT - uploadedCount - (hasAudio ? 1 : 0);
        ResourceSelectActivity.show(fragment, view, requestCode, selectType, localList, maxCount, maxCount, maxCount, maxCount, null);
    }
}
