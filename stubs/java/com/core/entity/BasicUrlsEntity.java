// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; server endpoints parsed by its JsonUtils.
package com.core.entity;

public class BasicUrlsEntity {

    private GingerEndpointsEntity gingerEndpoints;
    private StaticGingerEndpointsEntity staticGingerEndpoints;

    public void setGingerEndpoints(GingerEndpointsEntity gingerEndpoints) {
        this.gingerEndpoints = gingerEndpoints;
    }

    public void setStaticGingerEndpoints(StaticGingerEndpointsEntity staticGingerEndpoints) {
        this.staticGingerEndpoints = staticGingerEndpoints;
    }
}
