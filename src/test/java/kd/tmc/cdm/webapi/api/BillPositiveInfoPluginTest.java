/*
 * Runs BillPositiveInfoPlugin against a temporary copy of the store.json test resource and checks
 * the ApiResult for one draft bill number at a time. A found bill comes back as a BillPositiveDto
 * in getData with no error code. A number with no bill gives code 2001 and no data, and null
 * params give code 2000.
 */
package kd.tmc.cdm.webapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DataStore;
import kd.tmc.cdm.webapi.bizdto.BillPositiveDto;

class BillPositiveInfoPluginTest {

    @TempDir
    Path dir;

    @BeforeEach
    void openStore() throws Exception {
        // Each test opens the DataStore on its own copy, so whatever one test writes is gone
        // before the next.
        Path file = dir.resolve("store.json");
        Files.copy(getClass().getResourceAsStream("/store.json"), file);
        DataStore.open(file);
    }

    private ApiResult find(String draftBillNo) {
        // Map.of refuses null values, so the null-params case calls doCustomService directly
        // instead of going through this helper.
        return new BillPositiveInfoPlugin().doCustomService(Map.of("draftBillNo", draftBillNo));
    }

    @Test
    void returnsNewestReceivableBillBeforePayable() {
        ApiResult result = find("R1");
        BillPositiveDto bill = (BillPositiveDto) result.getData();
        assertNull(result.getErrorCode());
        assertEquals("华东资金中心", bill.getCompany());
        assertEquals("6222", bill.getBankAccount());
        // The business date is expected without separators, as yyyyMMdd.
        assertEquals("20260301", bill.getBizDate());
        assertEquals("工商银行", bill.getDrawerBank());
        assertEquals("1500.25", bill.getAmount());
        assertEquals("", bill.getBillPool());
    }

    @Test
    void mapsPayableBillWithTextBanks() {
        BillPositiveDto bill = (BillPositiveDto) find("P2").getData();
        assertEquals("建设银行", bill.getDrawerBank());
        assertEquals("农业银行", bill.getAccepterBank());
        assertEquals("中国银行", bill.getReceiverBank());
        assertEquals("", bill.getBankAccount());
        assertEquals("", bill.getCompany());
        assertEquals("2000.75", bill.getAmount());
    }

    @Test
    void answersMissAndFailureWithErrorCodes() {
        ApiResult miss = find("NONE");
        assertEquals("2001", miss.getErrorCode());
        assertEquals("data解析失败，数据不存在。", miss.getMessage());
        assertNull(miss.getData());

        ApiResult failure = new BillPositiveInfoPlugin().doCustomService(null);
        assertEquals("2000", failure.getErrorCode());
        assertTrue(failure.getMessage().startsWith("BillPositiveInfoPlugin has err:"));
    }
}
