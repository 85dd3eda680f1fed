/*
 * Turns daily image items into a flat feed list, inserting a MonthHeaderItem before each run of
 * items in the same month and year. Month and year are taken from each item's timestamp in the
 * default time zone. Items must already be ordered so that each month's items are next to each
 * other; otherwise that month gets a second header. appendToLastMonth supports loading more pages
 * by continuing the month of the last item already in the list without adding a header. Header and
 * date texts use a month-name array that is loaded once and cached statically.
 */
package com.minovex.business.daily.feed;

import com.minovex.App;
import com.minovex.log.AppLog;
import com.paintitfunny.colorbynumber.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 按日期分组
 */
public class DateGrouping {

    // 月份名称
    private static String[] monthNames;

    /**
     * 添加到最后一个月中
     */
    public static void appendToLastMonth(List<DailyImageItem> items, List<FeedItem> result) {
        // With an empty result there is no month to continue, so a full grouping runs instead.
        int size = result.size();
        if (size == 0) {
            groupByMonth(items, result);
            return;
        }

        // 需要追加的月份
        FeedItem lastItem = result.get(size - 1);
        // When the last entry is not an image item, groupByMonth runs and starts with its own
        // header.
        if (!(lastItem instanceof DailyImageItem)) {
            groupByMonth(items, result);
            return;
        }

        // 获取最后一个元素所属的月份
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(((DailyImageItem) lastItem).timestamp);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Counts how many leading items fall in the last entry's month. For example, if the last
        // entry is in March and the new items are March, March, April, two are appended directly
        // and April starts a new header.
        int appendIndex = 0;
        for (DailyImageItem item : items) {
            calendar.setTimeInMillis(item.timestamp);
            int itemMonth = calendar.get(Calendar.MONTH);
            int itemYear = calendar.get(Calendar.YEAR);
            if (itemMonth != month || itemYear != year) {
                break;
            }
            result.add(item);
            appendIndex++;
        }

        // 走到这里，说明需要创建月份字段了
        if (items.size() > appendIndex) {
            groupByMonth(items.subList(appendIndex, items.size()), result);
        }
    }

    /**
     * Builds the same header that groupByMonth would add for this item, without changing any list.
     */
    public static MonthHeaderItem monthHeaderFor(DailyImageItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.timestamp);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        MonthHeaderItem headerItem = new MonthHeaderItem();
        headerItem.month = month;
        headerItem.year = year;
        headerItem.title = getMonthTitle(year, month);

        return headerItem;
    }

    /**
     * 按月份分组排序
     * @param items 排序后的数据
     * @param result 输出结果
     */
    public static void groupByMonth(List<DailyImageItem> items, List<FeedItem> result) {

        if (items == null || items.size() == 0) {
            return;
        }

        // The -1 starting values can never match Calendar's 0–11 months, so the first item always
        // gets a header.
        int currentMonth = -1;
        int currentYear = -1;

        // 分拣
        Calendar calendar = Calendar.getInstance();
        for (DailyImageItem item : items) {

            calendar.setTimeInMillis(item.timestamp);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // 新的月份元素
            if (month != currentMonth || year != currentYear) {

                // 月份头
                MonthHeaderItem headerItem = new MonthHeaderItem();
                headerItem.month = month;
                headerItem.year = year;
                headerItem.title = getMonthTitle(year, month);
                result.add(headerItem);

                // 更新字段
                currentMonth = month;
                currentYear = year;
            }

            // 填充数据
            result.add(item);
        }
    }

    /**
     * 格式化日期字符串
     */
    public static String formatDate(DailyImageItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.timestamp);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Gives the month title, day and year, such as the first month's title followed by " 5, "
        // and the year.
        return getMonthTitle(year, month) + " " + day + ", " + year;
    }

    /**
     * 格式化月份
     */
    public static String formatMonth(DailyImageItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.timestamp);

        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        return getMonthTitle(year, month);
    }

    /**
     * 获取月份标题
     */
    private static String getMonthTitle(int year, int month) {

        // Loaded once for the process, so a later language change does not refresh the names.
        if (monthNames == null) {
            monthNames = App.getInstance().getResources().getStringArray(R.array.pbn_common_month);
        }
        int monthCnt = monthNames == null ? 0 : monthNames.length;
        // If the resource array has fewer names than the month index, this logs and falls back to
        // the 1-based month number. For example, month 11 with only 10 names gives "12".
        if(month >= monthCnt){
            AppLog.log("getMonthTitle error for month: "+ month + ", Country: " + Locale.getDefault().getCountry() + ", MonthCnt: " +monthCnt, false, true);
            return "" + ((month % 12) + 1);
        }
        return monthNames[month];
    }
}
