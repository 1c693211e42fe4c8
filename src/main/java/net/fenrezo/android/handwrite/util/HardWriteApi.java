/*
 * Declares the WebSocket endpoint for handwriting formula recognition. The shared instance is
 * built once through XLApiManager, and recognize sends an instance id with a list of pen tracks,
 * answering with ReRecognizeWs messages through the returned call.
 */
package net.fenrezo.android.handwrite.util;

import java.util.List;

import net.fenrezo.android.handwrite.model.LatexPen;
import net.fenrezo.android.handwrite.model.ReRecognizeWs;
import net.fenrezo.commons.http.XLApiManager;
import net.fenrezo.commons.http.XLWsCall;
import net.fenrezo.commons.http.annotation.BaseUrl;
import net.fenrezo.commons.http.annotation.Param;
import net.fenrezo.commons.http.annotation.WebSocket;

public interface HardWriteApi {
    HardWriteApi ready = XLApiManager.ready().getApi(HardWriteApi.class);

    @BaseUrl(value = "http://ws.example")
    @WebSocket("/formula/ws/recognize")
    XLWsCall<ReRecognizeWs> recognize(@Param("instanceId") String instanceId, @Param("tracks") List<LatexPen> strokeList);
}
