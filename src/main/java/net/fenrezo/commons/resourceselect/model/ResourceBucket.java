package net.fenrezo.commons.resourceselect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of images or videos, newest first.
 */
public class ResourceBucket {
    public String bucketName;
    public List<ResourceItem> imageList = new ArrayList<>();

    public ResourceBucket(String bucketName) {
        this.bucketName = bucketName;
    }
}
