/*
 * Stand-in for the host platform's web API plug-in interface: the host hands the JSON body of an
 * HTTP call to doCustomService and sends the returned ApiResult back.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    ApiResult doCustomService(Map<String, Object> params);
}
