/*
 * Runs ElectronicBillSignResult on a temporary copy of the store.json test resource and checks
 * both its ApiResult and the data file that the DataStore writes back. A full request is expected
 * to save its values on every matching sign deal record. Null params, an empty or absent required
 * value, or no matching deal are each expected to give a refusal message.
 */
package kd.tmc.cdm.webapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DataStore;

class ElectronicBillSignResultTest {

    @TempDir
    Path dir;

    /**
     * Kept so tests can read the data file back and see what a save wrote.
     */
    Path file;

    @BeforeEach
    void openStore() throws Exception {
        file = dir.resolve("store.json");
        Files.copy(getClass().getResourceAsStream("/store.json"), file);
        DataStore.open(file);
    }

    private Map<String, Object> request() {
        // Copied into a HashMap because Map.of is immutable and the tests remove and replace
        // entries.
        Map<String, Object> params = new HashMap<>(Map.of("billno", "R1", "company", "华东资金中心", "connectNo", "6222",
                "signnoticebill", "SN001", "noticetime", "2026-03-02", "signopinion", "同意签收", "username", "张三"));
        params.put("remark", "已核对");
        return params;
    }

    @Test
    void savesRequestFieldsOnEveryMatchingDeal() throws Exception {
        ApiResult result = new ElectronicBillSignResult().doCustomService(request());
        assertTrue(result.isSuccess());
        assertEquals("字段设置成功。", result.getMessage());

        // Read from the file, not through the store, so only saved values count.
        JsonNode deals = new ObjectMapper().readTree(file.toFile()).get("cdm_electronic_sign_deal");
        // The first two records are expected to match, and parametertable is expected to be
        // written as JSON null.
        for (int i = 0; i < 2; i++) {
            assertEquals("SN001", deals.get(i).get("signnoticebill").asText());
            assertEquals("2026-03-02", deals.get(i).get("noticetime").asText());
            assertEquals("同意签收", deals.get(i).get("signopinion").asText());
            assertEquals("已核对", deals.get(i).get("remark").asText());
            assertEquals("张三", deals.get(i).get("username").asText());
            assertTrue(deals.get(i).get("parametertable").isNull());
        }
        // The third record is expected to stay untouched and gain no signnoticebill field.
        assertFalse(deals.get(2).has("signnoticebill"));
    }

    @Test
    void refusesAtFirstMissingRequiredValue() {
        ApiResult empty = new ElectronicBillSignResult().doCustomService(null);
        assertFalse(empty.isSuccess());
        assertEquals("请求参数为空，请检查传送的签收请求参数。", empty.getMessage());

        Map<String, Object> params = request();
        params.remove("username");
        // With username gone and billno empty, only the bill number is named in the message, so
        // billno is checked first.
        params.put("billno", "");
        assertEquals("请求参数检验不通过，票据号码不可为空。", new ElectronicBillSignResult().doCustomService(params).getMessage());

        params.put("billno", "R1");
        ApiResult noUser = new ElectronicBillSignResult().doCustomService(params);
        assertFalse(noUser.isSuccess());
        assertEquals("请求参数检验不通过，用户不可为空。", noUser.getMessage());
    }

    @Test
    void refusesWhenNoDealMatches() throws Exception {
        String before = Files.readString(file);
        Map<String, Object> params = request();
        params.put("company", "2");
        ApiResult result = new ElectronicBillSignResult().doCustomService(params);
        assertFalse(result.isSuccess());
        assertEquals("不存在对应的待签收票据。", result.getMessage());
        // The file must be unchanged, so a refusal saves nothing.
        assertEquals(before, Files.readString(file));
    }
}
