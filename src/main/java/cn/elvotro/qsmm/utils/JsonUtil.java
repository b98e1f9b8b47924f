/*
 * Converts between JSON text and maps, lists and result beans using fastjson. Most methods hand
 * straight off to JSONObject or JSONArray parsing and serialization. The list helpers parse an
 * array first, then turn each element into a map or a string one by one. map2param joins map
 * values with commas and uses no JSON.
 */
package cn.elvotro.qsmm.utils;

import cn.elvotro.qsmm.bean.JsonResult;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.bean.PageResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    public static String map2json(Map map)  // map转json字符串
    {
        return JSONObject.toJSONString(map);
    }

    public static Map json2map(String json) {
        return JSONObject.parseObject(json, Map.class);
    }

    // 将map的值以逗号拼接
    public static String map2param(LinkedHashMap<String, String> linkMap)
    {
        // Values are joined in the map's insertion order and keys are dropped, e.g. {a=1, b=2}
        // gives "1,2".
        Iterator<Map.Entry<String, String>> iterator = linkMap.entrySet().iterator();
        String result = "";
        while (iterator.hasNext()) {
            result += iterator.next().getValue() + ",";
        }
        // An empty map leaves result empty, and returning early avoids calling substring(0, -1).
        if (result.isEmpty()) {
            return result;
        }
        return result.substring(0, result.length() - 1);
    }

    public static JsonResult json2bean(String json) {
        return JSONObject.parseObject(json, JsonResult.class);
    }

    public static NewJsonResult jsontobean(String json) {
        return JSONObject.parseObject(json, NewJsonResult.class);
    }

    public static PageResult json2page(String json) {
        return JSONObject.parseObject(json, PageResult.class);
    }

    /**
     * Generic form for any bean type; the overloads above fix the target class.
     */
    public static <T> T json2bean(String json, Class<T> c) {
        return JSONObject.parseObject(json, c);
    }

    /**
     * 解析json数据成HashMap类型
     */
    public static HashMap<String, Object> toHashMap(JSONObject jsonObject) {
        HashMap<String, Object> data = new HashMap<>();
        // 遍历keySet
        Iterator<String> it = jsonObject.keySet().iterator();
        while (it.hasNext()) {
            // Copies only the top level, so nested JSONObject or JSONArray values go into the
            // HashMap unchanged.
            String key = String.valueOf(it.next());
            Object value = jsonObject.get(key);
            data.put(key, value);
        }
        return data;
    }

    /**
     * json数据解析成数组
     */
    public static List<Map<String, Object>> json2list(String json) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        JSONArray jsonArray = JSONArray.parseArray(json);
        for (Object jo : jsonArray) {
            // Each element is written back to JSON text and parsed again as a Map.
            Map<String, Object> map = JSONObject.parseObject(jo.toString(), Map.class);
            list.add(map);
        }
        return list;
    }

    public static List<String> json2array(String json) {
        List<String> list = new ArrayList<String>();
        JSONArray jsonArray = JSONArray.parseArray(json);
        for (Object jo : jsonArray) {
            // Elements are stored through toString, so an object or array element becomes its JSON
            // text.
            list.add(jo.toString());
        }
        return list;
    }


    public static String list2json(List<Map<String, Object>> list) {
        return JSONArray.toJSONString(list);
    }


}
