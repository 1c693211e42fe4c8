/*
 * Represents one picked image or video by path, id, selection flag and modification time. Equality
 * and hashing rest on sourcePath, and imageId can only make two items unequal when both have one.
 * Ordering puts newer modifyDate first.
 */
package net.fenrezo.commons.resourceselect.model;

import java.io.Serializable;

/**
 * 图片和视频实体封装
 */

public class ResourceItem implements Serializable, Comparable {
    private static final long serialVersionUID = -1488567541115305971L;
    public String sourcePath;
    public boolean isSelected;
    public String imageId;
    public long modifyDate;

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceItem image = (ResourceItem) o;

        if (imageId != null && image.imageId != null) {
            if (!imageId.equals(image.imageId)) {
                return false;
            }
        }

        // sourcePath must be non-null here and in hashCode, or a NullPointerException is thrown.
        return sourcePath.equals(image.sourcePath);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + sourcePath.hashCode();
        return result;
    }

    @Override
    public int compareTo(Object another) {
        if (!(another instanceof ResourceItem)) {
            return -1;
        }
        // Subtracting this date from the other's gives descending order: if the other is 200 and
        // this is 100 the result is 100, so this item sorts after the other.
        return (int) (((ResourceItem) another).modifyDate - modifyDate);
    }
}
