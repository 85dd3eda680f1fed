/*
 * Plain data holder for the popup configuration: PopupBean groups one popup's fields, and each
 * condition is an OperationBean pairing an operator with a number.
 */
package com.minovex.ui.dialog.flexiable;

import java.util.List;

/**
 * The server's popup configuration: each popup has an image, a link and the conditions under which
 * it is shown (app starts, days since install, pictures coloured in total or today). A condition is
 * an operator ("&gt;", "=", ...) and a number; id is the key that marks it shown.
 */
public class FlexibleEntity {
    public List<PopupBean> popupList;

    public static class PopupBean {
        public String img;
        public String link;
        public StartCountsBean start_counts;
        public OperationWithIdBean total_colored;
        public OperationWithIdBean today_colored;
    }

    public static class StartCountsBean {
        /**
         * One id covers both the days and the times conditions, while each coloured-count
         * condition carries its own id.
         */
        public String id;
        public OperationBean days;
        public OperationBean times;
    }

    public static class OperationBean {
        public String operator;
        public int numbers;
    }

    public static class OperationWithIdBean extends OperationBean {
        public String id;
    }
}
