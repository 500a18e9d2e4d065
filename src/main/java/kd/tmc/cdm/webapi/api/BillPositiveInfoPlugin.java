/*
 * Answers a web API request for one draft bill's details, looked up by its draft bill number. The
 * service first searches the receivable bills and then the payable bills, each newest first by
 * modification time. It maps the first hit, taking a receivable over a payable, into a flat
 * BillPositiveDto through resultBuild. Every outcome comes back in one ApiResult: data on a hit,
 * error code 2001 when neither search matches, and 2000 when anything throws.
 */
package kd.tmc.cdm.webapi.api;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cdm.webapi.bizdto.BillPositiveDto;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 票据详情信息-插件
 */
public class BillPositiveInfoPlugin implements IBillWebApiPlugin {

    /**
     * Field list loaded for receivable bills. resultBuild reads fields from the loaded object, so
     * every field its receivable branch reads must appear here. This includes the bank account,
     * return note tag, deliver fields, bill pool and lock user, which the payable list does not
     * carry.
     */
    private static String selectReceiveSelectors="company,bankaccount,bizdate,draftbilltype,draftbillno,issuedate,draftbillexpiredate,istransfer,issplit,ispayinterest,returnnotetag,acceptno,payeetype,delivername,deliveraccounttext,deliveropenbank,deliveropenbanknum,drawername,draweraccountname,drawerbank,drawerbankno,receivername,receiveraccount,receiverbank,receiverbankno,acceptername,accepteraccount,accepterbank,accepterbankno,currency,amount,supperbillamount,subbillstartflag,subbillendflag,draftbillstatus,eledraftstatus,billpool,lockbilluser,source,modifytime,rptype";
    /**
     * Field list loaded for payable bills. Here the drawer and accepter banks are plain text
     * fields (drawerbankname, accepterbankname), not referenced records. The payable branch of
     * resultBuild therefore reads them as strings rather than looking up a name.
     */
    private static String selectPaySelectors="company,bizdate,draftbilltype,draftbillno,issuedate,draftbillexpiredate,istransfer,issplit,ispayinterest,acceptno,payeetype,drawername,draweraccountname,drawerbankname,drawerbankno,receivername,receiveraccount,receiverbank,receiverbankno,acceptername,accepterbankname,accepteraccount,accepterbankno,currency,amount,supperbillamount,subbillstartflag,subbillendflag,draftbillstatus,eledraftstatus,source,modifytime,rptype";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // Success is set to true before anything runs and is never reset. Callers must check the
        // error code to tell a miss or a failure from a real hit.
        ApiResult result = new ApiResult();

