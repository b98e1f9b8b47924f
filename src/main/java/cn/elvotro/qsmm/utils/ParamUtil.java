/*
 * Builds request parameter maps whose single entry, contentBody, holds a JSON object with Model,
 * Key and, in most overloads, parameters. The overloads differ in where Key comes from and in
 * whether parameters, with paging fields, are included.
 */
package cn.elvotro.qsmm.utils;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {

    /**
     * Paging is fixed at the first page with 15 rows, and nothing here changes these values.
     */
    private static int pageIndex = 1;
    private static int pageSize = 15;


    public static Map<String, String> getParam(String model, String key, Map<String, Object> parameters) {
        Map<String, Object> param = new HashMap<>();
        param.put("Model", model);
        param.put("Key", key);
        param.put("parameters", parameters);
        Map<String,String> map = new HashMap<>();
        map.put("contentBody",JsonUtil.map2json(param));
        return map;
    }

    public static Map<String, String> getParam(String model, Map<String, Object> parameters) {
        // Key is read through SPUtil under "Key", passing "" as the default.
        String key = SPUtil.getString("Key", "");
        Map<String, Object> param = new HashMap<>();
        param.put("Model", model);
        param.put("Key", key);
        param.put("parameters", parameters);
        Map<String,String> map = new HashMap<>();
        map.put("contentBody",JsonUtil.map2json(param));
        return map;
    }

    public static Map<String, String> getPageParam(String model, String key, Map<String, Object> parameters) {
        // Writes pageindex and pagesize into the caller's own map, so a reused map carries them
        // into later calls.
        parameters.put("pageindex", pageIndex);
        parameters.put("pagesize", pageSize);
        Map<String, Object> param = new HashMap<>();
        param.put("Model", model);
        param.put("Key", key);
        param.put("parameters", parameters);
        Map<String,String> map = new HashMap<>();
        map.put("contentBody",JsonUtil.map2json(param));
        return map;
    }

    public static Map<String, String> getParam(String model, String key) {
        // No parameters entry is written, so the JSON holds only Model and Key.
        Map<String, Object> param = new HashMap<>();
        param.put("Model", model);
        param.put("Key", key);
        Map<String,String> map = new HashMap<>();
        map.put("contentBody",JsonUtil.map2json(param));
        return map;
    }


}
