package net.fenrezo.wisdom.xuelewisdom.utils;

import java.io.Serializable;
import java.util.ArrayList;

import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;

/**
 * Carries one resource through BlockUploadActivity. The upload path is the helper's own (it may be
 * swapped for a compressed copy); the file key and name are written through to the resource, so
 * toResource() returns it with the uploaded key.
 */
public class ResourceHelper implements Serializable {
    private M_Resource resource;
    private String path;

    public void setResource(M_Resource resource) {
        this.resource = resource;
        this.path = resource.getPath();
    }

    public M_Resource toResource() {
        return resource;
    }

    public String getFilekey() {
        return resource.getFilekey();
    }

    public void setFilekey(String filekey) {
        resource.setFilekey(filekey);
    }

    public String getFiletype() {
        return resource.getFiletype();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return resource.getFilename();
    }

    public void setFilename(String filename) {
        resource.setFilename(filename);
    }

    public static ArrayList<ResourceHelper> toResHelperList(ArrayList<M_Resource> resources) {
        ArrayList<ResourceHelper> list = new ArrayList<>();
        if (resources != null) {
            for (M_Resource resource : resources) {
                ResourceHelper helper = new ResourceHelper();
                helper.setResource(resource);
                list.add(helper);
            }
        }
        return list;
    }
}