        result.setSuccess(true);
        // Everything that can throw sits inside this try, including a null params map. The catch
        // below turns any such failure into error 2000, so no exception reaches the caller.
        try {
            // The incoming key is draftBillNo, while the entity field is draftbillno. This filter
            // is shared by both searches, and the receivable search also adds the rptype
            // condition.
            QFilter qFilter = new QFilter("draftbillno", "=", params.get("draftBillNo"));
            QFilter recQFilter = new QFilter("rptype", "=", "receivebill");
            // Sorting by modifytime descending puts the most recently changed receivable first,
            // and only element 0 is used later. If two rows share a bill number, the newest one is
            // returned.
            DynamicObject[] receiveDynamicObjects = BusinessDataServiceHelper.load("cdm_receivablebill", selectReceiveSelectors, new QFilter[]{qFilter, recQFilter}, "modifytime desc");
            // The payable search uses only the bill number filter, also newest first.
            DynamicObject[] payDynamicObjects = BusinessDataServiceHelper.load("cdm_payablebill", selectPaySelectors, new QFilter[]{qFilter}, "modifytime desc");
            // An empty result from both searches means the number is unknown to either entity. The
            // response then carries code 2001 with a localized message and no data.
            if(receiveDynamicObjects.length<=0 && payDynamicObjects.length<=0){
                result.setErrorCode("2001");
                result.setMessage(ResManager.loadKDString("data解析失败，数据不存在。","BillPositiveInfoPlugin_0","tmc-cdm-webapi",new Object[0]));
            }else if (receiveDynamicObjects.length > 0){
                result.setData(resultBuild(receiveDynamicObjects[0]));
            }else {
                result.setData(resultBuild(payDynamicObjects[0]));
            }
        } catch (Exception e) {
            result.setErrorCode("2000");
            result.setMessage(ResManager.loadKDString("BillPositiveInfoPlugin has err:"+e.getMessage(),"BillPositiveInfoPlugin_1","tmc-cdm-webapi",new Object[0]));
        }
        return result;
    }

    /**
     * Copies one loaded bill into the DTO as strings and returns null for a null input. The branch
     * is picked by the record's rptype: "receivebill" takes the full receivable mapping, and any
     * other value takes the payable mapping. Referenced records (company, currency, banks) give
     * their name, or their number for the bank account, and an absent reference becomes an empty
     * string.
     */
    private BillPositiveDto resultBuild(DynamicObject dy) {
        if(dy==null){
            return null;
        }
        BillPositiveDto positiveInfo=new BillPositiveDto();
        if ("receivebill".equals(dy.getString("rptype"))) {
            positiveInfo.setCompany(dy.getDynamicObject("company") == null ? "" : dy.getDynamicObject("company").getString("name"));
            positiveInfo.setBankAccount(dy.getDynamicObject("bankaccount") == null ? "" : dy.getDynamicObject("bankaccount").getString("number"));
            // Dates are written as yyyyMMdd: eight digits, year first, with no separators. A
            // missing date becomes "" instead of failing.
            positiveInfo.setBizDate(dy.getDate("bizdate") == null ? "" : DateUtils.formatString(dy.getDate("bizdate"), "yyyyMMdd"));
            positiveInfo.setDraftBillType(dy.getDynamicObject("draftbilltype") == null ? "" : dy.getDynamicObject("draftbilltype").getString("name"));
            positiveInfo.setDraftBillNo(dy.getString("draftbillno"));
            positiveInfo.setIssueDate(dy.getDate("issuedate") == null ? "" : DateUtils.formatString(dy.getDate("issuedate"), "yyyyMMdd"));
            positiveInfo.setDraftBillExpireDate(dy.getDate("draftbillexpiredate") == null ? "" : DateUtils.formatString(dy.getDate("draftbillexpiredate"), "yyyyMMdd"));
            positiveInfo.setIsTransfer(dy.getString("istransfer"));
            positiveInfo.setIsSplit(dy.getString("issplit"));
            positiveInfo.setIsPayInterest(dy.getString("ispayinterest"));
            positiveInfo.setReturnNoteTag(dy.getString("returnnotetag"));
            positiveInfo.setAcceptNo(dy.getString("acceptno"));
            positiveInfo.setPayeeType(dy.getString("payeetype"));
            positiveInfo.setDeliverName(dy.getString("delivername"));
            positiveInfo.setDeliverAccountText(dy.getString("deliveraccounttext"));
            positiveInfo.setDeliverOpenBank(dy.getDynamicObject("deliveropenbank") == null ? "" : dy.getDynamicObject("deliveropenbank").getString("name"));
            positiveInfo.setDeliverOpenBankNum(dy.getString("deliveropenbanknum"));
            positiveInfo.setDrawerName(dy.getString("drawername"));
            positiveInfo.setDrawerAccountName(dy.getString("draweraccountname"));
            positiveInfo.setDrawerBank(dy.getDynamicObject("drawerbank") == null ? "" : dy.getDynamicObject("drawerbank").getString("name"));
            positiveInfo.setDrawerBankNo(dy.getString("drawerbankno"));
            positiveInfo.setReceiverName(dy.getString("receivername"));
            positiveInfo.setReceiverAccount(dy.getString("receiveraccount"));
            positiveInfo.setReceiverBank(dy.getDynamicObject("receiverbank") == null ? "" : dy.getDynamicObject("receiverbank").getString("name"));
            positiveInfo.setReceiverBankNo(dy.getString("receiverbankno"));
            positiveInfo.setAccepterName(dy.getString("acceptername"));
            positiveInfo.setAccepterAccount(dy.getString("accepteraccount"));
            positiveInfo.setAccepterBank(dy.getDynamicObject("accepterbank") == null ? "" : dy.getDynamicObject("accepterbank").getString("name"));
            positiveInfo.setAccepterBankNo(dy.getString("accepterbankno"));
            positiveInfo.setCurrency(dy.getDynamicObject("currency") == null ? "" : dy.getDynamicObject("currency").getString("name"));
            // The amount is read as a BigDecimal and rendered in plain notation, so cents are
            // kept: a stored amount of 1500.25 is sent as "1500.25".
            positiveInfo.setAmount(dy.getBigDecimal("amount").toPlainString());
            positiveInfo.setSupperBillAmount(dy.getBigDecimal("supperbillamount").toPlainString());
            positiveInfo.setSubBillStartFlag(dy.getString("subbillstartflag"));
            positiveInfo.setSubBillEndFlag(dy.getString("subbillendflag"));
            positiveInfo.setDraftBillStatus(dy.getString("draftbillstatus"));
            positiveInfo.setEleDraftStatus(dy.getString("eledraftstatus"));
            positiveInfo.setBillPool(dy.getDynamicObject("billpool") == null ? "" : dy.getDynamicObject("billpool").getString("name"));
            positiveInfo.setLockBillUser(dy.getDynamicObject("lockbilluser") == null ? "" : dy.getDynamicObject("lockbilluser").getString("name"));
            positiveInfo.setSource(dy.getString("source"));
        }else{
            positiveInfo.setCompany(dy.getDynamicObject("company") == null ? "" : dy.getDynamicObject("company").getString("name"));
            positiveInfo.setBankAccount("");
            positiveInfo.setBizDate(dy.getDate("bizdate") == null ? "" : DateUtils.formatString(dy.getDate("bizdate"), "yyyyMMdd"));
            positiveInfo.setDraftBillType(dy.getDynamicObject("draftbilltype") == null ? "" : dy.getDynamicObject("draftbilltype").getString("name"));
            positiveInfo.setDraftBillNo(dy.getString("draftbillno"));
            positiveInfo.setIssueDate(dy.getDate("issuedate") == null ? "" : DateUtils.formatString(dy.getDate("issuedate"), "yyyyMMdd"));
            positiveInfo.setDraftBillExpireDate(dy.getDate("draftbillexpiredate") == null ? "" : DateUtils.formatString(dy.getDate("draftbillexpiredate"), "yyyyMMdd"));
            positiveInfo.setIsTransfer(dy.getString("istransfer"));
            positiveInfo.setIsSplit(dy.getString("issplit"));
            positiveInfo.setIsPayInterest(dy.getString("ispayinterest"));
            positiveInfo.setReturnNoteTag("");
            positiveInfo.setAcceptNo(dy.getString("acceptno"));
            positiveInfo.setPayeeType(dy.getString("payeetype"));
            positiveInfo.setDeliverName("");
            positiveInfo.setDeliverAccountText("");
            positiveInfo.setDeliverOpenBank("");
            positiveInfo.setDeliverOpenBankNum("");
            positiveInfo.setDrawerName(dy.getString("drawername"));
            positiveInfo.setDrawerAccountName(dy.getString("draweraccountname"));
            // On payables the drawer bank is a text field, so it is copied directly, unlike the
            // receivable branch, which takes the name of a referenced bank.
            positiveInfo.setDrawerBank(dy.getString("drawerbankname"));
            positiveInfo.setDrawerBankNo(dy.getString("drawerbankno"));
            positiveInfo.setReceiverName(dy.getString("receivername"));
            positiveInfo.setReceiverAccount(dy.getString("receiveraccount"));
            // The receiver bank is still a referenced record on payables, so it keeps the
            // null-guarded name lookup.
            positiveInfo.setReceiverBank(dy.getDynamicObject("receiverbank") == null ? "" : dy.getDynamicObject("receiverbank").getString("name"));
            positiveInfo.setReceiverBankNo(dy.getString("receiverbankno"));
            positiveInfo.setAccepterName(dy.getString("acceptername"));
            positiveInfo.setAccepterAccount(dy.getString("accepteraccount"));
            // The accepter bank is likewise plain text on payables.
            positiveInfo.setAccepterBank(dy.getString("accepterbankname"));
            positiveInfo.setAccepterBankNo(dy.getString("accepterbankno"));
            positiveInfo.setCurrency(dy.getDynamicObject("currency") == null ? "" : dy.getDynamicObject("currency").getString("name"));
            positiveInfo.setAmount(dy.getBigDecimal("amount").toPlainString());
            positiveInfo.setSupperBillAmount(dy.getBigDecimal("supperbillamount").toPlainString());
            positiveInfo.setSubBillStartFlag(dy.getString("subbillstartflag"));
            positiveInfo.setSubBillEndFlag(dy.getString("subbillendflag"));
            positiveInfo.setDraftBillStatus(dy.getString("draftbillstatus"));
            positiveInfo.setEleDraftStatus(dy.getString("eledraftstatus"));
            positiveInfo.setBillPool("");
            positiveInfo.setLockBillUser("");
            positiveInfo.setSource(dy.getString("source"));
        }

        return positiveInfo;
    }
}
