package com.alibaba.baichuan.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks the log files of the last days.
 */
public class TLogUtils {

    // The given number of days back from today, newest first, as yyyyMMdd.
    public static String[] getDays(int count) {
        // A count of 0 or less still yields today alone.
        int n = Math.max(count, 1);
        String[] days = new String[n];
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Count 3 gives today, yesterday and the day before, in that order.
        for (int i = 0; i < n; i++) {
            days[i] = format.format(calendar.getTime());
            // Calendar rolls month and year over, so a step back from the 1st lands on the last
            // day of the month before.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }

    // Files in the log folder named with the prefix and one of the days.
    public static List<String> getFilePath(String namePrefix, int index, String[] days) {
        List<String> paths = new ArrayList<>();
        String dir = TLogInitializer.getInstance().getFileDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        // An unset or missing folder, or a null prefix or day list, gives an empty list.
        if (files == null || namePrefix == null || days == null) {
            return paths;
        }
        for (File file : files) {
            for (String day : days) {
                if (file.getName().startsWith(namePrefix) && file.getName().contains(day)) {
                    paths.add(file.getAbsolutePath());
                    // Stops at the first matching day so a file is listed once.
                    break;
                }
            }
        }
        return paths;
    }
}
