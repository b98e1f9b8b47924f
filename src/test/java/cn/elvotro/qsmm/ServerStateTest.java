/*
 * Checks that the test server builds its cart replies from its own state. Two adds of the same row
 * through HttpUtil, with nums 2 and then 1, must come back from the cart list as a single row with
 * nums 3. That row's cartId must match the one the server stored, and every reply must parse
 * through JsonUtil with code C10000.
 */
package cn.elvotro.qsmm;

import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.utils.JsonUtil;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The stand-in computes its replies from its state: what the app adds is what it lists next. */
public class ServerStateTest extends HttpCallsBase {

    @Test
    public void cartRowAddedThroughHttpUtilIsListedWithTheSummedCount() {
        login(USER);
        // the calls and parameters of BasicDetailsFragment (add) and ShopCartFragment (list)
        String add = "http://api.shopapp.example/ShopApp/app/appindex/addShoppingCart";
        Map<String, String> row = map("productId", "2", "detailId", "201", "productSpec", "100cm", "productColor", "红色",
                "specPrice", "129.00", "nums", "2", "userName", USER);
        assertEquals("C10000", JsonUtil.jsontobean(post(add, row)).getCode());
        // Same product, detail, spec and color, so the second add counts toward the first row
        // instead of creating a new one.
        row.put("nums", "1");
        assertEquals("C10000", JsonUtil.jsontobean(post(add, row)).getCode());

        NewJsonResult listed = JsonUtil.jsontobean(post("http://app.example/api/appindex/selShoppingCart",
                map("userName", USER, "startIndex", "0", "pageSize", "30")));
        assertEquals("C10000", listed.getCode());
        List<Map<String, Object>> rows = JsonUtil.json2list(listed.getData().toString());
        assertEquals(1, rows.size());
        assertEquals("201", rows.get(0).get("detailId"));
        assertEquals("3", rows.get(0).get("nums"));
        assertEquals(server.cart(USER).getJSONObject(0).getString("cartId"), rows.get(0).get("cartId"));
    }
}
