/*
 * Records a sign result for pending electronic bill sign deals, sent through the web API. The
 * request is validated first, stopping at the first missing required value. All deal records
 * matching bill number, company name and connect number are then found. The signing fields from
 * the request are written onto each match and saved together, and the ApiResult reports success or
 * the reason for refusal.
 */
package kd.tmc.cdm.webapi.api;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ElectronicBillSignResult implements IBillWebApiPlugin {
    /**
     * Entity key used both for the id query and for resolving the metadata that load needs.
     */
    private static final String CDM_ELECTRONIC_SIGN_DEAL = "cdm_electronic_sign_deal";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult apiResult = new ApiResult();
        // 验证参数
        boolean validatorSuccess = doParamsValidator(params, apiResult);
        if (!validatorSuccess) {
            return apiResult;
        }

        //根据参数查询值
        QFilter qFilter = new QFilter("billno", "=", params.get("billno"));
        // The company is matched by its name, not by id. A request must therefore send the
        // organization's name exactly as stored.
        qFilter.and(new QFilter("company.name", "=", params.get("company")));
        // The request key is connectNo, while the entity field it filters on is conectno.
        qFilter.and(new QFilter("conectno", "=", params.get("connectNo")));
        // Only ids are queried here. The full records are loaded afterwards, because set and save
        // below need complete entity objects rather than query rows.
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(CDM_ELECTRONIC_SIGN_DEAL,
                "id",
                new QFilter[]{qFilter});
        Object[] pkValues =  dynamicObjectCollection.stream().map(o -> o.get("id")).toArray();
        DynamicObject[] signBills = BusinessDataServiceHelper.load(pkValues, EntityMetadataCache.getDataEntityType(CDM_ELECTRONIC_SIGN_DEAL));
        // No match means there is nothing to sign. The call fails with a message and nothing is
        // saved.
        if (dynamicObjectCollection == null || dynamicObjectCollection.size() ==0) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("不存在对应的待签收票据。", "ElectronicBillSignResult_4",
                    "tmc-cdm-webapi", new Object[0]));
            return apiResult;
        }
        // 赋值
        for (int i = 0; i < signBills.length; i++) {
            // Every matching record gets the same values from the request. Remark and the two
            // parametertable values are not required by the validator, so a request without them
            // writes whatever get returns for those keys.
            signBills[i].set("signnoticebill", params.get("signnoticebill"));
            signBills[i].set("noticetime", params.get("noticetime"));
            signBills[i].set("signopinion", params.get("signopinion"));
            signBills[i].set("remark", params.get("remark"));
            signBills[i].set("username", params.get("username"));
            signBills[i].set("parametertable", params.get("parametertable"));
            signBills[i].set("parametertable_tag", params.get("parametertable_tag"));
        }
        // 保存
        SaveServiceHelper.save(signBills);
        apiResult.setSuccess(true);
        apiResult.setMessage(ResManager.loadKDString("字段设置成功。", "ElectronicBillSignResult_5",
                "tmc-cdm-webapi", new Object[0]));
        return apiResult;
    }

    /**
     * Returns false at the first failed check after filling apiResult with the reason; a caller
     * must stop when it sees false. The order of checks is billno, company, connectNo,
     * signnoticebill, noticetime, signopinion, then username. A request missing both billno and
     * username is reported only for billno.
     */
    private boolean doParamsValidator(Map<String, Object> params, ApiResult apiResult) {
        if (params == null) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数为空，请检查传送的签收请求参数。", "ElectronicBillSignResult_6",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }

        Object billno = params.get("billno");
        Object company = params.get("company");
        Object connectNo = params.get("connectNo");
        Object signNoticeBill = params.get("signnoticebill");
        Object noticeTime = params.get("noticetime");
        Object signOpinion = params.get("signopinion");
        Object userName = params.get("username");
        // 具体的校验
        if (ObjectUtils.isEmpty(billno)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，票据号码不可为空。", "ElectronicBillSignResult_7",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }
        if (ObjectUtils.isEmpty(company)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，签收资金组织不可为空。", "ElectronicBillSignResult_8",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }

        if (ObjectUtils.isEmpty(connectNo)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，签收账号不可为空。", "ElectronicBillSignResult_9",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }
        if (ObjectUtils.isEmpty(signNoticeBill)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，签收通知单编号不可为空。", "ElectronicBillSignResult_0",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }
        if (ObjectUtils.isEmpty(noticeTime)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，通知时间不可为空。", "ElectronicBillSignResult_1",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }

        if (ObjectUtils.isEmpty(signOpinion)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，签收意见不可为空。", "ElectronicBillSignResult_2",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }
        if (ObjectUtils.isEmpty(userName)) {
            apiResult.setSuccess(false);
            apiResult.setMessage(ResManager.loadKDString("请求参数检验不通过，用户不可为空。", "ElectronicBillSignResult_3",
                    "tmc-cdm-webapi", new Object[0]));
            return false;
        }
        // Remark, parametertable and parametertable_tag are not checked, so they may be absent.
        return true;
    }
}
