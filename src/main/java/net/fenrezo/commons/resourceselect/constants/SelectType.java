/*
 * Lists the kinds of media a picker can be asked to select.
 */
package net.fenrezo.commons.resourceselect.constants;

import java.io.Serializable;

/**
 * 多媒体选择器可选择图片类型
 */
public enum SelectType implements Serializable {
    IMAGE_NO_CAMERA,
    IMAGE,
    VIDEO,
    THIRD_PARTY,
    IMAGE_AND_VIDEO,
    ALL
}
