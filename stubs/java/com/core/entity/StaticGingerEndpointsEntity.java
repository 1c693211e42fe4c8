// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; endpoint lists parsed by its JsonUtils.
package com.core.entity;

/** The static endpoint lists: the same four lists as GingerEndpointsEntity. */
public class StaticGingerEndpointsEntity extends GingerEndpointsEntity {
}
