/*
 * Formats the time left until 30 minutes after a given timestamp as minutes:seconds, showing
 * "00:00" once that point has passed or when the text cannot be parsed.
 */
package cn.elvotro.qsmm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    // 距给定时间30分钟后的剩余时间，格式为 分:秒
    public static String timeDiff(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        try {
            Date date = sdf.parse(time); //调用parse()方法获取Date型的参数

            // For example, a time 10 minutes ago gives 1800 - 600 = 1200 seconds, so m = 20 and s
            // = 0, shown as "20:00".
            long s = (30 * 60 * 1000 - now.getTime() + date.getTime()) / 1000;
            int m = (int) s / 60;
            s = s - m * 60;

            return toTime(m) + ":" + toTime(s);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "00:00";
    }

    public static String toTime(Object o) {
        String s = o.toString();
        // A negative part after the deadline shows as "00"; a single digit gets a leading zero.
        if (s.contains("-")) {
            s = "00";
        } else if (s.length() < 2) {
            s = "0".concat(o.toString());
        }
        return s;
    }
}
