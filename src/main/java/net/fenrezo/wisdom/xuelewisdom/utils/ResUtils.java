package net.fenrezo.wisdom.xuelewisdom.utils;

import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;

/**
 * Turns picker results into M_Resource lists, and lists resources as image urls for the preview.
 */
public class ResUtils {
    private static final String PARAM_SELECTED_LIST = "PARAM_SELECTED_LIST";

    /**
     * Reads PARAM_SELECTED_LIST of a picker result: local paths (String) become new resources,
     * M_Resource entries (cloud picks) are taken as they are. A path that an entry of oldList
     * already has gives that entry back, so its upload state is kept. oldList may be null.
     */
    public static List<M_Resource> processResourceSelect(Intent data, List<M_Resource> oldList) {
        List<M_Resource> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        ArrayList<?> selected = (ArrayList<?>) data.getSerializableExtra(PARAM_SELECTED_LIST);
        if (selected == null) {
            return list;
        }
        for (Object item : selected) {
            if (item instanceof M_Resource) {
                list.add((M_Resource) item);
            } else if (item != null) {
                String path = item.toString();
                M_Resource old = findByPath(oldList, path);
                list.add(old != null ? old : fromPath(path));
            }
        }
        return list;
    }

    /**
     * As processResourceSelect, with the entries of current that have no local path (already on
     * the server, so not in the picker) kept in front.
     */
    public static ArrayList<M_Resource> processResourceSelectWithUploaded(Intent data, List<M_Resource> current) {
        ArrayList<M_Resource> list = new ArrayList<>();
        if (current != null) {
            for (M_Resource resource : current) {
                if (TextUtils.isEmpty(resource.getPath())) {
                    list.add(resource);
                }
            }
        }
        list.addAll(processResourceSelect(data, current));
        return list;
    }

    public static List<M_Resource> resItemToMRes(List<ResourceItem> items) {
        List<M_Resource> list = new ArrayList<>();
        if (items != null) {
            for (ResourceItem item : items) {
                list.add(fromPath(item.sourcePath));
            }
        }
        return list;
    }

    /**
     * The local path when there is one, else the url.
     */
    public static String getAvailablePath(M_Resource resource) {
        return TextUtils.isEmpty(resource.getPath()) ? resource.getUrl() : resource.getPath();
    }

    /**
     * getAvailablePath of each image resource, in order.
     */
    public static List<String> getResUrlList(List<M_Resource> resources) {
        List<String> list = new ArrayList<>();
        if (resources != null) {
            for (M_Resource resource : resources) {
                if (isImage(resource)) {
                    list.add(getAvailablePath(resource));
                }
            }
        }
        return list;
    }

    /**
     * Parallel to getResUrlList: the local path of each image resource, else its small url, else
     * its url.
     */
    public static List<String> getResSmallUrlList(List<M_Resource> resources) {
        List<String> list = new ArrayList<>();
        if (resources != null) {
            for (M_Resource resource : resources) {
                if (isImage(resource)) {
                    String small = resource.getSmallurl();
                    boolean useSmall = TextUtils.isEmpty(resource.getPath()) && !TextUtils.isEmpty(small);
                    list.add(useSmall ? small : getAvailablePath(resource));
                }
            }
        }
        return list;
    }

    private static boolean isImage(M_Resource resource) {
        return FileTypes.isFileImage(XLFileExtension.getFileType(resource.getFiletype(), getAvailablePath(resource)));
    }

    private static M_Resource findByPath(List<M_Resource> list, String path) {
        if (list != null) {
            for (M_Resource resource : list) {
                if (path.equals(resource.getPath())) {
                    return resource;
                }
            }
        }
        return null;
    }

    private static M_Resource fromPath(String path) {
        File file = new File(path);
        M_Resource resource = new M_Resource();
        resource.setPath(file);
        resource.setFilename(file.getName());
        resource.setFiletype(XLFileExtension.getFileType(path));
        return resource;
    }
}
