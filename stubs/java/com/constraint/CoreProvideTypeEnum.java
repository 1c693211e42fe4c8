// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; the stand-in always scores on the device.
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD
}
