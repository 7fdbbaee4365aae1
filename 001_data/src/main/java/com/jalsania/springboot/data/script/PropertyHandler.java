/*
 * Parses a directive text for a "to <type>" clause and an "order by" list, then post-processes one
 * result value. When the target is JSONArray, the value's text is parsed into a list of JSON
 * objects and sorted by the order-by items. The constructor must run initToClass and
 * initOrderByItems before building the comparator, which shares the same orderByItems list. For
 * example, "to JSONArray order by age desc, name" gives JSONArray, then age descending and name
 * ascending. Any other content leaves values unchanged.
 */
package com.jalsania.springboot.data.script;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;
import org.springframework.util.comparator.Comparators;

public class PropertyHandler {
    /**
     * Takes the first whitespace-free word after "to" as the target type name. The match is
     * case-insensitive, but initToClass compares the captured name case-sensitively.
     */
    private static final Pattern TO_PATTERN = Pattern.compile("to[\\s]+([\\S]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 takes everything after "order by" to the end of the content, newlines included, so
     * the order-by clause must come last.
     */
    private static final Pattern ORDERBY_PATTERN = Pattern.compile("order[\\s]+by[\\s]+([\\s\\S]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Stays null unless the content names JSONArray, and handle passes values through untouched
     * while it is null.
     */
    private Class toClass;

    private List<OrderItem> orderByItems = new ArrayList<>();
    private Comparator<JSONObject> orderByComparator;

    public PropertyHandler(String content) {
        toClass = initToClass(content);
        initOrderByItems(content);
        orderByComparator = new ArrayComparator(orderByItems);
    }

    private void initOrderByItems(String content) {
        Matcher matcher = ORDERBY_PATTERN.matcher(content);
        String orderByStr = null;
        if (matcher.find()) {
            orderByStr = matcher.group(1).trim();
        }
        if (StringUtils.isEmpty(orderByStr)) {
            return;
        }
        // Items split on commas with optional spaces around them. Within an item, the first space
        // separates the property from its direction, and only "desc" in any case makes an item
        // descending.
        for (String item : orderByStr.split("\\s*,\\s*")) {
            int index = item.indexOf(' ');
            String prop = index < 0 ? item : item.substring(0, index);
            String type = item.substring(index + 1);
            orderByItems.add(new OrderItem(prop, !"desc".equalsIgnoreCase(type)));
        }
    }

    private Class initToClass(String content) {
        Matcher matcher = TO_PATTERN.matcher(content);
        String toName = null;
        if (matcher.find()) {
            toName = matcher.group(1).trim();
        }
        if ("JSONArray".equals(toName)) {
            return JSONArray.class;
        }
        return null;
    }

    public Object handle(String prop, Object value) {
        // Null values are returned as they are, even in JSONArray mode.
        if (JSONArray.class.equals(toClass) && value != null) {
            // The value's string form is reparsed, so it must be JSON array text. Each element
            // must be a JSON object, or the cast below throws ClassCastException.
            JSONArray array = JSON.parseArray(value.toString());
            List<JSONObject> list = new ArrayList<>();
            for (Object item : array) {
                list.add((JSONObject) item);
            }
            // With no order-by items, the list keeps the array's order.
            if (orderByItems.size() > 0) {
                list.sort(this.orderByComparator);
            }
            return list;
        }
        return value;
    }

    public class OrderItem {
        private String name;
        private boolean asc;

        public OrderItem(String name, boolean asc) {
            this.name = name;
            this.asc = asc;
        }
    }

    /**
     * Compares two objects property by property in order-by sequence, and the first property whose
     * values differ decides. A result of 0 means every listed property is equal.
     */
    public class ArrayComparator implements Comparator<JSONObject> {
        private List<OrderItem> items;

        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            for (OrderItem item : items) {
                Object value = o1.get(item.name);
                Object otherValue = o2.get(item.name);
                boolean equal = Objects.equals(value, otherValue);
                if (equal) {
                    continue;
                }

                if (value == otherValue) // 实质相等
                {
                    return 0;
                }
                // A null value sorts before any non-null one when ascending and after it when
                // descending; the otherValue check below mirrors this.
                if (value == null) {
                    return item.asc ? -1 : 1;
                }
                if (otherValue == null) {
                    return item.asc ? 1 : -1;
                }
                // Comparable values use their natural order, so both sides are expected to be
                // mutually comparable. Other types fall back to their string forms, where
                // ascending puts "10" before "9".
                if (Comparable.class.isAssignableFrom(value.getClass())) {
                    int result = Comparators.comparable().compare(value, otherValue);
                    return item.asc ? result : -result;
                } else {
                    if (item.asc) {
                        return value.toString().compareTo(otherValue.toString());
                    } else {
                        return otherValue.toString().compareTo(value.toString());
                    }
                }
            }
            return 0;
        }

        public ArrayComparator(List<OrderItem> items) {
            this.items = items;
        }
    }
}
